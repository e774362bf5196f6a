/*
 * Drives a search-results list built from KBModel rows, where each row's kb_viewtype selects a
 * layout. The layouts are section headers, "see more" footers, food entries with a calorie or coin
 * value, article entries with source and date, and a strip of category buttons. getView inflates a
 * new layout on every call and fills it straight from the item at that position. Buttons in the
 * category strip use this adapter as their click handler, which forwards the tapped button's text
 * to the CheckSearchListListener given through setListener. That listener must be set before any
 * button is tapped, because onClick calls it without a check.
 */
package com.ralvevik.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.http.DownPic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KBSearchAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;
	private CheckSearchListListener listener;

	public KBSearchAdapter(Context pContext, List<KBModel> pLists) {
		mContext = pContext;
		mLists = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = mLists.get(position).getKb_viewtype();
		View view = null;
		switch (viewtype) {
		// Food entry, identical to case 7. With coloryType 0, unit_calory "52" and unit_type "g",
		// the label reads 52大卡/100克. With coloryType 1, the coin value and 轻币 replace them.
		case 11: {
			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbsearch06, null);
			TextView tv_foodname = (TextView) view
					.findViewById(R.id.tv_foodname);
			tv_foodname.setText(mLists.get(position).getFood_name());
			String calory = mLists.get(position).getUnit_calory();

			TextView tv_foodunit = (TextView) view
					.findViewById(R.id.tv_foodunit);
			String unit = mLists.get(position).getUnit_type();

			String unitstr = "大卡";
			if (mLists.get(position).getColoryType() == 1) {
				unitstr = "轻币";
				calory = mLists.get(position).getUnit_coin();
			}

			if (unit.equals("g")) {
				tv_foodunit.setText(calory + unitstr + "/100克");

			} else {
				tv_foodunit.setText(calory + unitstr + "/100毫升");

			}
			String imgpath = mLists.get(position).getPic_path();
			// pic_path must not be null, since length() is called on it below.
			imgpath = "http://images.example/" + imgpath;
			ImageView imgView_food = (ImageView) view
					.findViewById(R.id.imgView_food);

			// An empty pic_path gets the placeholder, not a download of the bare host.
			if (mLists.get(position).getPic_path().length() > 0) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			} else {
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}

		}
			break;

		// Cases 10 and 9 share one footer layout and differ only in the fixed text: more related
		// articles versus more related foods.
		case 10: {
			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbsearch07, null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.textv_foodname);
			tv_title.setText("查看更多相关文章");
		}

			break;

		case 9: {
			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbsearch07, null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.textv_foodname);
			tv_title.setText("查看更多相关食物");
		}

			break;

		// Section header for related foods. Case 4 uses the same layout for related articles, and
		// case 2 keeps whatever text the layout provides.
		case 8: {
			view = this.mLayoutInflater.inflate(R.layout.list_item_kbsearch02,
					null);
			TextView tv_title = (TextView) view.findViewById(R.id.textv_title);
			tv_title.setText("相关食物");

		}
			break;

		// Same food row as case 11, including the coin switch and the per-100 unit label.
		case 7: {
			view = this.mLayoutInflater.inflate(R.layout.list_item_kbsearch06,
					null);
			TextView tv_foodname = (TextView) view
					.findViewById(R.id.tv_foodname);
			tv_foodname.setText(mLists.get(position).getFood_name());
			String calory = mLists.get(position).getUnit_calory();

			TextView tv_foodunit = (TextView) view
					.findViewById(R.id.tv_foodunit);
			String unit = mLists.get(position).getUnit_type();

			String unitstr = "大卡";
			if (mLists.get(position).getColoryType() == 1) {
				unitstr = "轻币";
				calory = mLists.get(position).getUnit_coin();
			}
			if (unit.equals("g")) {
				tv_foodunit.setText(calory + unitstr + "/100克");

			} else {
				tv_foodunit.setText(calory + unitstr + "/100毫升");

			}
			String imgpath = mLists.get(position).getPic_path();
			imgpath = "http://images.example/" + imgpath;
			ImageView imgView_food = (ImageView) view
					.findViewById(R.id.imgView_food);

			// An empty pic_path gets the placeholder, not a download of the bare host.
			if (mLists.get(position).getPic_path().length() > 0) {
				DownPic downpic = new DownPic();
				downpic.execute(imgView_food, imgpath);
			} else {
				imgView_food.setImageResource(R.drawable.ico_nopic_what);
			}

		}
			break;

		case 1: {

			view = this.mLayoutInflater.inflate(
					R.layout.list_item_kbsearch01, null);

			// Each button row is inflated with the system LayoutInflater and then added to
			// lly_fenlei.
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout lly_fenlei = (LinearLayout) view
					.findViewById(R.id.lly_fenlei);

			// comma-separated titles laid out as buttons, three per row
			String title = mLists.get(position).getKb_title();
			String[] titlearr = title.split(",");
			int allcount = titlearr.length;
			// The row count is the ceiling of titles divided by 3. Seven titles give 7/3 = 2, plus
			// 1 for the remainder of 1, so three rows hold 3, 3 and 1 buttons.
			int row = allcount / 3;
			int rowys = allcount % 3;
			if (rowys > 0) {
				row = row + 1;
			}
			int i_id = 0;
			for (int i = 0; i < row; i++) {

				View viewline = inflater.inflate(
						R.layout.activity_kbmain_item, null);
				for (int j = 0; j < 3; j++) {
					// i_id runs through titlearr across all rows. Once it reaches allcount the
					// inner loop stops, and this code does not touch the remaining slots of the
					// last row.
					if (i_id != allcount) {
						String title_str = titlearr[i_id];
						i_id++;
						// j picks the slot bt1, bt2 or bt3. Each filled button is made visible,
						// labelled, and given this adapter as its click handler.
						switch (j) {

						case 0:
							Button btn01 = (Button) viewline
									.findViewById(R.id.bt1);
							btn01.setVisibility(View.VISIBLE);
							btn01.setText(title_str);
							btn01.setOnClickListener(this);
							break;
						case 1:
							Button btn02 = (Button) viewline
									.findViewById(R.id.bt2);
							btn02.setVisibility(View.VISIBLE);
							btn02.setText(title_str);
							btn02.setOnClickListener(this);
							break;
						case 2:
							Button btn03 = (Button) viewline
									.findViewById(R.id.bt3);
							btn03.setVisibility(View.VISIBLE);
							btn03.setOnClickListener(this);
							btn03.setText(title_str);
							break;

						default:
							break;
						}
					} else {
						break;
					}

				}
				lly_fenlei.addView(viewline);
			}

		}

			break;

		case 2:

			view = this.mLayoutInflater.inflate(R.layout.list_item_kbsearch02,
					null);

			break;

		case 3:
			view = this.mLayoutInflater.inflate(R.layout.list_item_kbsearch03,
					null);
			TextView textv_foodname = (TextView) view
					.findViewById(R.id.textv_foodname);
			String kb_title = mLists.get(position).getKb_title();
			textv_foodname.setText(kb_title);
			break;
		case 4: {
			view = this.mLayoutInflater.inflate(R.layout.list_item_kbsearch02,
					null);
			TextView tv_title = (TextView) view.findViewById(R.id.textv_title);
			tv_title.setText("相关文章");
		}
			break;
		case 5:

		case 6:
			// Cases 5 and 6 share this body. Code 6 uses layout kbsearch05 with no image, while
			// code 5 uses kbsearch04 and also loads the first kb_pic entry below.
			if (viewtype == 6) {
				view = this.mLayoutInflater.inflate(
						R.layout.list_item_kbsearch05, null);
			} else {

				view = this.mLayoutInflater.inflate(
						R.layout.list_item_kbsearch04, null);
			}

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			String title = mLists.get(position).getKb_title();
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			
			String content = mLists.get(position).getKb_raw_content();
			// Title and content are dimmed together when kb_isread parses to 1. A non-numeric flag
			// throws here.
			int isread = Integer.valueOf(mLists.get(position).getKb_isread());
			if (isread == 1) {
				tv_title.setTextColor(mContext.getResources().getColor(
						R.color.kb_list_text_color02));
				tv_content.setTextColor(mContext.getResources().getColor(
						R.color.kb_list_text_color02));

			} else {
				tv_title.setTextColor(mContext.getResources().getColor(
						R.color.black));
				tv_content.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
			// Title and raw content both go through Html.fromHtml, so markup in them is rendered
			// rather than shown as text.
			tv_title.setText(Html.fromHtml(title));
			
			tv_content.setText(Html.fromHtml(content));
			
			TextView tv_source = (TextView) view.findViewById(R.id.tv_source);
			String source = mLists.get(position).getKb_source();
			tv_source.setText(source);

			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			String kb_time = mLists.get(position).getKb_time();
			long time = Long.parseLong(kb_time);
			Date date = new Date(time);
			// Unlike the more list, this format includes the year. It formats epoch milliseconds
			// in the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_time.setText(sdf.format(date).toString());

			if (viewtype == 5) {
				String imgpath = mLists.get(position).getKb_pic();
				imgpath = imgpath.split(",")[0];
				ImageView imgView_food = (ImageView) view
						.findViewById(R.id.imagev_food);

				if (imgpath.indexOf("http") > -1) {
					DownPic downpic = new DownPic();
					downpic.execute(imgView_food, imgpath);
				} else {
					imgView_food.setImageResource(R.drawable.ico_nopic_what);
				}
			}
			break;

		default:
			break;
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only category Buttons register this handler, so the cast holds. The listener receives
		// the button's label text.
		Button b = (Button) v;
		listener.checkBtnhot(b.getText().toString());
	}

	public void setListener(CheckSearchListListener listener) {
		this.listener = listener;
	}

}
