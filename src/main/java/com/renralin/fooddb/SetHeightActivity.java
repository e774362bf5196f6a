/*
 * Collects the user's height, weight, sex, lactation and assist-food flags and birthday, sends
 * them encrypted to the register endpoint, and on success stores them with a computed daily
 * calorie target in the "user_info" preferences. onCreate wires the controls and pre-fills them
 * from those same preferences. The wheel pickers report back through onNumberChanged, and dpd_init
 * builds the date dialog on first use. saveheightInfo validates the input, builds and posts the
 * JSON, and its response handler either opens RegBaseInfoActivity or finishes. The fields sexid,
 * brid and fsid are shared by the toggle handlers, the pre-fill code, the request and
 * getUserCalory.
 */
package com.renralin.fooddb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.SysApplication;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;
import com.renralin.utils.Util;
import com.renralin.wheelview.NumberSingleWheelMain;
import com.renralin.wheelview.OnNumberChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetHeightActivity extends Activity implements
		OnNumberChangedListener {
	/**
	 * -1 means not chosen yet, and saveheightInfo sends nothing while either value is still -1;
	 * the pickers replace it with whole numbers.
	 */
	private float height = -1;
	private float weight = -1;
	/**
	 * Holds two elements, [min, max], for NumberSingleWheelMain: 100–249 for height here and
	 * 40–200 for weight.
	 */
	private List<Integer> heightArea;
	
	private TextView textHeight;
	private TextView textweight;
	private List<Integer> weightArea ;
	private ProgressDialog progressDialog;
	/**
	 * Value 1 is the branch the calorie code marks as male; 2 is the starting state, and any value
	 * other than 1 takes the other branch everywhere.
	 */
	private int sexid = 2;
	/**
	 * brid and fsid are 0/1 flags, and fsid only matters while brid is 1: every path that sets
	 * sexid to 1 also resets both flags and their button images.
	 */
	private int brid = 0;
	private int fsid = 0;
	private RelativeLayout layoutbr;
	private RelativeLayout layoutfs;
	private ImageButton imgbtn_br;
	private ImageButton imgbtn_fs;
	private Button btn_birthday;
	/**
	 * Either empty or eight digits in yyyyMMdd form; dpd_init, the pre-fill code and ageEstimate
	 * slice it at fixed positions.
	 */
	private String birthday="";
	private DatePickerDialog dpd = null;
	/**
	 * A value of 1 hides the back button, retitles the screen and makes a successful save open
	 * RegBaseInfoActivity instead of finishing.
	 */
	private int goActivePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setheight);
		SysApplication.getInstance().addActivity(this);
		
		goActivePage = this.getIntent().getIntExtra("goActivePage",
				0);		
		
		ImageButton imgbtn_top_left = (ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		Button btn_top_right = (Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					saveheightInfo();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}			
		});
		if(goActivePage==1){
			imgbtn_top_left.setVisibility(View.GONE);
			TextView tv_top_center = (TextView)findViewById(R.id.tv_top_center);
			tv_top_center.setText("设置基本信息");			
		}

		btn_birthday = (Button)findViewById(R.id.btn_birthday);
		btn_birthday.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog is built on the first click, which comes after onCreate has loaded
				// the stored birthday, so it opens on that date.
				if(dpd == null) dpd_init();
				dpd.show();
				Log.d("test", "display date picker dialog.");  
			}
			
		});

		textHeight = (TextView)findViewById(R.id.textHeight);
		textHeight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The default is the current height if one is set, otherwise 160; String.valueOf
				// on a float gives text such as "170.0".
				String def = "160";
				if(height>0){
					def = String.valueOf(height);
				}
				new NumberSingleWheelMain(SetHeightActivity.this, v, R.id.textHeight, heightArea,def,
						SetHeightActivity.this).show();;				
			}		
		});
		// These ranges are created after the listeners that read them, which works because clicks
		// are only delivered after onCreate returns.
		weightArea = new ArrayList<Integer>();
		weightArea.add(40);
		weightArea.add(200);
		
		heightArea = new ArrayList<Integer>();
		heightArea.add(100);
		heightArea.add(249);
		
		textweight = (TextView)findViewById(R.id.textweight);
		textweight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String def = "50";
				if(weight>0){
					def = String.valueOf(weight);
				}
				new NumberSingleWheelMain(SetHeightActivity.this, v, R.id.textweight, weightArea,def,
						SetHeightActivity.this).show();				
			}		
		});

		layoutbr = (RelativeLayout)findViewById(R.id.layoutbr);
		layoutfs = (RelativeLayout)findViewById(R.id.layoutfs);
		
		ImageButton imgbtn_nannv = (ImageButton)findViewById(R.id.imgbtn_nannv);	
		imgbtn_nannv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Switching to 1 hides both lactation rows and zeroes brid and fsid, so those
				// flags are sent as 0. Switching to 2 only reveals the lactation row; the
				// assist-food row waits for brid.
				int rid = 0;
				if(sexid==1){
					sexid = 2;
					rid = R.drawable.btn_bg_nv;
					layoutbr.setVisibility(View.VISIBLE);
				}else{
					sexid = 1;
					rid = R.drawable.btn_bg_nan;
					layoutbr.setVisibility(View.GONE);
					layoutfs.setVisibility(View.GONE);
					brid = 0;
					fsid = 0;
					imgbtn_br.setBackgroundResource(R.drawable.btn_bg_no);
					imgbtn_fs.setBackgroundResource(R.drawable.btn_bg_no);
				}
				((ImageButton)v).setBackgroundResource(rid);
			}
			
		});
		
		imgbtn_br = (ImageButton)findViewById(R.id.imgbtn_br);	
		imgbtn_br.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Turning lactation on shows the assist-food row and resets fsid to 0, so each new
				// lactation choice starts at "no". Turning it off only hides that row.
				int rid = 0;
				if(brid==1){
					brid = 0;
					rid = R.drawable.btn_bg_no;
					layoutfs.setVisibility(View.GONE);
				}else{
					brid = 1;
					rid = R.drawable.btn_bg_yes;
					layoutfs.setVisibility(View.VISIBLE);
					//重置补充辅食为否
					fsid = 0;
					imgbtn_fs.setBackgroundResource(R.drawable.btn_bg_no);
				}
				((ImageButton)v).setBackgroundResource(rid);
			}
			
		});
		
		imgbtn_fs = (ImageButton)findViewById(R.id.imgbtn_fs);	
		imgbtn_fs.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int rid = 0;
				if(fsid==1){
					fsid = 0;
					rid = R.drawable.btn_bg_no;
				}else{
					fsid = 1;
					rid = R.drawable.btn_bg_yes;
				}
				((ImageButton)v).setBackgroundResource(rid);
			}
		});


		// Height is stored as a string and weight as a float, matching saveinfoToPreferences; -1
		// stands for absent in both.
		SharedPreferences userInfo = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		weight = userInfo.getFloat("weight", -1f);
		height = Float.valueOf(userInfo.getString("height", "-1"));
		//默认是非哺乳期		
		layoutfs.setVisibility(View.GONE);		
		
		// Only a profile with both values at least 1 pre-fills the form. Otherwise the defaults
		// stay: sexid 2, brid 0, fsid 0 and an empty birthday.
		if(!(weight < 1) && !(height < 1)){
			sexid = Integer.valueOf(userInfo.getString("sex", "1"));
			brid = userInfo.getInt("lactation", 0);
			fsid = userInfo.getInt("hasassistfood", 0);
			birthday = userInfo.getString("birthday", "");
			if(height == -1){
				textHeight.setText("");
			}else{
				textHeight.setText(String.valueOf(Math.round(height)));
			}		
			textweight.setText(String.valueOf(Math.round(weight)));
			int rid = 0;
			// The brid branch below runs after this one and overrides the assist-food row; for
			// example, sexid 2 with brid 0 ends with that row hidden.
			if(sexid==1){
				rid = R.drawable.btn_bg_nan;			
				layoutbr.setVisibility(View.GONE);
				layoutfs.setVisibility(View.GONE);
				brid = 0;
				fsid = 0;
				imgbtn_br.setBackgroundResource(R.drawable.btn_bg_no);
				imgbtn_fs.setBackgroundResource(R.drawable.btn_bg_no);
			}else{
				rid = R.drawable.btn_bg_nv;
				layoutfs.setVisibility(View.VISIBLE);
			}
			imgbtn_nannv.setBackgroundResource(rid);
			

			
			if(brid==0){
				rid = R.drawable.btn_bg_no;
				imgbtn_br.setBackgroundResource(rid);
				layoutfs.setVisibility(View.GONE);
			}else{
				rid = R.drawable.btn_bg_yes;
				imgbtn_br.setBackgroundResource(rid);	
				layoutfs.setVisibility(View.VISIBLE);
				if(fsid==0){
					rid = R.drawable.btn_bg_no;				
				}else{
					rid = R.drawable.btn_bg_yes;	
				}
				imgbtn_fs.setBackgroundResource(rid);	
			}					
			
			// The stored form yyyyMMdd is shown with dots, so "19850312" becomes "1985.03.12".
			if(birthday.length()>0){
				btn_birthday.setText(birthday.substring(0, 4)
						+ "." + birthday.substring(4, 6) + "."
						+ birthday.substring(6, 8));
			}			
		}
		
		
	}	
	
	private void dpd_init()
	{
		// The chosen date is kept twice: as yyyyMMdd in birthday for storage and age, and as
		// yyyy.MM.dd on the button, which saveheightInfo parses back. The unpadded first setText
		// is replaced at once by the padded one.
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SetHeightActivity.this.btn_birthday.setText(new StringBuilder().append(year).append(
						".").append((monthOfYear + 1)).append(".").append(dayOfMonth));
				SetHeightActivity.this.dpd.setTitle("选择生日");
				SetHeightActivity.this.dpd.dismiss();
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				Date date = cal.getTime();
				birthday = DateUtils.getStringFromDate(date, "yyyyMMdd");
				btn_birthday.setText(DateUtils.getStringFromDate(date, "yyyy.MM.dd"));
			}

		};
		// The dialog starts on the stored birthday or on 1980-01-01. The month is lowered by 1
		// because the dialog counts months from 0, so "19850312" opens at year 1985, month index
		// 2, day 12.
		String newbirthday = birthday;
		if (newbirthday.length() < 1)
			newbirthday = "19800101"; // 如果没有生日 默认设置为1980年1月1日
		int myYear = Integer.parseInt(newbirthday.substring(0, 4));
		int myMonth = Integer.parseInt(newbirthday.substring(4, 6)) - 1;
		int myDay = Integer.parseInt(newbirthday.substring(6, 8));
		dpd = new DatePickerDialog(SetHeightActivity.this, dateSetListener, myYear,
				myMonth, myDay);
		dpd.setTitle("选择生日");
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void saveheightInfo() throws ParseException {
		// The checks run in order: height, weight, birthday, network. The first one that fails
		// shows its alert, and nothing is sent.
		if(height==-1){
			showAlerDialog("身高不能为空");
			return ;
		}
		if(weight==-1){
			showAlerDialog("体重不能为空");
			return ;
		}
		if(birthday.length()<1){
			showAlerDialog("生日不能为空");
			return ;
		}	
		if (Util.checkNet(SetHeightActivity.this) == false) {
			Util.showAlerDialog(SetHeightActivity.this, "请检测网络！");
			return;
		}
		progressDialog = new ProgressDialog(SetHeightActivity.this);
		progressDialog.setMessage("正在获取数据...");
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			
			// The date is read back from the button text, not from birthday, so that text must
			// stay in yyyy.MM.dd form; otherwise the ParseException reaches the click handler.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date date = sdf.parse(btn_birthday.getText().toString()); 
			
			realJsonValue = new JSONStringer().object()
					.key("app_key").value(QingbiRestClient.appkey())
					.key("uuid").value(getMyUUID())
					.key("height").value(height)
					.key("weight").value(weight)
					.key("sex").value(sexid)
					.key("is_lactation").value(brid)
					.key("has_assist_food").value(fsid)
					.key("birthday").value(DateUtils.getStringFromDate(date, "yyyyMMdd"))
			.endObject().toString();		

		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		
		RequestParams liparam = null;
		try {
			// The JSON is encrypted by AesUtil and sent as the single "data" form field; the reply
			// is decrypted the same way before it is parsed.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.postold("/register/user?", 
			liparam,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// On status "ok" the preferences are written before navigating, so the next
					// screen reads the new values. Any other status, or a decrypt or JSON error,
					// shows the failure alert and leaves the form as it is.
					if(progressDialog!=null)
						progressDialog.dismiss();
					String response = new String(responseBody);
					try {
						String responseString = AesUtil.decrypt(response);
						System.out.println("response=" + response);
						System.out.println("responseString=" + responseString);
						JSONObject responseJson = new JSONObject(responseString);
						String status = responseJson.getString("status");
						if (status.equals("ok")) {
							saveinfoToPreferences();
							if(goActivePage==1){
								Intent intent = new Intent();
								intent.setClass(SetHeightActivity.this, RegBaseInfoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivity(intent);	
							}else{
								finish();
							}													
						}else {
							showAlerDialog("设置失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showAlerDialog("设置失败");
					}
				}

				// A network or HTTP error only dismisses the progress dialog and shows the alert;
				// no preferences are written.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if(progressDialog!=null)
						progressDialog.dismiss();
					showAlerDialog("设置失败");
				}
			});
			
	}
	
	private void saveinfoToPreferences(){
		SharedPreferences userInfo = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// Each key is committed separately. myCalory is derived from the current fields; birthday
		// is non-empty here because saveheightInfo checked it before sending.
		userInfo.edit().putString("height", String.valueOf(Math.round(height))).commit();
		userInfo.edit().putFloat("weight", weight).commit();
		userInfo.edit().putString("sex", String.valueOf(sexid)).commit();
		userInfo.edit().putInt("lactation", brid).commit();
		userInfo.edit().putInt("hasassistfood", fsid).commit();
		userInfo.edit().putString("birthday", birthday).commit();
		userInfo.edit().putString("myCalory", String.valueOf(getUserCalory())).commit();
	}
	@Override
	public void onNumberChanged(int pick, String numstr) {
		switch (pick) {
		case R.id.textHeight:
			textHeight.setText(numstr);
			height=Integer.parseInt(numstr);
			break;
		case R.id.textweight:
			textweight.setText(numstr);
			weight=Integer.parseInt(numstr);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses age, weight in kg and height in cm divided by 100. For example, a user with sexid 1,
	 * age 30, 70 kg and 175 cm gets 864 − 291.6 + 1.12 × (994 + 880.25) = 2671.56, which rounds to
	 * 2672. The floor is 1200 for sexid 1 and 990 for the other branch, and that second floor is
	 * applied after the lactation extra.
	 */
	private int getUserCalory() {
		float height_j = height;
		int sex_j = sexid;
		float weightCur = weight;	
		int isLactation = brid;
		int hasAssistFood = fsid;
		int age = ageEstimate(birthday);
		int calory;
		if (sex_j == 1) { // 如果是男
			calory = (int) Math.round(864 - 9.72 * age
					+ 1.12 * (14.2 * weightCur + 503 * height_j / 100));

			if (calory < 1200)
				calory = 1200;
		} else { // 如果是女
			calory = (int) Math.round(387 - 7.31 * age
					+ 1.14 * (10.9 * weightCur + 660.7 * height_j / 100));

			// 如果是哺乳期
			if (isLactation == 1) {
				// 哺乳期判断有无添加辅食
				if (hasAssistFood == 1) {
					// 添加辅食，每天加240
					calory += 240;
				} else {
					// 无添加辅食，每天加480
					calory += 480;
				}
			}

			if (calory < 990)
				calory = 990;
		}
		return calory;
	}
	
	/**
	 * Estimates age from day counts that treat a year as 365 days and a month as 30. The check
	 * allows one day per four years: a 3650-day gap gives 10 years, but 10 × 365 > 3650 − 2, so
	 * the result is 9; a 3652-day gap stays at 10. Negative results become 0.
	 */
	private int ageEstimate(String myBirthday) {
		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH) + 1;
		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		int myYear = Integer.parseInt(myBirthday.substring(0, 4));
		int myMonth = Integer.parseInt(myBirthday.substring(4, 6));
		int myDay = Integer.parseInt(myBirthday.substring(6, 8));
		int curDate = curYear * 365 + curMonth * 30 + curDay;
		int myDate = myYear * 365 + myMonth * 30 + myDay;
		int moreDays = curDate - myDate;
		int moreYears = moreDays / 365;
		if (moreYears * 365 > moreDays
				- moreYears / 4) {
			moreYears -= 1;
		}

		if (moreYears < 0)
			moreYears = 0;

		return moreYears;
	}
	
	private void showAlerDialog(String mesage){
		new AlertDialog.Builder(SetHeightActivity.this).setTitle("提示")
		.setMessage(mesage).setPositiveButton("确定", null).show();	
	}
	
	/**
	 * Builds a 32-hex-digit id from the hash codes of the telephony device id, the SIM serial and
	 * the Android ID. The "" + concatenation turns null into "null", so hashCode is never called
	 * on null, and the same inputs always give the same id.
	 */
	private String getMyUUID() {		
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
				Context.TELEPHONY_SERVICE);
	 
			String tmDevice, tmSerial, androidId;
			
			tmDevice = "" + tm.getDeviceId();
			
			tmSerial = "" + tm.getSimSerialNumber();
	 
			androidId = ""		              
					+ Secure.getString(getContentResolver(),
							Secure.ANDROID_ID);
	 
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String uniqueId = deviceUuid.toString().replace("-", "");
			Log.d("debug", "uuid=" + uniqueId);
			 
			return uniqueId;
	}
}
