/*
 * Renders a mixed food-search list and picks each row's layout and fields from the item's view
 * type. The ListView gets counts and rows through the BaseAdapter methods. getView switches on the
 * type. Types 1, 3 and 5 inflate a header layout with a title. The other types inflate item
 * layouts for results, totals, recent foods, messages and recommendations. The constructor keeps
 * the list it is given in a field and reads from it on every call.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.model.CommonFood;

import java.util.List;

public class SearchResListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommonFood> mLists;
	private LayoutInflater mLayoutInflater;

    public SearchResListAdapter(Context context,List<CommonFood> lists) {
        super();
        mContext	= context;
        mLists 		= lists;
    	mLayoutInflater	= LayoutInflater.from(mContext);
    }
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return (mLists!=null?mLists.size():0);
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id follows the position and not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only types 1 through 8 assign v; any other type returns null.
		View v=null;
		int viewtype	= mLists.get(position).getViewtype();
		switch(viewtype) {
		case 1://搜索结果
			// Each case inflates a fresh row and overwrites the recycled convertView. This is why
			// the visibility switches below only need to turn views on: no earlier row's state
			// carries over.
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search_header, null);
			TextView ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			String foodName	= mLists.get(position).getFoodname();
			ItemFoodName.setText(foodName);
			v	= convertView;
			break;
		case 2://结果项
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search, null);
			 ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			// Result rows put the measure text, not the food name, into the name slot.
			String measure	= mLists.get(position).getMeasure();
			ItemFoodName.setText(measure);
			ImageView imgView_ico	= (ImageView) convertView.findViewById(R.id.imgView_ico);
			String img_pic	= mLists.get(position).getMeasure_pic_b();
			// The icon appears only when the picture path is longer than 10 characters; a null or
			// shorter path keeps the layout's default visibility.
			if(img_pic!=null && img_pic.length()>10){
				imgView_ico.setVisibility(View.VISIBLE);
			}
			TextView ItemCalory	= (TextView) convertView.findViewById(R.id.ItemCalory);
			// The "kcal" suffix is replaced with the Chinese calorie unit, so "120kcal" shows as
			// "120大卡".
			ItemCalory.setText(mLists.get(position).getCalory().replace("kcal", "大卡"));
			
			ImageView imgView_line	= (ImageView) convertView.findViewById(R.id.imgView_line);
			// This reads the item at position-1, so a type 2 row expects a row above it. The line
			// shows only between consecutive result rows, which leaves the first result under a
			// header without one.
			if(mLists.get(position-1).getViewtype()==2){//如果前一项是2，则改项也加入线。
				imgView_line.setVisibility(View.VISIBLE);
			}
			v	= convertView;
			break;
		case 3://搜索计算的总热量
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search_header, null);
			ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			ItemFoodName.setText("累计");
			v	= convertView;
			break;
		case 4://具体量
			// Total rows reuse the result layout but fill only the calorie text.
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search, null);
			ItemCalory	= (TextView) convertView.findViewById(R.id.ItemCalory);
			ItemCalory.setText(mLists.get(position).getCalory().replace("kcal", "大卡"));
			v	= convertView;
			break;
		case 5://近期吃
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search_header, null);
			ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			ItemFoodName.setText("猜你可能在找？");
			v	= convertView;
			break;
		case 6://近期吃列表
			convertView	= mLayoutInflater.inflate(R.layout.list_item2_search, null);
			 ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			 String recentFoodName	= mLists.get(position).getFoodname();
			ItemFoodName.setText(recentFoodName);
			v	= convertView;
			break;
		case 7:
			convertView	= mLayoutInflater.inflate(R.layout.list_item_search, null);
			ItemFoodName	= (TextView) convertView.findViewById(R.id.ItemFoodName);
			String message	= mLists.get(position).getFoodname();
			ItemFoodName.setText(message);
			v	= convertView;
			break;
		case 8://热门推荐列表
			// Recommended items use their own layout, whose text view has the id text1.
			convertView	= mLayoutInflater.inflate(R.layout.listview_item03, null);
			ItemFoodName	= (TextView) convertView.findViewById(R.id.text1);
			message	= mLists.get(position).getFoodname();
			ItemFoodName.setText(message);
			v	= convertView;
			break;
		}
		return v;
	}


}
