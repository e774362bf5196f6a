/*
 * Draws seven body-composition rows, and the row position, not the data, decides the metric: 0
 * weight, 1 body fat, 2 skeletal muscle, 3 BMI, 4 physical versus real age, 5 total body water, 6
 * inner fat. For each gauge row, getView parses the record's readings and reads gender, height and
 * age through QingbiCommon. It then takes that metric's limits from the private helpers and maps
 * the value to a marker offset in dp. The marker box is moved by that offset as a left margin. The
 * reference button reports its row position to the CheckMainListListener.
 */
package com.renralin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.model.WeightModel;

import java.util.List;

public class WeightResAdapter extends BaseAdapter {
    private List<WeightModel> mLists;//申请数据源
    private Context mContext;
	private LayoutInflater mLayoutInflater;
	private CheckMainListListener listener;
	public void setListener(CheckMainListListener uclistener){
		this.listener=uclistener;
	}
    public WeightResAdapter(Context context,List<WeightModel> lists) {
        super();
        mContext	= context;
        mLists 		= lists;
    	mLayoutInflater	= LayoutInflater.from(mContext);
        
    }

	@Override
	public int getCount() {
		return (mLists!=null?mLists.size():0);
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
				// Each call inflates a fresh row, so the views hidden or shown for the age row
				// never affect other rows.
				View v	= mLayoutInflater.inflate(R.layout.list_weight_res_item, null);
				ImageView imgView_icon	= (ImageView) v.findViewById(R.id.imgView_icon);
				imgView_icon.setImageResource(mLists.get(position).getImg_icon());
				
				ImageView imgv_bg	= (ImageView) v.findViewById(R.id.imgv_bg);
				imgv_bg.setImageResource(mLists.get(position).getImg_bg());
				
				TextView tv_title	= (TextView) v.findViewById(R.id.tv_title);
				tv_title.setText(mLists.get(position).getTitle());

				final TextView tv_num	= (TextView) v.findViewById(R.id.tv_num);
				Button btn_cankao=(Button)v.findViewById(R.id.btn_cankao);
				// The button id becomes the row position. The click handler passes that id to
				// checkPic with a null view and an empty path, so setListener must be called
				// before a tap.
				btn_cankao.setId(position);
				btn_cankao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						listener.checkPic(v.getId(), null, "");
						
					}
				});
				RelativeLayout rl_noage	= (RelativeLayout) v.findViewById(R.id.rl_noage);
				RelativeLayout rl_age	= (RelativeLayout) v.findViewById(R.id.rl_age);
				RelativeLayout rl_num	= (RelativeLayout) v.findViewById(R.id.rl_num);
				
				// Points in dp on the five-band gauge used by the weight, BMI, body fat and inner
				// fat rows. Values below the low limit pin to minX, the three limits map to min2X,
				// max2X and max3X, and values above the high limit pin to maxX. Every marker
				// position then subtracts 21.
				float minX		= 36f;
				float min2X		= 51f;
				float max2X		= 103f;
				float max3X		= 154f;
				float maxX		= 180f;
				
				// Points on the four-band gauge used by the muscle and water rows. Values below
				// the range pin to minXX, the two limits map to min2XX and max2XX, and values
				// above the range pin to maxXX.
				float minXX		= 35f;
				float min2XX	= 68f;
				float max2XX	= 136f;
				float maxXX		= 171f;
				
				float markerX	= 0;
				// These come through QingbiCommon from the context, not from the record, so every
				// row uses the same gender, height and age.
				int gender	= QingbiCommon.getSex(mContext);
				int height	= QingbiCommon.getHeight(mContext);
				// Every reading is parsed for every row. Each record must therefore hold numeric
				// strings in all these fields, or Float.valueOf or Integer.valueOf throws
				// NumberFormatException.
				float bmi	= Float.valueOf(mLists.get(position).getBmi());
				float aFat	= Float.valueOf(mLists.get(position).getTotal_fat_num());
				float nFat	= Float.valueOf(mLists.get(position).getInner_fat_num());
				float muscle= Float.valueOf(mLists.get(position).getMuscle_num());
				int sage  	= Integer.valueOf(mLists.get(position).getPhysical_age());
				int age		= QingbiCommon.getAge(mContext);
				float water	= Float.valueOf(mLists.get(position).getWater_num());
				float weight= Float.valueOf(mLists.get(position).getWeight_num());
				
				// width01 is the span of one interpolated band on the five-band gauge; width02 is
				// the span of the whole normal range on the four-band gauge.
				float width01	= 50f;
				float width02	= 67f;
				// The marker box is 43 by 30 dp, converted to px; only its left margin changes
				// from row to row.
				RelativeLayout.LayoutParams params	= new RelativeLayout.LayoutParams(QingbiCommon.dip2px(mContext, 43),QingbiCommon.dip2px(mContext, 30));
				switch(position){
				case 0://体重
				case 3://bmi
					// Row 0 shows the weight but places its marker by BMI, the same way row 3
					// does.
					float newValue	= (position>0?bmi:weight);
					tv_num.setText(Float.toString(newValue));
					// The BMI limits 18.5, 23.9 and 27.9 are fixed whatever the gender or age. The
					// two outer checks come first, so the later branches only see values inside
					// that range.
					if(bmi>27.9){
						markerX		= maxX-21;
					}
					else if(bmi<18.5){
						markerX		= minX-21;
					}
					else if( bmi>=18.5 && bmi<=23.9){
						if(bmi==18.5){
							markerX	= min2X-21;
						}
						else if(bmi==23.9){
							markerX	= max2X-21;
						}else{
							// Linear placement inside the normal band. For example, BMI 21.2 gives
							// cur 2.7, add 50/5.4×2.7 = 25, and markerX = 51+25−21 = 55.
							float cha_value	= (float) (23.9-18.5);
							float cur_value	= bmi-(float)18.5;
							float add_valueX= width01/cha_value * cur_value;
							markerX				= min2X+add_valueX-21;
						}
					}
					else if(bmi>23.9 && bmi<=27.9){
						if(bmi==27.9){
							markerX	= max3X-21;
						}else{
							// Upper band example: BMI 25.9 gives cur 2.0, add 50/4×2 = 25, and
							// markerX = 103+25−21 = 107.
							float cha_value	= (float) (27.9-23.9);
							float cur_value	= bmi-(float)23.9;
							float add_valueX= width01/cha_value * cur_value;
							markerX				= max2X+add_valueX-21;
						}
					}
					break;
				case 1://体脂率
					tv_num.setText(Float.toString(aFat)+"%");
					// tFat returns lower bound, upper normal bound and high bound. For a male aged
					// 30 or under these are 13, 21 and 25. Body fat 17 gives 50/8×4 = 25, so markerX =
					// 51+25−21 = 55.
					String[] fatLimits	= tFat(gender,age);
					float minnfat	= Float.valueOf(fatLimits[0]);
					float min2nfat	= Float.valueOf(fatLimits[1]);
					float maxnfat	= Float.valueOf(fatLimits[2]);
					// The order is the outer ends first, then the exact limits, then the two open
					// bands, so interpolation only sees values strictly between two limits.
					if(aFat<minnfat){
						markerX	= minX-21;
					}else if(aFat==minnfat){
						markerX	= min2X-21;
					}else if(aFat>maxnfat){
						markerX	= maxX-21;
					}else if(aFat==maxnfat){
						markerX	= max3X-21;
					}else if(aFat==min2nfat){
						markerX	= max2X-21;
					}else if(aFat>minnfat && aFat<min2nfat){
						float cha_value	= min2nfat-minnfat;
						float cur_value	= aFat-minnfat;
						float add_valueX= width01/cha_value * cur_value;
						markerX				= min2X+add_valueX-21;
					}else if(aFat>min2nfat && aFat<maxnfat){
						// For a woman over 30 the limits are 19, 28 and 30. Body fat 29 gives
						// 50/2×1 = 25, so markerX = 103+25−21 = 107.
						float cha_value	= maxnfat-min2nfat;
						float cur_value	= aFat-min2nfat;
						float add_valueX= width01/cha_value * cur_value;
						markerX				= max2X+add_valueX-21;
					}
					break;
				case 2://骨骼肌
					tv_num.setText(Float.toString(muscle)+"%");
					String musclestr		= muscle(gender, height);
					// muscle returns "min,max". For a man of 160 to 170 cm this is
					// 44 and 52.4. A value of 48.2 gives 67/8.4×4.2 = 33.5, so markerX = 68+33.5−21 =
					// 80.5.
					String[] muscleLimits	= musclestr.split(",");
					float minmuscle	= Float.valueOf(muscleLimits[0]);
					float maxmuscle	= Float.valueOf(muscleLimits[1]);
					
					// Muscle below, at or above its range pins to a gauge point; anything between
					// is spread across the whole width02 span.
					if(muscle<minmuscle){
						markerX	= minXX-21;
					}else if(muscle==minmuscle){
						markerX	= min2XX-21;
					}else if(muscle>maxmuscle){
						markerX	= maxXX-21;
					}else if(muscle==maxmuscle){
						markerX	= max2XX-21;
					}else {
						float cha_value	= maxmuscle-minmuscle;
						float cur_value	= muscle-minmuscle;
						float add_valueX= width02/cha_value * cur_value;
						markerX				= min2XX+add_valueX-21;
					}
					break;
				case 4://年龄
					// The age row hides the gauge and shows two numbers instead. markerX stays 0 for
					// it.
					btn_cankao.setVisibility(View.GONE);
					rl_noage.setVisibility(View.GONE);
					rl_age.setVisibility(View.VISIBLE);
					TextView tv_s_age	= (TextView) v.findViewById(R.id.tv_s_age);
					tv_s_age.setText(Integer.toString(sage));
					TextView tv_age	= (TextView) v.findViewById(R.id.tv_age);
					tv_age.setText(Integer.toString(age));
					break;
				case 5://体内总水份
					tv_num.setText(Float.toString(water)+"%");
					// water returns a low bound, a comma-joined pair and a high bound. Only
					// entries 0 and 2 are parsed here, because entry 1 holds a comma.
					String[] waterLimits	= water(gender, age);
					float minwater	= Float.valueOf(waterLimits[0]);
					float max2water	= Float.valueOf(waterLimits[2]);
					
					if(water<minwater){
						markerX	= minXX-21;
					}else if(water==minwater){
						markerX	= min2XX-21;
					}else if(water>max2water){
						markerX	= maxXX-21;
					}else if(water==max2water){
						markerX	= max2XX-21;
					}else {
						// For a man aged 30 or under the limits are 53.6 and 57.0. Water 55.3
						// gives 67/3.4×1.7 = 33.5, so markerX = 68+33.5−21 = 80.5.
						float cha_value	= max2water-minwater;
						float cur_value	= water-minwater;
						float add_valueX= width02/cha_value * cur_value;
						markerX				= min2XX+add_valueX-21;
					}
					break;
				case 6://内脏脂肪 nFat
					tv_num.setText(Float.toString(nFat));
					// Inner fat limits are 0, 9 and 15 for either gender.
					String[] innerFatLimits	= nFat(gender);
					float minnfat02	= Float.valueOf(innerFatLimits[0]);
					float min2nfat02= Float.valueOf(innerFatLimits[1]);
					float maxnfat02	= Float.valueOf(innerFatLimits[2]);
					if(nFat<minnfat02){
						markerX	= minX-21;
					}else if(nFat==minnfat02){
						markerX	= min2X-21;
					}else if(nFat>maxnfat02){
						markerX	= maxX-21;
					}else if(nFat==maxnfat02){
						markerX	= max3X-21;
					}else if(nFat==min2nfat02){
						markerX	= max2X-21;
					}else if(nFat>minnfat02 && nFat<min2nfat02){
						float cha_value	= min2nfat02-minnfat02;
						float cur_value	= nFat-minnfat02;
						float add_valueX= width01/cha_value * cur_value;
						markerX				= min2X+add_valueX-21;
					}else if(nFat>min2nfat02 && nFat<maxnfat02){
						// Inner fat 12 falls between 9 and 15, giving 50/6×3 = 25, so markerX =
						// 103+25−21 = 107.
						float cha_value	= maxnfat02-min2nfat02;
						float cur_value	= nFat-min2nfat02;
						float add_valueX= width01/cha_value * cur_value;
						markerX				= max2X+add_valueX-21;
					}
					break;
				}
				
				// markerX is in dp and is converted to px here. When no branch matched, the marker
				// sits at the left edge.
				params.leftMargin	= QingbiCommon.dip2px(mContext, markerX);
						rl_num.setLayoutParams(params);
						rl_num.refreshDrawableState();
				return v;
	}

	/**
	 * Returns fixed BMI bands whatever the gender. The first and last entries are single bounds,
	 * and the middle two are comma-joined pairs.
	 */
	private String[] BMI(int gender) {
		String[] limits	= new String[]{"18.5","18.5,23.9","24,27.9","28"};
		return limits;
	}
	
	private String[] nFat(int gender) {
		String[] limits	= new String[]{"0","9","15"};
		return limits;
	}
	/**
	 * The limits split on age over 30 versus 30 or under, then on gender. A gender of 1 selects
	 * the male set and any other value the female set. Each set holds three ascending bounds as
	 * strings.
	 */
	private String[] tFat(int gender, int age) {
		String[] limits;
		if(age>30){
			if(gender==1){//男性
				limits	= new String[]{"16","24","25"};
			}else{
				limits	= new String[]{"19","28","30"};
			}
		}else{
			if(gender==1){//男性
				limits	= new String[]{"13","21","25"};
			}else{
				limits	= new String[]{"16","25","30"};
			}
		}
		return limits;
	}
	/**
	 * Uses the same age and gender split as tFat.
	 */
	private String[] water(int gender, int age) {
		String[] limits;
		if(age>30){
			if(gender==1){//男性
				limits	= new String[]{"53.3","53.3,55.6","55.6"};
			}else{
				limits	= new String[]{"48.1","48.1,51.1","51.5"};
			}
		}else{
			if(gender==1){//男性
				limits	= new String[]{"53.6","53.6,57.0","57.0"};
			}else{
				limits	= new String[]{"49.5","49.5,55.6","55.6"};
			}
		}
		return limits;
	}
	/**
	 * Picks a "min,max" string by height band (under 160, 160 to 170 inclusive, over 170), then by
	 * gender with 1 as male. The caller splits it on the comma.
	 */
	private String muscle(int gender, int height) {
		String limits="";
		if(height<160){
			if(gender==1){//男性
				limits	= "38.5,46.5";
			}else{
				limits	= "29.1,34.7";
			}
		}else if(height>=160 && height<=170){
			if(gender==1){//男性
				limits	= "44,52.4";
			}else{
				limits	= "32.9,37.5";
			}
		}else{
			if(gender==1){//男性
				limits	= "49.4,59.4";
			}else{
				limits	= "36.5,42.5";
			}
		}
		return limits;
	}

}
