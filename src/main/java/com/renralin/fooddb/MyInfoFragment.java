/*
 * Shows the user's daily calorie budget, BMI with a category label, healthy weight range and
 * per-meal calorie suggestions, all read from the "user_info" SharedPreferences. The view is
 * inflated fresh in onCreateView, but its contents are filled in by initInfo from onResume. So
 * after SetHeightActivity is opened from the top-right button or the no-info panel, the figures
 * are recomputed when this fragment resumes. When the stored calorie value is zero or less, only
 * the prompt panel is shown. The computed BMI text is written back to the same preferences under
 * "mybmi".
 */
package com.renralin.fooddb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.Main2Activity;

import java.math.BigDecimal;

/**
 * 我的信息的Fragment
 *
 */
public class MyInfoFragment extends Fragment {

	private View mView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is inflated on every call; nothing is cached between view recreations.
		mView=inflater.inflate(R.layout.activity_myinfo,null);
		
		//处理顶部条的点击事件
		//A.左边图标：切换侧边
		ImageButton imgbtn_top_left =(ImageButton) mView.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is Main2Activity; the cast fails for any other host.
				Main2Activity mainActivity =(Main2Activity)getActivity();
				mainActivity.toggle();
			}
		});
		
		//B.右边图标：设置个人资料
		ImageButton imgbtn_top_right =(ImageButton) mView.findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main2Activity mainActivity =(Main2Activity)getActivity();
				Intent intent=new Intent(mainActivity,SetHeightActivity.class);
				//显示设定页面
				
        		intent.putExtra("goActivePage", 0);
        		// Launched from the fragment with request code 1; onResume re-reads the
        		// preferences once this fragment is shown again.
        		MyInfoFragment.this.startActivityForResult(intent, 1);
			}
		});
		
		return mView;
	}
	
	private void initInfo(){

		Main2Activity mainActivity =(Main2Activity)getActivity();
		SharedPreferences userInfo=mainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The calorie budget is stored as a string here and parsed; a missing key gives "0", which
		// selects the no-info panel.
		int myCalory=Integer.valueOf(userInfo.getString("myCalory", "0"));
		///----------A.无资料：显示点击设置信息显示区------
		LinearLayout layout_noinfo=(LinearLayout)mView.findViewById(R.id.layout_noinfo);
		// The listener is re-attached on each resume, replacing the previous one.
		layout_noinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main2Activity mainActivity =(Main2Activity)getActivity();
				Intent intent=new Intent(mainActivity,SetHeightActivity.class);
				//显示设定页面
				
        		intent.putExtra("goActivePage", 0);
        		MyInfoFragment.this.startActivityForResult(intent, 1);
			}
		});
		if (myCalory<=0){
			//无资料：显示点击设置信息区
			layout_noinfo.setVisibility(LinearLayout.VISIBLE);
		}else{
			layout_noinfo.setVisibility(LinearLayout.GONE);
			///----------A.有资料：初始化个人信息---------------
			//A.1 设置每日推荐摄入大卡数量
			TextView text_day_calory=(TextView)mView.findViewById(R.id.text_day_calory);
			text_day_calory.setText("每日可摄入："+myCalory+"大卡");
			//A.2 设置BMI，公式为体重kg除以身高的平方（m）。
			float curWeightKg=userInfo.getFloat("weight", 0);
			float height=Float.valueOf(userInfo.getString("height", "0"));
			// Height is in centimetres, so 0.01 converts it to metres; for weight 70 and height
			// 175 this is 70 / (1.75 * 1.75) ≈ 22.86.
			float bmi=(float) (curWeightKg/(height*0.01*height*0.01));
			// A weight of 0 means no weight has been saved, so the BMI, weight range and meal rows
			// are all left as they are.
			if (curWeightKg!=0){
				BigDecimal   bmiDecimal=new BigDecimal(bmi);
				// Rounds half up to one decimal, so 22.857 becomes 22.9, which the thresholds
				// below place in the normal band.
				bmi=bmiDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				//显示bmi
				String  bmiLevel="";
				// The bands are checked from the highest down, so each branch only needs its lower
				// bound: 28 and up, 24 to below 28, 18.5 to below 24, and below 18.5.
				if (bmi>=28){
					bmiLevel="(肥胖)";
				}else if (bmi>=24){
					bmiLevel="(超重)";
				}else if (bmi>=18.5){
					bmiLevel="(正常)";
				}else{
					bmiLevel="(偏瘦)";
				}
				TextView text_day_bmi=(TextView)mView.findViewById(R.id.text_day_bmi);
				text_day_bmi.setText("BMI："+bmi+bmiLevel);
				//显示完后保存
				userInfo.edit().putString("mybmi", bmi+bmiLevel).commit();
				//A.3 设置健康体重的范围
				float minhealthy,maxhealthy;
				TextView text_day_health_weight=(TextView)mView.findViewById(R.id.text_day_health_weight);
				//取整，保留一位小数点
				BigDecimal   minDecimal=new BigDecimal(this.getMinHealthy());
				// For height 175 the bounds are 18.5 * 1.75² = 56.66 and 23.9 * 1.75² = 73.19,
				// shown as 56.7 ~ 73.2 kg.
				minhealthy=minDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		        BigDecimal   maxDecimal=new BigDecimal(this.getMaxHealthy());
		        maxhealthy=maxDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		        text_day_health_weight.setText("我的健康体重："+minhealthy+" ~ "+maxhealthy+"kg");
			    //A.4 设置饮食建议
		        //1.早餐 占25~30%大卡数
		        TextView text_day_01=(TextView)mView.findViewById(R.id.text_day_01);
		        TextView text_day_02=(TextView)mView.findViewById(R.id.text_day_02);
		        TextView text_day_03=(TextView)mView.findViewById(R.id.text_day_03);
		        TextView text_day_04=(TextView)mView.findViewById(R.id.text_day_04);
				// Each meal range is a share of the daily budget, rounded to whole calories; a
				// budget of 2000 gives breakfast 500 ~ 600, lunch and dinner 600 ~ 800, and snack
				// 100 ~ 200.
				int value=(int)Math.round(myCalory*0.25);
		        int value2=(int)Math.round(myCalory*0.30);
		        text_day_01.setText("早餐建议："+value+" ~ "+value2+"大卡");
		        //2.中餐 占30~40%大卡数
		        value=(int)Math.round(myCalory*0.01*30);
		        value2=(int)Math.round(myCalory*0.01*40);
		        text_day_02.setText("午餐建议："+value+" ~ "+value2+"大卡");
		        //3.晚餐 占30~40%大卡数
		        value=(int)Math.round(myCalory*0.01*30);
		        value2=(int)Math.round(myCalory*0.01*40);
		        text_day_03.setText("晚餐建议："+value+" ~ "+value2+"大卡");
		        //4.加餐 占5~10%
		        value=(int)Math.round(myCalory*0.01*5);
		        value2=(int)Math.round(myCalory*0.01*10);
		        text_day_04.setText("加餐建议："+value+" ~ "+value2+"大卡");

			}
			
			
		}
	
	}

	/**
	 * Lower healthy weight for the stored height in centimetres, using a BMI of 18.5; a missing
	 * height yields 0.
	 */
	private double getMinHealthy(){
		Main2Activity mainActivity =(Main2Activity)getActivity();
		SharedPreferences userInfo=mainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		float heightTemp=Float.valueOf(userInfo.getString("height", "0"));
		heightTemp=heightTemp/100;
		double weightTemp;
		weightTemp=(18.5*heightTemp*heightTemp);
		return weightTemp;
	}
	/**
	 * The upper bound uses a BMI of 23.9, just below the overweight threshold of 24 used for the
	 * label.
	 */
	private double getMaxHealthy(){
		Main2Activity mainActivity =(Main2Activity)getActivity();
		SharedPreferences userInfo=mainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		float heightTemp=Float.valueOf(userInfo.getString("height", "0"));
		heightTemp=heightTemp/100;
		double weightTemp;
		weightTemp=(23.9*heightTemp*heightTemp);
		return weightTemp;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		
		super.onResume();
		// Filling the view here rather than in onCreateView makes the figures reflect whatever was
		// saved to the preferences before this fragment resumed.
		initInfo();
	}
	 
	 
	
}
