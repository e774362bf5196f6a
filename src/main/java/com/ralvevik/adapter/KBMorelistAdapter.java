/*
 * Feeds an Android list of KBModel articles, building a new row for each position from the item's
 * kb_viewtype. Code 1 inflates a single-image layout and code 2 a three-image layout. Images whose
 * path contains "http" are fetched asynchronously through DownPic into their ImageView, and others
 * get the no-picture drawable. After the layout-specific part, every row fills the same title,
 * read-count and time views, so both layouts must contain them.
 */
package com.ralvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.http.DownPic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KBMorelistAdapter extends BaseAdapter {
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;

	/**
	 * Keeps a reference to the caller's list, not a copy, so getCount and getView read its current
	 * contents.
	 */
	public KBMorelistAdapter(Context pContext, List<KBModel> pLists) {
		mContext = pContext;
		mLists = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewtype = mLists.get(position).getKb_viewtype();
		View view = null;
		switch (viewtype) {
		case 1:
			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbmorelist01, null);

			String imgpath = mLists.get(position).getKb_pic();
			// Only the first comma-separated entry is used, e.g. a kb_pic of "A,B" loads A.
			imgpath = imgpath.split(",")[0];
			ImageView imgView_food = (ImageView) view
					.findViewById(R.id.imagev_food);

			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			} else {
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}
			break;

		case 2:

			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbmorelist02, null);
			String imgpath2 = mLists.get(position).getKb_pic();
			String[] patharr = imgpath2.split(",");
			String imgpath22 = patharr[0];
			imgView_food = (ImageView) view.findViewById(R.id.imagev_food);

			if (imgpath22.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath22);
			} else {
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}

			// The second and third entries are read too, so type 2 items need at least three
			// comma-separated paths or this throws ArrayIndexOutOfBoundsException.
			String imgpath23 = patharr[1];
			ImageView imgView_food2 = (ImageView) view
					.findViewById(R.id.imagev_food02);

			if (imgpath23.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food2, imgpath23);
			} else {
				imgView_food2.setImageResource(R.drawable.ico_nopic_what);
			}

			String imgpath24 = patharr[2];
			ImageView imgView_food3 = (ImageView) view
					.findViewById(R.id.imagev_food03);

			if (imgpath24.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food3, imgpath24);
			} else {
				imgView_food3.setImageResource(R.drawable.ico_nopic_what);
			}

			break;

		default:
			break;
		}

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		String title = mLists.get(position).getKb_title();
		tv_title.setText(title);
		// Integer.valueOf throws on a null or non-numeric flag. A value of 1 gives the read colour
		// and anything else black.
		int isread = Integer.valueOf(mLists.get(position).getKb_isread());
		if (isread == 1) {
			tv_title.setTextColor(mContext.getResources().getColor(
					R.color.kb_list_text_color02));

		} else {
			tv_title.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}

		TextView tv_yds = (TextView) view.findViewById(R.id.tv_yds);
		tv_yds.setText("阅读(" + mLists.get(position).getKb_read_num() + ")");

		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		String kb_time = mLists.get(position).getKb_time();
		// kb_time is epoch milliseconds. A new SimpleDateFormat per row formats it as month.day
		// hour:minute in the device's default time zone.
		long time = Long.parseLong(kb_time);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
		tv_time.setText(sdf.format(date).toString());

		return view;
	}

}
