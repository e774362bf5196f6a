/*
 * Turns FoodModel items into list rows, with each item's view type selecting one of nine layouts.
 * These cover recipe and day-plan headers, food entries with portion weight and value, a sport
 * entry, a search result and a high-calorie entry with a date. Food entries share one calculation:
 * the per-100 value (coin or calorie, chosen by the colory type) times weight over 100, rounded.
 * Icons, category names and sport names come from QingbiCommon lookups keyed by numbers parsed as
 * they are read. Each call inflates a new row, and an unlisted type yields null.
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
import com.renralin.common.QingbiCommon;
import com.renralin.model.FoodModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecipeListAdapter extends BaseAdapter {

	private List<FoodModel> mLists;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public RecipeListAdapter(Context pContext, List<FoodModel> pLists) {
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
		int viewtype = mLists.get(position).getViewtype();
		View view = null;
		switch (viewtype) {
		case 1:
			view = mLayoutInflater.inflate(R.layout.list_recipe_header, null);
			TextView ItemFoodName = (TextView) view.findViewById(R.id.ItemheaderName);
			String foodName = mLists.get(position).getFood_name();
			ItemFoodName.setText(foodName);
			TextView ItemheaderCalory = (TextView) view.findViewById(R.id.ItemheaderCalory);
			// Shows the unit coin string as stored, with no parsing and no unit suffix.
			ItemheaderCalory.setText(mLists.get(position).getUnit_coin());
			break;
		case 2:
			view = mLayoutInflater.inflate(R.layout.list_recipe_item, null);
			TextView ItemFoodName02 = (TextView) view.findViewById(R.id.textv_foodname);
			ItemFoodName02.setText(mLists.get(position).getFood_name());
			String measure = mLists.get(position).getMeasure();
			String food_weight_num = mLists.get(position).getWeight_num();
			String unit_type = mLists.get(position).getUnit_type();
			String measure_num = mLists.get(position).getMeasure_num();
			String fat_sign = mLists.get(position).getFat_sign();
			TextView textv_weight = (TextView) view.findViewById(R.id.textv_weight);
			float coin;
			// Colory type 1 takes the per-100 coin value from getUnit_coin_float, and any other
			// type uses the calorie value. Both are read with parseFloat, which throws on
			// non-numeric text.
			if (mLists.get(position).getColoryType() == 1) {
				coin = Float.parseFloat(mLists.get(position).getUnit_coin_float());
			} else {
				coin = Float.parseFloat(mLists.get(position).getUnit_calory());
			}
			// A count-based measure (non-empty and not g, ml or 克) shows the count with the weight
			// in brackets, converting the g and ml unit names. For example, measure_num 1, measure
			// 碗, weight 200 and unit g give 1碗(约200克). Otherwise only the weight and the
			// unconverted unit are shown. A null measure throws here.
			if (measure.length() != 0 && !measure.equals("g") && !measure.equals("ml") && !measure.equals("克")) {
				if (unit_type.equals("g")) {
					unit_type = "克";
				} else if (unit_type.equals("ml")) {
					unit_type = "毫升";
				}
				textv_weight.setText(measure_num + measure + "(约" + food_weight_num + unit_type + ")");
			} else {
				textv_weight.setText(food_weight_num + unit_type);
			}
			TextView textv_calory = (TextView) view.findViewById(R.id.textv_calory);
			// The portion value is the per-100 value scaled by weight: weight 150 and value 80
			// give 1.5 × 80 = 120.
			int portionCoin = (int) Math.round((Float.parseFloat(food_weight_num) / 100.0) * coin);
			textv_calory.setText(portionCoin + QingbiCommon.getUnit(mContext));
			ImageView imgvIco = (ImageView) view.findViewById(R.id.imgV01);
			// fat_sign and the category id must be integer strings, since Integer.valueOf and
			// parseInt throw otherwise.
			imgvIco.setImageResource(QingbiCommon.getIconInfo(Integer.valueOf(fat_sign)));
			TextView textv_foodtype = (TextView) view.findViewById(R.id.textv_foodtype);
			textv_foodtype.setText(QingbiCommon.getTypeName(Integer.parseInt(mLists.get(position).getPagoda_cate_id())));
			break;
		case 3:
		case 6:
			view = mLayoutInflater.inflate(R.layout.list_dayfood_header, null);
			TextView ItemFoodName3 = (TextView) view.findViewById(R.id.ItemheaderName);
			String foodName3 = mLists.get(position).getFood_name();
			ItemFoodName3.setText(foodName3);
			TextView ItemheaderCalory3 = (TextView) view.findViewById(R.id.ItemheaderCalory);
			String foodcolory = mLists.get(position).getColoryinfo();
			ItemheaderCalory3.setText(foodcolory);

			ImageView imgv_icon = (ImageView) view.findViewById(R.id.imgv_icon);
			// The icon follows the header name's suffix, checked in order, with new_icon_05 for a
			// name that matches none of the four.
			if (foodName3.endsWith("早餐")) {
				imgv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_icon_01));
			} else if (foodName3.endsWith("午餐")) {
				imgv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_icon_02));
			} else if (foodName3.endsWith("晚餐")) {
				imgv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_icon_03));
			} else if (foodName3.endsWith("加餐")) {
				imgv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_icon_04));
			} else {
				imgv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_icon_05));
			}
			break;
		case 4:
			view = mLayoutInflater.inflate(R.layout.list_dayfood_item, null);
			TextView ItemFoodName5 = (TextView) view.findViewById(R.id.textv_foodname);
			ItemFoodName5.setText(mLists.get(position).getFood_name());
			String measure5 = mLists.get(position).getMeasure();
			String food_weight_num5 = mLists.get(position).getWeight_num();
			String unit_type5 = mLists.get(position).getUnit_type();
			String measure_num5 = mLists.get(position).getMeasure_num();
			String fat_sign5 = mLists.get(position).getFat_sign();
			TextView textv_weight5 = (TextView) view.findViewById(R.id.textv_weight);
			float coin5;
			// Unlike type 2, the unit text here is fixed by the colory type rather than read from
			// QingbiCommon.getUnit.
			String unitstr = "轻币";
			if (mLists.get(position).getColoryType() == 1) {
				coin5 = Float.parseFloat(mLists.get(position).getUnit_coin_float());
			} else {
				coin5 = Float.parseFloat(mLists.get(position).getUnit_calory());
				unitstr = "大卡";
			}
			if (measure5.length() != 0 && !measure5.equals("g") && !measure5.equals("ml") && !measure5.equals("克")) {
				if (unit_type5.equals("g")) {
					unit_type5 = "克";
				} else if (unit_type5.equals("ml")) {
					unit_type5 = "毫升";
				}
				textv_weight5.setText(measure_num5 + measure5 + "(约" + food_weight_num5 + unit_type5 + ")");
			} else {
				// When the measure is empty or a plain weight unit, this row shows measure_num and
				// measure, not the weight that type 2 shows.
				textv_weight5.setText(measure_num5 + measure5);
			}
			TextView textv_calory5 = (TextView) view.findViewById(R.id.textv_calory);
			// Uses the same rounding as type 2: weight 50 and value 90 give 45.
			int portionCoin5 = (int) Math.round((Float.parseFloat(food_weight_num5) / 100.0) * coin5);
			textv_calory5.setText(portionCoin5 + unitstr);
			ImageView imgvIco5 = (ImageView) view.findViewById(R.id.imgV01);
			imgvIco5.setImageResource(QingbiCommon.getIconInfo(Integer.valueOf(fat_sign5)));
			TextView textv_foodtype5 = (TextView) view.findViewById(R.id.textv_foodtype);
			textv_foodtype5.setText(QingbiCommon.getTypeName(Integer.parseInt(mLists.get(position).getPagoda_cate_id())));
			break;
		case 5:
			view = mLayoutInflater.inflate(R.layout.list_changefood_header, null);
			TextView textv_title = (TextView) view.findViewById(R.id.textv_title);
			String foodName5 = mLists.get(position).getFood_name();
			textv_title.setText(foodName5);
			break;
		case 7:
			view = mLayoutInflater.inflate(R.layout.list_daysport_item, null);
			TextView textv_sportname = (TextView) view.findViewById(R.id.textv_sportname);
			TextView textv_time = (TextView) view.findViewById(R.id.textv_time);
			TextView textv_setp = (TextView) view.findViewById(R.id.textv_setp);
			int sport_type_id = mLists.get(position).getSport_type_id();
			textv_sportname.setText(QingbiCommon.getSportName(sport_type_id));
			ImageView imgvIco7 = (ImageView) view.findViewById(R.id.imgV01);
			imgvIco7.setImageResource(QingbiCommon.getSportIcon(sport_type_id));

			// Minutes and walk steps are shown as stored, with fixed suffixes, while sport_type_id
			// picks both the name and the icon.
			textv_time.setText(mLists.get(position).getSport_minute_num() + "分钟");
			int walknum = mLists.get(position).getWalk_num();
			textv_setp.setText("约" + walknum + "步");
			break;
		case 8:
			view = mLayoutInflater.inflate(R.layout.list_search_item, null);
			TextView textv_foodname = (TextView) view.findViewById(R.id.textv_foodname);
			TextView textv_calory1 = (TextView) view.findViewById(R.id.textv_calory);
			String fat_sign1 = mLists.get(position).getFat_sign();
			float coin1;
			String unitstr1 = "轻币";
			if (mLists.get(position).getColoryType() == 1) {
				// Search rows read the per-100 coin value from getUnit_coin, not from
				// getUnit_coin_float as types 2 and 4 do.
				coin1 = Float.parseFloat(mLists.get(position).getUnit_coin());
			} else {
				coin1 = Float.parseFloat(mLists.get(position).getUnit_calory());
				unitstr1 = "大卡";
			}
			// coin1 is a float, so it prints with a decimal: 80 shows as 80.0, followed by the
			// unit and the per-100 g suffix.
			textv_calory1.setText(coin1 + unitstr1 + "每100克");
			textv_foodname.setText(mLists.get(position).getFood_name());
			((TextView) view.findViewById(R.id.textv_foodtype)).setText(QingbiCommon.getTypeName(Integer.parseInt(mLists.get(position).getPagoda_cate_id())));
			ImageView imgvIco1 = (ImageView) view.findViewById(R.id.imgV01);
			imgvIco1.setImageResource(QingbiCommon.getIconInfo(Integer.valueOf(fat_sign1)));
			break;
		case 9:
			view = mLayoutInflater.inflate(R.layout.list_item_gaocalory, null);
			TextView textv_weight9 = (TextView) view.findViewById(R.id.textv_weight);
			TextView textv_coin_calory = (TextView) view.findViewById(R.id.textv_coin_calory);
			TextView textv_unit = (TextView) view.findViewById(R.id.textv_unit);
			TextView textv_date = (TextView) view.findViewById(R.id.textv_date);

			String food_weight_num9 = mLists.get(position).getWeight_num();
			String unit_type9 = mLists.get(position).getUnit_type();
			float coin9;
			String unitstr9 = "轻币";
			if (mLists.get(position).getColoryType() == 1) {
				coin9 = Float.parseFloat(mLists.get(position).getUnit_coin());
			} else {
				coin9 = Float.parseFloat(mLists.get(position).getUnit_calory());
				unitstr9 = "大卡";
			}
			// Unit names are always converted here, since this row has no measure.
			if (unit_type9.equals("g")) {
				unit_type9 = "克";
			} else if (unit_type9.equals("ml")) {
				unit_type9 = "毫升";
			}
			textv_weight9.setText(food_weight_num9 + unit_type9 + mLists.get(position).getFood_name() + "=");
			// Uses the same portion rounding as the other food rows: 250 g at 40 per 100 gives
			// 100.
			textv_coin_calory.setText(String.valueOf((int) Math.round((Float.parseFloat(food_weight_num9) / 100.0)
					* coin9)));
			textv_unit.setText(unitstr9);
			String weightday = mLists.get(position).getFood_date();

			// food_date is parsed as yyyyMMdd and shown as yyyy-MM-dd. On a ParseException the
			// stack trace is printed and textv_date is not set here.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date;
			try {
				date = sdf.parse(weightday);
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				textv_date.setText(sdf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;

		}
		return view;
	}
}
