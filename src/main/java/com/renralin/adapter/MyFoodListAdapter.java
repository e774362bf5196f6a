/*
 * Lists the user's foods as a mix of recipe headers (viewtype 1) and food rows (viewtype 2). Each
 * food row shows the name, a value per 100 g or ml, a use count and a picture. Tapping the picture
 * sends a large-image URL to the CheckMainListListener set through setListener. Rows are inflated
 * fresh on every getView call.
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

public class MyFoodListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FoodModel> mLists;
	private LayoutInflater mLayoutInflater;
	private CheckMainListListener listener;

	public MyFoodListAdapter(Context pContext, List<FoodModel> pLists) {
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
		View view = null;

		// Only viewtype 2 and viewtype 1 inflate a layout; no other value does.
		int viewtype = mLists.get(position).getViewtype();
		switch (viewtype) {
		case 2:
			// 食物项
			view = mLayoutInflater.inflate(R.layout.list_myfood_item, null);
			// 设置内容
			TextView tv_foodname = (TextView) view
					.findViewById(R.id.tv_foodname);
			TextView tv_calory = (TextView) view.findViewById(R.id.tv_calory);

			String foodName = mLists.get(position).getFood_name();
			tv_foodname.setText(foodName);

			String calory = mLists.get(position).getUnit_calory();
			TextView tv_foodunit = (TextView) view
					.findViewById(R.id.tv_foodunit);
			String unit = mLists.get(position).getUnit_type();
			String unitstr = "大卡";

			// Calories with 大卡 are the default; coloryType 1 switches both the number and the unit
			// to the coin value and 轻币.
			if (mLists.get(position).getColoryType() == 1) {
				unitstr = "轻币";
				calory = mLists.get(position).getUnit_coin();
			}

			tv_calory.setText(calory);

			if (unit.equals("g")) {
				tv_foodunit.setText(unitstr + "/100克");
			} else {
				tv_foodunit.setText(unitstr + "/100毫升");
			}

			String use_num = mLists.get(position).getUse_num();
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			// The use count is shown as received, followed by 次, so "3" becomes "3次".
			tv_num.setText(use_num + "次");

			String imgpath = mLists.get(position).getPic_path();

			// Here any non-empty path gets the host, while the click handler below adds it only to
			// paths longer than 10 characters. A 5-character path therefore loads a thumbnail but
			// is passed to the listener without a host.
			if (imgpath.length() > 0)
				imgpath = "http://r.foodpics.example/" + imgpath;

			ImageView imgView_food = (ImageView) view
					.findViewById(R.id.imgView_food);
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
					String imgpath = mLists.get(v.getId()).getPic_path()
							.replace("98_98", "960_640");
					if (imgpath.length() > 10)
						imgpath = "http://r.foodpics.example/" + imgpath;
					// Throws if setListener was never called, because the listener is used without
					// a check.
					listener.checkPic(v.getId(), v, imgpath);
				}
			});
			break;
		case 1:
			// 标题-菜谱
			view = mLayoutInflater.inflate(R.layout.list_recipe_header, null);
			break;
		default:

			break;
		}
		return view;
	}

	public void setListener(CheckMainListListener uclistener) {
		this.listener = uclistener;
	}

}
