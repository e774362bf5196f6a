/*
 * Shows the signed-in user's account details and a daily diet summary. On every resume it sends
 * the user_id, AES-encrypted, to the server's user-info endpoint. A successful reply is handed to
 * QingbiCommon.saveinfoToPreferences. On either outcome, initUserInfo then fills the screen from
 * the "user_info" preferences. From those stored values it derives a rounded BMI and its band, a
 * per-meal intake split and a healthy weight range. The text views must be bound in onCreate
 * before any reply arrives, because initUserInfo writes straight into them.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import java.math.BigDecimal;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyBasieInfoActivity extends Activity {
	/**
	 * Holds the activity itself, so the anonymous response handler can pass a Context to
	 * saveinfoToPreferences.
	 */
	private Context context=this;
	private TextView text_name,text_email,text_phone;
	private TextView text_day_bmi,text_day_health_weight,text_day_calory,
		text_day_01,text_day_02,text_day_03,text_day_04;
	/**
	 * A new dialog is created for each request in getUserInfoPostNetDate and dismissed in
	 * whichever callback fires.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_basie_info);
		ImageButton imgbtn_top_left=(ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBasieInfoActivity.this.finish();
			}
		});
		
		// initUserInfo may later hide this same button when no email is stored.
		Button btn_modify=(Button) findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyBasieInfoActivity.this, ModifyPwdActivity.class);
				MyBasieInfoActivity.this.startActivity(intent);
			}
		});
		
		// These views stay empty until initUserInfo runs, which happens only after the network
		// call returns.
		text_name=(TextView) findViewById(R.id.text_name);
		text_email=(TextView) findViewById(R.id.text_email);
		text_phone=(TextView) findViewById(R.id.text_phone);
		text_day_bmi=(TextView) findViewById(R.id.text_day_bmi);
		text_day_health_weight=(TextView) findViewById(R.id.text_day_health_weight);
		text_day_calory=(TextView) findViewById(R.id.text_day_calory);
		text_day_01=(TextView) findViewById(R.id.text_day_01);
		text_day_02=(TextView) findViewById(R.id.text_day_02);
		text_day_03=(TextView) findViewById(R.id.text_day_03);
		text_day_04=(TextView) findViewById(R.id.text_day_04);
		
	}
	/**
	 * 从本地客户端参数值
	 */
	private void initUserInfo(){
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing key yields the default directly, so the nickname fallback below applies only
		// when realname is stored as an empty string.
		String realname=settings.getString("realname", "无名人士");
		if(realname.length()==0){
			realname=settings.getString("nickname", "无名人士");
		}
		text_name.setText(realname);
		
		String email=settings.getString("email", "无");
		// The default "无" is one character long, so a missing email takes the else branch, just
		// like a one-character value.
		if(email.length()>1){
			text_email.setText("邮箱地址:"+email);
		}else{
			text_email.setText("邮箱地址:无");
			// Without an email the password-change entry is hidden, and it stays hidden for the
			// life of this activity.
			Button btn_modify=(Button) findViewById(R.id.btn_modify);
			btn_modify.setVisibility(View.GONE);
		}
		
		String mobile=settings.getString("mobile", "无");
		// A number is shown only when it is exactly 11 characters long; anything else clears the
		// line.
		if(mobile.length()==11){
			text_phone.setText("手机号:"+mobile);	
		}else{
			text_phone.setText("");
		}
		// Height and weight are stored as text; a missing key parses to 0.
		float heightCm=Float.valueOf(settings.getString("height", "0"));
		float curWeightKg=Float.valueOf(settings.getString("weight_cur", "0"));
		// BMI is kg divided by height in metres squared, and the 0.01 factor converts cm to m. For
		// example, 170 cm and 65 kg gives 65 / 2.89 = 22.49, which rounds to 22.5.
		// Without a height it stays 0, which BigDecimal takes where Infinity or NaN would throw.
		float bmi=heightCm>0?(float)(curWeightKg/((heightCm*0.01)*(heightCm*0.01))):0;
		// new BigDecimal(float) takes the exact binary value, then HALF_UP keeps one decimal:
		// 22.4913 becomes 22.5.
		BigDecimal bd = new BigDecimal(bmi);
        bd = bd.setScale(1,BigDecimal.ROUND_HALF_UP);
        bmi=bd.floatValue();
		
		//初始化BMI文本
		String text="";
		// Bands are checked from the top: 28 and up, 24 to below 28, 18.5 to below 24, and the
		// rest. A BMI of 0 with no height lands in the last band.
		if(bmi>=28){
			text="肥胖";
		}else if(bmi>=24){
			text="超重";
		}else if(bmi>=18.5){
			text="正常";
		}else{
			text="偏瘦";
		}
		text_day_bmi.setText("我的BMI："+bmi+"("+text+")");
		
		// Both values are parsed as whole numbers, and a missing key gives 0, so every suggestion
		// below becomes 0~0.
		int myCalory=Integer.valueOf(settings.getString("myCalory", "0"));
		int myCoin=Integer.valueOf(settings.getString("myCoin", "0"));
		// With calorie type 1, the coin budget replaces the calorie budget, and getUnit supplies
		// the matching unit text.
		if(QingbiCommon.getCalorictype(this)==1){
			myCalory=myCoin;
		}
		text_day_calory.setText("每日可摄入："+myCalory+QingbiCommon.getUnit(this));
		
		int value=0;
		int value2=0;
		
		// Breakfast takes 25–30% of the daily amount: 1800 gives 450~540.
		value=(int)Math.round(myCalory*0.25);
		value2=(int)Math.round(myCalory*0.30);
		text_day_01.setText("早餐建议："+value+"~"+value2);
		
		// Lunch, and dinner below, each take 30–40%: 1800 gives 540~720.
		value=(int)Math.round(myCalory*0.01*30);
		value2=(int)Math.round(myCalory*0.01*40);
		text_day_02.setText("午餐建议："+value+"~"+value2);
		
		value=(int)Math.round(myCalory*0.01*30);
		value2=(int)Math.round(myCalory*0.01*40);
		text_day_03.setText("晚餐建议："+value+"~"+value2);
		
		// Snacks take 5–10%: 1800 gives 90~180.
		value=(int)Math.round(myCalory*0.01*5);
		value2=(int)Math.round(myCalory*0.01*10);
		text_day_04.setText("加餐建议："+value+"~"+value2);
		
		// The bounds come from BMI 18.5 and 23.9 at the stored height, rounded to one decimal: 170
		// cm gives 53.465 → 53.5 and 69.071 → 69.1.
		BigDecimal bd1 = new BigDecimal(getMinHealthy());
        bd1 = bd1.setScale(1,BigDecimal.ROUND_HALF_UP);
        float minhealthy=bd1.floatValue();
        
        BigDecimal bd2 = new BigDecimal(getMaxHealthy());
        bd2 = bd2.setScale(1,BigDecimal.ROUND_HALF_UP);
        float maxhealthy=bd2.floatValue();
		text_day_health_weight.setText("我的健康体重："+minhealthy+" ~ "+maxhealthy+"kg");
		
	}
	/**
	 * Upper bound is 23.9 × height in metres squared; height is reread from preferences and a
	 * missing value gives 0.
	 */
	private Double getMaxHealthy() {
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String height=settings.getString("height", "0");
		Double heightTemp=Double.valueOf(height)/100;
		return 23.9*heightTemp*heightTemp;
	}
	/**
	 * Lower bound is 18.5 × height in metres squared, computed the same way as the upper bound.
	 */
	private Double getMinHealthy() {
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String height=settings.getString("height", "0");
		Double heightTemp=Double.valueOf(height)/100;
		return 18.5*heightTemp*heightTemp;
	}
	/**
	 * Builds {"user_id": …}, encrypts it into the "data" parameter and issues the GET. The screen
	 * is filled only from the callbacks, never directly here.
	 */
	private void getUserInfoPostNetDate(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.show();
		
		String realJsonValue=null;
		try {
			realJsonValue = new JSONStringer()
					.object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.endObject().toString();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam=null;
		try {
			liparam=new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The reply body is AES text that must be decrypted before JSON parsing.
		QingbiRestClient.get("/user/info?", liparam,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null) {
                	progressDialog.dismiss();
                }
                // new String(byte[]) decodes with the platform default charset.
                String response=new String(responseBody);
                try {
                	String responseString=AesUtil.decrypt(response);
                	System.out.println("response="+response);
                	System.out.println("responseString="+responseString);
					JSONObject jsonobj=new JSONObject(responseString);
					// Only status "success" stores new data. Any decrypt or parse exception is
					// caught, and the screen is still filled from what the preferences already
					// hold.
					if(jsonobj.getString("status").equals("success")){
						JSONObject obj=jsonobj.getJSONObject("data");
						QingbiCommon.saveinfoToPreferences(context, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                //初始化页面信息
        		initUserInfo();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a failed request the screen shows the values stored by an earlier visit, or
                // the defaults if none exist.
                if (progressDialog != null) {
                	progressDialog.dismiss();
                }
                //初始化页面信息
        		initUserInfo(); 
            }
        });
	}
	
	/**
	 * Runs on first display and on every return, for example after ModifyPwdActivity, so the info
	 * is refetched and a new dialog shown each time. The page-statistics start here pairs with the
	 * end call in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//获取用户信息
		getUserInfoPostNetDate();
		
		//baidu自动统计
		StatService.onPageStart(this, "我的-账户信息页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//baidu自动统计
		StatService.onPageEnd(this, "我的-账户信息页");
	}
}
