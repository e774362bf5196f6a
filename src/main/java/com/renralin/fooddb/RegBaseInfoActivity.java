/*
 * Summary screen that reads the "user_info" SharedPreferences once in onCreate. It fills in the
 * calorie budget, BMI label, healthy weight range and meal suggestions. It uses the same
 * calculations as MyInfoFragment, but here the calorie budget is read as an int and the height as
 * a float. The left button only closes this screen, while the right one opens Main2Activity and
 * then finishes.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.Main2Activity;

import java.math.BigDecimal;

/**
 * 显示基本信息（每日摄入、BMI、健康体重、饮食建议）的Activity
 *
 */
public class RegBaseInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_base_info);
		
		//顶部条的显示与处理
		//A.左边图标：返回上级
		ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭当前Activity
				RegBaseInfoActivity.this.finish();
			}
		});
		
		//B.右边图标：完成，进入主页面
		Button imgbtn_top_right=(Button)findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Finishing right after startActivity removes this screen from the back stack, so
				// Back from Main2Activity does not return here.
				intent.setClass(RegBaseInfoActivity.this, Main2Activity.class);
				startActivity(intent);
				RegBaseInfoActivity.this.finish();
			}
		});
		
		
		//初始化显示信息
		//A.1 设置每日推荐摄入大卡数量
		//A.2 设置健康体质说明
		//A.3 设置饮食建议
		initInfo();
		
	}
	private void initInfo(){


		SharedPreferences userInfo=this.getSharedPreferences("user_info", MODE_PRIVATE);
		// The calorie line is always shown, and a missing budget shows 0; every line after it
		// depends on a nonzero weight.
		int myCalory=userInfo.getInt("myCalory", 0);
		//A.1 设置每日推荐摄入大卡数量
		
			TextView text_day_calory=(TextView)findViewById(R.id.text_day_calory);
			text_day_calory.setText("每日可摄入："+myCalory+"大卡");
			//A.2 设置BMI，公式为体重kg除以身高的平方（m）。
			float curWeightKg=userInfo.getFloat("weight", 0);
			float height=userInfo.getFloat("height", 0);
			// Height is in centimetres; with weight 60 and height 160 this is 60 / 2.56 = 23.44,
			// which is rounded to 23.4 and labelled normal.
			float bmi=(float) (curWeightKg/(height*0.01*height*0.01));
			// With no saved weight, the BMI, healthy range and meal lines keep their layout
			// defaults.
			if (curWeightKg!=0){
				BigDecimal   bmiDecimal=new BigDecimal(bmi);
				bmi=bmiDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				//显示bmi
				String  bmiLevel="";
				if (bmi>=28){
					bmiLevel="(肥胖)";
				}else if (bmi>=24){
					bmiLevel="(超重)";
				}else if (bmi>=18.5){
					bmiLevel="(正常)";
				}else{
					bmiLevel="(偏瘦)";
				}
				TextView text_day_bmi=(TextView)findViewById(R.id.text_day_bmi);
				// The same text, for example "23.4(正常)", is then committed under "mybmi" so it can
				// be read back from the preferences.
				text_day_bmi.setText("BMI："+bmi+bmiLevel);
				//显示完后保存
				userInfo.edit().putString("mybmi", bmi+bmiLevel).commit();
				//A.3 设置健康体重的范围
				float minhealthy,maxhealthy;
				TextView text_day_health_weight=(TextView)findViewById(R.id.text_day_health_weight);
				//取整，保留一位小数点
				BigDecimal   minDecimal=new BigDecimal(this.getMinHealthy());
				// Uses the same rounding as the BMI; for height 160 the range is 18.5 * 2.56 =
				// 47.36 to 23.9 * 2.56 = 61.18, shown as 47.4 ~ 61.2 kg.
				minhealthy=minDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		        BigDecimal   maxDecimal=new BigDecimal(this.getMaxHealthy());
		        maxhealthy=maxDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		        text_day_health_weight.setText("我的健康体重："+minhealthy+" ~ "+maxhealthy+"kg");
			    //A.4 设置饮食建议
		        //1.早餐 占25~30%大卡数
		        TextView text_day_01=(TextView)findViewById(R.id.text_day_01);
		        TextView text_day_02=(TextView)findViewById(R.id.text_day_02);
		        TextView text_day_03=(TextView)findViewById(R.id.text_day_03);
		        TextView text_day_04=(TextView)findViewById(R.id.text_day_04);
				// For a budget of 1800 this gives breakfast 450 ~ 540, lunch and dinner 540 ~ 720,
				// and snack 90 ~ 180.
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
	
	/**
	 * Lower healthy weight from the stored height in centimetres at a BMI of 18.5; with no height
	 * saved it returns 0.
	 */
	private double getMinHealthy(){
		// 获得SharedPreferences
		SharedPreferences userInfo=this.getSharedPreferences("user_info", MODE_PRIVATE);
		float heightTemp=userInfo.getFloat("height", 0);
		heightTemp=heightTemp/100;
		double weightTemp;
		weightTemp=(18.5*heightTemp*heightTemp);
		return weightTemp;
	}
	/**
	 * The upper bound uses a BMI of 23.9, just under the 24 threshold used for the overweight
	 * label.
	 */
	private double getMaxHealthy(){
		// 获得SharedPreferences
		SharedPreferences userInfo=this.getSharedPreferences("user_info", MODE_PRIVATE);
		float heightTemp=userInfo.getFloat("height", 0);
		heightTemp=heightTemp/100;
		double weightTemp;
		weightTemp=(23.9*heightTemp*heightTemp);
		return weightTemp;
	}
}
