/*
 * Turns RankModel items into list rows, with each item's type choosing the layout. Types 2 and 20
 * fill a horizontal LinearLayout with one generated TextView per string, sizing cells from
 * screenWidth, and type 20 colours them through bgColor. Type 3 draws a percentage bar whose width
 * comes from the item's percentage and whose visible variant depends on the row's position. Each
 * call inflates a new row, and a type other than 1, 2, 3, 10 or 20 yields null.
 */
package com.renralin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.model.RankModel;

import java.util.List;

public class RankIngListAdapter extends BaseAdapter {

	private List<RankModel> mLists;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Width passed to QingbiCommon.px2dip for the type 2 and type 20 cell widths. It stays 0 until
	 * setScreenWidth is called, so it needs setting before those rows are drawn.
	 */
	private int screenWidth;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public RankIngListAdapter(Context pContext, List<RankModel> pLists) {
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

		int viewtype = mLists.get(position).getType();
		View view = null;
		switch (viewtype) {
		case 1:
			view = mLayoutInflater.inflate(R.layout.rank_list_01, null);
			break;
		case 2:
			view = mLayoutInflater.inflate(R.layout.rank_list_02, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The label uses the raw zero-based position, so the first row shows 0.
			tv_name.setText("第" + position + "课");
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.rank2);
			List<String> linslist = mLists.get(position).getListkt();
			// Cells default to 80 dip. With one to four entries, the px2dip width less 72 is split
			// evenly: 360 becomes (360-72)/4 = 72 dip each.
			float fw = 80;
			if (linslist.size() <= 4) {
				fw = (QingbiCommon.px2dip(mContext, screenWidth) - 60 - 12) / linslist.size();
			}
			for (int i = 0; i < linslist.size(); i++) {
				String bfb = linslist.get(i);
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(QingbiCommon.dip2px(mContext, fw),
						QingbiCommon.dip2px(mContext, 40));
				// Margins are in pixels, leaving a 1 px gap to the left of and below each cell.
				params.setMargins(1, 0, 0, 1);
				tv.setText(bfb + "%");
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(Color.parseColor("#e6f8ec"));
				tv.setLayoutParams(params);
				llayout.addView(tv);
			}
			break;
		case 3:
			view = mLayoutInflater.inflate(R.layout.rank_list_03, null);
			TextView tv_name_03 = (TextView) view.findViewById(R.id.tv_name);
			tv_name_03.setText(mLists.get(position).getRealname());
			TextView imgv_bfb1 = (TextView) view.findViewById(R.id.imgv_bfb1);
			TextView imgv_bfb2 = (TextView) view.findViewById(R.id.imgv_bfb2);
			TextView imgv_bfb3 = (TextView) view.findViewById(R.id.imgv_bfb3);
			TextView imgv_bfb4 = (TextView) view.findViewById(R.id.imgv_bfb4);
			TextView tv_bfb = (TextView) view.findViewById(R.id.tv_bfb);
			tv_bfb.setText(mLists.get(position).getPercentage() + "%");
			float w = 10;
			// parseFloat throws on non-numeric text or null. Each percent point is 10 px, capped
			// at 200: "12.5" gives 125, and "35" gives 350, which becomes 200.
			float newbfb = Float.parseFloat(mLists.get(position).getPercentage());
			float weidth = w * newbfb;
			System.out.println("weidth=" + Math.round(weidth));
			int ww = Math.round(weidth);
			if (ww > 200) {
				ww = 200;
			}
			// The four bars and tv_bfb are all given this one params object, 26 dip high. Widths
			// below 20 are raised to 20 before it is passed to tv_bfb.
			ViewGroup.LayoutParams para = imgv_bfb1.getLayoutParams();
			para.height = QingbiCommon.dip2px(mContext, 26);
			para.width = ww;
			imgv_bfb1.setLayoutParams(para);
			imgv_bfb2.setLayoutParams(para);
			imgv_bfb3.setLayoutParams(para);
			imgv_bfb4.setLayoutParams(para);
			if (ww < 20) {
				ww = 20;
			}
			para.width = ww;
			tv_bfb.setLayoutParams(para);
			tv_bfb.refreshDrawableState();
			// Only the chosen bar is made visible here: position 0 uses bar 1, positions 1–2 bar
			// 2, 3–6 bar 3, and the rest bar 4.
			switch (position) {
			case 0:
				imgv_bfb1.setVisibility(View.VISIBLE);
				break;
			case 1:
			case 2:
				imgv_bfb2.setVisibility(View.VISIBLE);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				imgv_bfb3.setVisibility(View.VISIBLE);
				break;
			default:
				imgv_bfb4.setVisibility(View.VISIBLE);
				break;
			}
			break;
		case 10:
			view = mLayoutInflater.inflate(R.layout.rank_list_01, null);
			break;
		case 20:
			view = mLayoutInflater.inflate(R.layout.rank_list_20, null);
			LinearLayout llayout20 = (LinearLayout) view.findViewById(R.id.rank20);
			List<String> linslist20 = mLists.get(position).getGroupnameList();
			float fw20 = 80;
			if (linslist20.size() <= 4) {
				fw20 = (QingbiCommon.px2dip(mContext, screenWidth) - 60 - 12) / linslist20.size();
			}
			for (int i = 0; i < linslist20.size(); i++) {
				String bfb = linslist20.get(i);
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(QingbiCommon.dip2px(mContext, fw20),
						QingbiCommon.dip2px(mContext, 40));
				params.setMargins(1, 0, 0, 1);
				tv.setText(bfb);
				tv.setGravity(Gravity.CENTER);
				// These bounds are replaced when the parent LinearLayout lays out its children.
				tv.layout(1, 0, 0, 1);
				tv.setBackgroundColor(bgColor(i));
				tv.setLayoutParams(params);
				llayout20.addView(tv);
			}
			break;
		}
		return view;
	}

	/**
	 * Colours cells by index in a cycle of four for indices 0 to 22: 0, 4, 8… get the first
	 * colour, 1, 5, 9… the second, and 2, 6, 10… the third. Indices 3, 7, 11…, every index from 23
	 * up and any negative index get the fourth.
	 */
	public int bgColor(int sid) {
		int mcolor = 0;
		switch (sid) {
		case 0:
		case 4:
		case 8:
		case 12:
		case 16:
		case 20:
			mcolor = Color.parseColor("#aded97");
			break;
		case 1:
		case 5:
		case 9:
		case 13:
		case 17:
		case 21:
			mcolor = Color.parseColor("#fff88d");
			break;
		case 2:
		case 6:
		case 10:
		case 14:
		case 18:
		case 22:
			mcolor = Color.parseColor("#ffcb80");
			break;
		default:
			mcolor = Color.parseColor("#a9dbff");
			break;
		}
		return mcolor;
	}
}
