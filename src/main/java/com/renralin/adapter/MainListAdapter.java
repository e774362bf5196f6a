/*
 * Renders a mixed food list in which each FoodModel's viewtype picks the row kind: -1 and 0 give
 * two styles of section header, and any other value gives a food row with name, amount per 100 g
 * or ml, cooking tag and picture. Only positive viewtypes get the picture and tag binding. Tapping
 * a food picture builds a large-image URL from the item's stored path and passes it to the
 * CheckMainListListener set through setListener.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.http.DownPic;
import com.renralin.model.FoodModel;

import java.util.List;

public class MainListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FoodModel> mLists;
	private LayoutInflater mLayoutInflater;
	/**
	 * Called from the picture click handler with no null check, so setListener must run before any
	 * picture can be tapped.
	 */
	private CheckMainListListener listener;

	public MainListAdapter(Context pContext, List<FoodModel> pLists) {
		mContext = pContext;
		mLists = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (mLists != null ? mLists.size() : 0);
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

		// Every row is inflated fresh from this value; convertView is ignored, so a recycled view
		// never carries another row's layout.
		int viewtype = mLists.get(position).getViewtype();
		View view = null;
		switch (viewtype) {
		case -1:
			view = mLayoutInflater.inflate(R.layout.listview_main_header2,
										   null);
			// 设置标题内容
			TextView list_header_title = (TextView) view
					.findViewById(R.id.list_header_title);
			String foodName = mLists.get(position).getFood_name();
			list_header_title.setText(foodName);
			break;
		case 0:
			// 其他标题
			view = mLayoutInflater.inflate(R.layout.listview_main_header, null);
			// 设置标题内容
			list_header_title = (TextView) view
					.findViewById(R.id.list_header_title);
			foodName = mLists.get(position).getFood_name();
			list_header_title.setText(foodName);
			break;
		// Covers viewtype 1 and above, and also values below -1; those lower values get this
		// layout but skip the positive-only block below.
		default:
			// 内容项
			view = mLayoutInflater.inflate(R.layout.listview_item01, null);
			// 设置内容
			TextView tv_foodname = (TextView) view
					.findViewById(R.id.tv_foodname);
			TextView tv_calory = (TextView) view.findViewById(R.id.tv_calory);

			String coin = "";
			String unitstr = "轻币";
			// coloryType 1 shows the coin value with the unit 轻币; any other value shows calories
			// with 大卡.
			if (mLists.get(position).getColoryType() == 1) {
				coin = mLists.get(position).getUnit_coin();
			} else {
				coin = mLists.get(position).getUnit_calory();
				unitstr = "大卡";
			}

			foodName = mLists.get(position).getFood_name();
			tv_foodname.setText(foodName);

			tv_calory.setText(String.valueOf(coin));

			TextView tv_foodunit = (TextView) view
					.findViewById(R.id.tv_foodunit);
			String unit = mLists.get(position).getUnit_type();
			// Only the exact string "g" gives the per-100-gram label; every other unit type,
			// including an empty one, is labelled per 100 millilitres.
			if (unit.equals("g")) {
				tv_foodunit.setText(unitstr + "/100克");
			} else {
				tv_foodunit.setText(unitstr + "/100毫升");
			}
			break;
		}

		if (viewtype > 0) {
			// 可否加入菜谱
			String isCook = mLists.get(position).getIs_cooked();
			TextView tv_caiyao = (TextView) view.findViewById(R.id.tv_caiyao);
			// Only the exact value "0" hides the recipe tag; any other value leaves it visible.
			if (isCook.equals("0")) {
				tv_caiyao.setVisibility(View.GONE);
			}

			String imgpath = mLists.get(position).getPic_path();

			// A pic_path of more than 10 characters is taken as relative to the picture host; a
			// shorter one gets no host, so the placeholder shows.
			if (imgpath.length() > 10)
				imgpath = "http://r.foodpics.example/" + imgpath;

			ImageView imgView_food = (ImageView) view
					.findViewById(R.id.imgView_food);
			// Any path containing "http" goes to DownPic along with the target ImageView; this
			// also covers a path that already held a full URL.
			if (imgpath.indexOf("http") > -1) {
				new DownPic().execute(imgView_food, imgpath);
			} else
				imgView_food.setImageResource(R.drawable.ico_nopic_what);

			RelativeLayout layout_foodpic = (RelativeLayout) view
					.findViewById(R.id.layout_foodpic);
			// 用 id 记录位置，供点击时取回
			 layout_foodpic.setId(position);

			layout_foodpic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// The row position is read back from the view's id, and the thumbnail size
					// marker is swapped for the large one, so "a/98_98/b.jpg" becomes
					// "a/960_640/b.jpg" before the host is added.
					String imgpath = mLists.get(v.getId()).getPic_path()
							.replace("98_98", "960_640");
					if (imgpath.length() > 10)
						imgpath = "http://r.foodpics.example/" + imgpath;
					listener.checkPic(v.getId(), v, imgpath);
				}
			});

		}

		return view;
	}

	public void setListener(CheckMainListListener uclistener) {
		this.listener = uclistener;
	}

}
