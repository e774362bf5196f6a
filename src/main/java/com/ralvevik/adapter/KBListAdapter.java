/*
 * Adapter for a mixed article list that picks a layout from each KBModel's kb_viewtype. Types 1
 * and 2 show one or three pictures and then fall through to shared code that fills the title,
 * colours it by read state and prints a full date and time. Types 3, 4 and 5 return early after
 * binding their own fields: plain text, a section header, and a picture row with title, read count
 * and a short date. A row counts as read when kb_isread equals 1, and read text uses
 * kb_list_text_color02.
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

public class KBListAdapter extends BaseAdapter {
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;

	public KBListAdapter(Context mContext, List<KBModel> mLists) {
		super();
		this.mContext = mContext;
		this.mLists = mLists;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Each call inflates a new view for the row's type; convertView is not reused.
		int viewtype = mLists.get(position).getKb_viewtype();
		switch(viewtype){
			
		case 1:
			view = mLayoutInflater.inflate(R.layout.list_item_kb01, null);
			// 解析图集
			String imgpath = mLists.get(position).getKb_pic();
			// Only the first comma-separated picture path is used here; a path without "http" gets
			// the placeholder.
			String[] patharr = imgpath.split(",");
			imgpath = patharr[0];

			ImageView imgView_food = (ImageView) view.findViewById(R.id.imagev_food);

			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}
			// break leaves the switch, so the shared tail below sets the title and time; types 3
			// to 5 return instead.
			break;
		case 2:
			view = mLayoutInflater.inflate(R.layout.list_item_kb02, null);

			// 解析图集
			 imgpath = mLists.get(position).getKb_pic();
			 // This type needs at least three comma-separated paths in kb_pic; with fewer,
			 // patharr[1] or patharr[2] throws ArrayIndexOutOfBoundsException.
			 patharr = imgpath.split(",");

			imgpath = patharr[0];
			imgView_food = (ImageView) view.findViewById(R.id.imagev_food);

			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}

			imgpath = patharr[1];
			imgView_food = (ImageView) view.findViewById(R.id.imagev_food02);

			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}

			imgpath = patharr[2];
			imgView_food = (ImageView) view.findViewById(R.id.imagev_food03);
			if (imgpath.indexOf("http") > -1) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			}else{
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}
			break;
		case 3:
			view = mLayoutInflater.inflate(R.layout.list_item_kb03, null);
			TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content);
			String content1 = mLists.get(position).getKb_raw_content();
			tv_content1.setText(content1);
			// kb_isread must parse as an integer; 1 shows the text in kb_list_text_color02, and
			// any other value shows it in black.
			if(Integer.valueOf(mLists.get(position).getKb_isread())==1){
				tv_content1.setTextColor(mContext.getResources().getColor(R.color.kb_list_text_color02));
			}else{
				tv_content1.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			return view;
			

		case 4:
			view = mLayoutInflater.inflate(R.layout.list_item_kbdetails05, null);
			TextView tv_name = (TextView) view.findViewById(R.id.textv_foodname_title);
			String title = mLists.get(position).getArticle_item_name();
			tv_name.setText(title);
			TextView tv_more = (TextView) view.findViewById(R.id.textv_foodmore);
			ImageView img_ico = (ImageView) view.findViewById(R.id.img_ico);
			// Only has_more equal to 1 shows the "more" label and icon; otherwise both are removed
			// from the layout.
			int has_more = Integer.valueOf(mLists.get(position).getHas_more());

			if (has_more == 1) {
				tv_more.setVisibility(View.VISIBLE);
				img_ico.setVisibility(View.VISIBLE);
			} else {
				tv_more.setVisibility(View.GONE);
				img_ico.setVisibility(View.GONE);
			}

			return view;
			
		case 5:
			 view = mLayoutInflater.inflate(R.layout.list_item_kbhot01, null);
				// 解析图集
				 imgpath = mLists.get(position).getKb_pic();
				 patharr = imgpath.split(",");
				imgpath = patharr[0];
				// Type 5 uses the first picture path with the same http check as type 1.
				imgView_food = (ImageView) view.findViewById(R.id.imagev_food);

				if (imgpath.indexOf("http") > -1) {
					DownPic downpic = new DownPic();
					downpic.execute(imgView_food, imgpath);
				}else{
					imgView_food.setImageResource(R.drawable.ico_nopic_what);
				}
				
				TextView  tv_title = (TextView) view.findViewById(R.id.tv_title);
				String kb_title = mLists.get(position).getKb_title();
				tv_title.setText(kb_title);
				
				if(Integer.valueOf(mLists.get(position).getKb_isread())==1){
					tv_title.setTextColor(mContext.getResources().getColor(R.color.kb_list_text_color02));
				}else{
					tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				
				TextView tv_yds= (TextView) view.findViewById(R.id.tv_yds);
				// Unread rows show the read count in kb_list_text_color01, unlike the title, which
				// uses black.
				if(Integer.valueOf(mLists.get(position).getKb_isread())==1){
					tv_yds.setTextColor(mContext.getResources().getColor(R.color.kb_list_text_color02));
				}else{
					tv_yds.setTextColor(mContext.getResources().getColor(R.color.kb_list_text_color01));
				}
				
				// A read count of 12 shows as 阅读(12).
				String kb_yds = "阅读("+mLists.get(position).getKb_read_num()+")";
				tv_yds.setText(kb_yds);
				
				TextView  tv_time= (TextView) view.findViewById(R.id.tv_time);
				// days is text that must parse as an integer; 1 shows 今天, and any other value
				// shows kb_time's month and day in MM.dd form.
				int days=Integer.valueOf(mLists.get(position).getDays());
				if(days==1){
					tv_time.setText("今天");
				}else{
					String kb_time = mLists.get(position).getKb_time();
					long time = Long.parseLong(kb_time);
					Date date = new Date(time);
					SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
					tv_time.setText(sdf.format(date).toString());
				}
				return view;
		default:
			view = null;
		}
		
		// Shared tail for types 1 and 2: title, read colour, and kb_time as yyyy-MM-dd HH:mm.
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		String title = mLists.get(position).getKb_title();
		tv_title.setText(title);
		
		
		if(Integer.valueOf(mLists.get(position).getKb_isread())==1){
			tv_title.setTextColor(mContext.getResources().getColor(R.color.kb_list_text_color02));
		}else{
			tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		String kb_time = mLists.get(position).getKb_time();
		// kb_time must be epoch milliseconds as decimal text, or parseLong throws.
		long time = Long.parseLong(kb_time);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tv_time.setText(sdf.format(date).toString());

		return view;
	}
}
