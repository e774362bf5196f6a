/*
 * Builds one row per FoodSearch showing its search words, plus a compare button for rows whose
 * view type is non-zero. The button carries its row position as its view id, and a click reports
 * that position to the CheckMainListListener given to setListener.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.model.FoodSearch;

import java.util.List;

public class SearchMainListAdapter extends BaseAdapter {

	private List<FoodSearch> mLists;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private CheckMainListListener listener;

	public SearchMainListAdapter(Context pContext, List<FoodSearch> pLists) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.listview_search_item, null);
		TextView tv_foodname = (TextView) view.findViewById(R.id.tv_foodname);
		String foodName = mLists.get(position).getSearch_words();
		tv_foodname.setText(foodName);
		int viewType = mLists.get(position).getViewType();
		ImageButton imgbtn_duibi = (ImageButton) view.findViewById(R.id.imgbtn_duibi);
		// View type 0 hides the button, so such rows get no click handler.
		if (viewType == 0) {
			imgbtn_duibi.setVisibility(View.GONE);
		} else {
			// Overwriting the id after findViewById lets onClick read the row position from
			// v.getId().
			imgbtn_duibi.setId(position);
			imgbtn_duibi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener is read at click time, so setListener must be called before any
					// click but may come after rows are drawn.
					listener.checkCompare(v.getId());
				}
			});
			// An is_compare of 1 shows icon_add_03, and any other value shows icon_add_01.
			if (mLists.get(position).getIs_compare() == 1) {
				imgbtn_duibi.setImageResource(R.drawable.icon_add_03);
			} else {
				imgbtn_duibi.setImageResource(R.drawable.icon_add_01);
			}
		}
		return view;
	}

	public void setListener(CheckMainListListener uclistener) {
		this.listener = uclistener;
	}
}
