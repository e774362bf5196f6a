/*
 * Adapter that shows a list of KBModel foods, each row with its name, a per-100 energy or coin
 * figure, and a picture fetched from a fixed image host. getCount reports zero for a null list.
 * Every row is inflated anew, and convertView is never reused.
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

import java.util.List;

public class KBFoodTypeListAdapter extends BaseAdapter{
	private Context mContext;
	private List<KBModel> mLists;
	private LayoutInflater mLayoutInflater;

	public KBFoodTypeListAdapter(Context mContext, List<KBModel> mLists) {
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
		view = mLayoutInflater.inflate(R.layout.list_item_kbsearch06, null);
		TextView tv_foodname = (TextView) view.findViewById(R.id.tv_foodname);

		tv_foodname.setText(mLists.get(position).getFood_name());
		String calory = mLists.get(position).getUnit_calory();
		TextView tv_foodunit = (TextView) view.findViewById(R.id.tv_foodunit);
		String unit = mLists.get(position).getUnit_type();
		
		String unitstr="大卡";
		
		// With ColoryType 1 the figure comes from unit_coin, labelled 轻币; otherwise it comes from
		// unit_calory, labelled 大卡.
		if(mLists.get(position).getColoryType()==1){
			unitstr="轻币";
			calory=mLists.get(position).getUnit_coin();
		}
		
		// Only the exact unit "g" yields per 100克; every other unit string, empty included, yields
		// per 100毫升, so calory "52" with unit "ml" shows 52大卡/100毫升.
		if (unit.equals("g"))
			tv_foodunit.setText(calory +unitstr+ "/100克");
		else
			tv_foodunit.setText(calory + unitstr+"/100毫升");

		String imgpath = mLists.get(position).getPic_path();
		// pic_path is appended to this fixed host; a null pic_path would throw in the length check
		// below.
		imgpath = "http://img.foodapp.example/" + imgpath;
		ImageView imgView_food = (ImageView) view.findViewById(R.id.imgView_food);

		// An empty pic_path gets the placeholder, not a download of the bare host.
		if (mLists.get(position).getPic_path().length() > 0) {
			DownPic downpic = new DownPic();
			downpic.execute(imgView_food, imgpath);
		}else{
			imgView_food.setImageResource(R.drawable.ico_nopic_what);
		}
		
		return view;
	}

}
