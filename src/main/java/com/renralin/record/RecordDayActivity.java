/*
 * Shows one day's diet and sport records as a single list and lets the user add, change or delete
 * entries. The day arrives as a yyyyMMdd extra. Each onResume empties the list and runs a chain of
 * three encrypted requests: calorie analysis, then diet list, then sport list, each started from
 * the previous one's success handler. The chain appends meal header rows with their foods, then a
 * sport header with its sports. Tapping a row stores it in fm and opens either an add screen or a
 * popup whose buttons act on fm, while a single location fix is saved to shared preferences and
 * updates are then stopped.
 */
package com.renralin.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RecipeListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RecordDayActivity extends Activity implements AMapLocationListener{
	/**
	 * Location client; created in onCreate and set back to null by stopLocation, so a second stop
	 * does nothing.
	 */
	private  LocationManagerProxy aMapLocManager = null;
	/**
	 * Anonymous HTTP handlers and listeners use this field to reach the activity, since this
	 * inside them is the handler object.
	 */
	private Context context = this;
	/**
	 * Backing list shared with curAdapter; every row builder appends here and each refresh empties
	 * it in place rather than reassigning it.
	 */
	private List<FoodModel> mCommonFoodData = new ArrayList<FoodModel>();
	/**
	 * One dialog shared by the request chain: getDayFoodInfo creates it, the next two steps only
	 * change its text, and whichever step ends the chain or fails dismisses it.
	 */
	private ProgressDialog progressDialog;
	private RecipeListAdapter curAdapter;
	private  String  recordday;
	private List<FoodModel> mCommonFoodoneData = new ArrayList<FoodModel>();
	/**
	 * Intake totals for meal slices 1 to 4 with the unit appended, filled by getDayFoodInfo before
	 * the meal rows are built; calory_str05 holds the sport total shown on the sport header.
	 */
	private String calory_str01;
	private String calory_str02;
	private String calory_str03;
	private String calory_str04;
	private String calory_str05;
	//定位类
	private AMapLocation aMapLocation;
	/**
	 * Set from the latest fix, which is also written to shared preferences.
	 */
	private Double latitude; //纬度
	private Double longtitude;	//经度
	
	SelectRecordPopupWindow menuWindow;
	/**
	 * Row the user last tapped; the popup actions and the add and edit screens read their ids and
	 * amounts from it.
	 */
	private FoodModel fm=null;
	/**
	 * 0 when the popup was opened for a food row, 1 for a sport row; the delete button uses it to
	 * pick the request.
	 */
	private int checkfood=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_record_day);
		// Expected in yyyyMMdd form; the title shows the same day as yyyy-MM-dd, while requests
		// keep the raw value.
		recordday=getIntent().getStringExtra("curday");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		Date date;
		try {
		    date = sdf.parse(recordday);
		    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");  
		    TextView tv_top_center = (TextView) findViewById(R.id.tv_top_center);
		    tv_top_center.setText(sdf1.format(date));
		} catch (ParseException e1) {
		    e1.printStackTrace();
		} 
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		curAdapter = new RecipeListAdapter(this,mCommonFoodData);
		ListView listView_food=(ListView) findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// View types are 3 meal header, 4 food, 6 sport header and 7 sport; the popup
				// actions read from fm, so it must be set before any menu opens.
				fm=mCommonFoodData.get(position);
				switch(fm.getViewtype()){
				case 3:
					newRecord();
					break;
				case 4:
					popFoodmenu();
					break;
				case 6:
					newSport();
					break;
				case 7:
					popSportmenu();
					break;
				}
			}
			
		});
	
		if(aMapLocManager == null){
			aMapLocManager = LocationManagerProxy.getInstance(this);
		}
		// Provider "lbs" with a 5000 ms minimum interval and 10 m minimum distance; the first
		// non-null fix stops updates in onLocationChanged.
		aMapLocManager.requestLocationUpdates(
				"lbs", 5000,10,  this);
	}
	
	private void newRecord(){
		// Opens the add screen for the tapped header's slice on this day; FLAG_ACTIVITY_CLEAR_TOP
		// reuses an AddRecordActivity already in the task, finishing any activities above it.
		Intent intent = new Intent(this, AddRecordActivity.class);
		intent.putExtra("diet_slice", fm.getDiet_slice());
		intent.putExtra("diet_day", recordday);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void newSport(){
		Intent i = new Intent(this,AddSportActivity.class);
		// All-zero values mark a new sport entry, unlike modeifSport, which passes the tapped
		// row's values.
		i.putExtra("sportid", 0);
		i.putExtra("sportTypeId", 0);
		i.putExtra("sport_minute_num", 0);
		i.putExtra("walk_num", 0);
		i.putExtra("recordday", recordday);
		startActivity(i);
	}
	private void modeifSport(){
		Intent i = new Intent(this,AddSportActivity.class);
		i.putExtra("sportid", fm.getSport_id());
		i.putExtra("sportTypeId", fm.getSport_type_id());
		i.putExtra("sport_minute_num", fm.getSport_minute_num());
		i.putExtra("walk_num", fm.getWalk_num());
		i.putExtra("recordday", recordday);
		// There is no onActivityResult here; the edited entry shows because onResume reloads the
		// whole day when this activity returns.
		startActivityForResult(i, 0);
	}
	
	
	private void popFoodmenu() { 
		// Every popup button goes to itemsOnClick; checkfood is set right after showing, before
		// any button can be pressed.
		menuWindow = new SelectRecordPopupWindow(this, itemsOnClick,R.layout.alert_dialog_record);  
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		checkfood=0;
	}
	
	private void popSportmenu() { 
		menuWindow = new SelectRecordPopupWindow(this, itemsOnClick,R.layout.alert_dialog_sport);  
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		checkfood=1;
	}
	private void viewFoodDetail(){
		
	}
	private void changeFood(){
		Intent i = new Intent(this,ChangeFoodActivity.class);
		i.putExtra("food_id", fm.getFood_id());
		i.putExtra("food_fp", fm.getFood_fp());
		// Labels are built here in display form, e.g. weight_num "150" becomes "(150克)".
		i.putExtra("food_name", "当前食物:"+fm.getFood_name());
		i.putExtra("day", recordday);
		i.putExtra("weight_num", fm.getWeight_num());
		i.putExtra("food_weight", "("+fm.getWeight_num()+"克)");
		i.putExtra("recipe", 0);
		i.putExtra("slice", fm.getDiet_slice());
		startActivityForResult(i, 0);
	}
	private void changeWeight(){
		Intent i = new Intent(this,ChangeWeightActivity.class);
		i.putExtra("food_fp",fm.getFood_fp());
		i.putExtra("food_id", fm.getFood_id());
		i.putExtra("food_name", fm.getFood_name());
		// fat_sign and weight_num must be numeric strings, as a parse failure throws out of the
		// click handler; a zero weight is sent as "100" so the editor starts from 100.
		i.putExtra("fat_sign",Integer.parseInt(fm.getFat_sign()));
		if(Float.parseFloat(fm.getWeight_num()) ==0 ){
			i.putExtra("weight_num", "100");
		}else
			i.putExtra("weight_num", fm.getWeight_num());
		String unitstr="轻币";
		float coin=0;
		// coloryType is the caloric type copied onto each row when built: 1 sends the coin price
		// with unit 轻币, any other value the calorie price with 大卡, e.g. type 2 and unit_calory
		// "52" give coin 52.0 and 大卡.
		if(fm.getColoryType() ==1){
			 coin=Float.parseFloat(fm.getUnit_coin_float());
		}else{
			unitstr="大卡";
			coin=Float.parseFloat(fm.getUnit_calory());
		}
		i.putExtra("measure", fm.getMeasure());
		i.putExtra("measure_num", fm.getMeasure_num());
		i.putExtra("coin", coin);
		i.putExtra("unitstr", unitstr);
		i.putExtra("recordday", recordday);
		startActivityForResult(i, 0);
	}
	private void delfood(){
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在删除...");
		progressDialog.show();
		String realJsonValue = null;
		// Body holds user, slice, the row's diet id and the day; like every request here it is
		// AES-encrypted into a single data parameter.
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("diet_slice")
					.value(fm.getDiet_slice())
					.key("diet_id")
					.value(fm.getFood_id())
					.key("diet_day")
					.value(recordday)
					
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.delete("/diet/record?", liparam,
				new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
					if(progressDialog != null){
						progressDialog.dismiss();  
					}
					// The body is encrypted text; decryption or JSON failures land in the catch
					// and show a network error.
					String response = new String(responseBody);
					try{
						String responseString = AesUtil.decrypt(response);//解密
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						String status = jsonobj.getString("status");
						// On success the whole day is reloaded rather than removing the row
						// locally; any other status is ignored without a message.
						if (status.equals("success")) {
							getDayFoodInfo();
						}					
					}catch (Exception e){
						e.printStackTrace(); 
						QingbiCommon.showAlerDialog(context, "网络异常");
					}	 
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
					if(progressDialog != null){
						progressDialog.dismiss();  
					}
					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			});
	}
	
	private void editSport(){
		
	}
	private void delSport(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在删除运动...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			// Same request shape as delfood but keyed by sport_id and sport_day, sent to /sport.
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("sport_id")
					.value(fm.getSport_id())
					.key("sport_day")
					.value(recordday)
									
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.delete("/sport?", liparam,
				new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
			if(progressDialog != null){
				progressDialog.dismiss();  
			}
			String response = new String(responseBody);
			 
			try{
				String responseString = AesUtil.decrypt(response);//解密
				System.out.println("response="+response);
				System.out.println("responseString="+responseString);
				JSONObject jsonobj = new JSONObject(responseString);
				String status = jsonobj.getString("status");
				if (status.equals("success")) {
					getDayFoodInfo();
				}		
			}catch (Exception e){
				e.printStackTrace();
				QingbiCommon.showAlerDialog(context, "网络异常");
			}	
			
		}

		@Override
		public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
			if(progressDialog != null){
				progressDialog.dismiss();  
			}
			QingbiCommon.showAlerDialog(context, "网络连接失败");
			
		}
	});
	}
	
	//获取当天的食物信息
	private void getDayFoodInfo() {
		// Empties the shared list in place and notifies so stale rows vanish while the chain
		// reloads; called from onResume and after each successful delete.
		mCommonFoodData.removeAll(mCommonFoodData);
		curAdapter.notifyDataSetChanged();
		
		// Created afresh on each call, overwriting the field the later steps use.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取饮食记录...");
		progressDialog.show();
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("analyze_day")
					.value(recordday).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/analyze/calory?", 
				 liparam, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
					String response = new String(responseBody);
					try{
						String responseString = AesUtil.decrypt(response);//解密
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						String status = jsonobj.getString("status");
						if (status.equals("success")) {
							JSONObject obj = jsonobj.getJSONObject("data");
							//按单位类型分别取轻币或大卡
							int sport_coins,day_coin;//今天盈余
							String intake_coins; //4个餐次比如：128/93/0/0
							// Caloric type 2 reads the calorie fields; any other value reads the
							// coin fields.
							if(QingbiCommon.getCalorictype(context) ==2){
								sport_coins =obj.getInt("sport_calory"); 
								day_coin =obj.getInt("day_calory");
								intake_coins=obj.getString("intake_calories");
							}else{
								sport_coins =obj.getInt("sport_coin"); 
								day_coin =obj.getInt("day_coin");
								intake_coins=obj.getString("intake_coins");
							}
							 
							// Expects four slash-separated totals in slice order 1 to 4, e.g.
							// "128/93/0/0" gives calory_str01 as "128" plus the unit from
							// QingbiCommon.getUnit. Fewer than four parts, including trailing
							// empty ones that split drops, throw and land in the catch below.
							String[] intakecoinsArray = intake_coins.split("\\/");
							calory_str01=intakecoinsArray[0]+QingbiCommon.getUnit(context);
							calory_str02=intakecoinsArray[1]+QingbiCommon.getUnit(context);
							calory_str03=intakecoinsArray[2]+QingbiCommon.getUnit(context);
							calory_str04=intakecoinsArray[3]+QingbiCommon.getUnit(context);
							calory_str05 = sport_coins+QingbiCommon.getUnit(context);
							// The diet list is fetched only after the totals are set, because the
							// meal headers embed them.
							getFoodOneInfo();
						}else {
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							QingbiCommon.showAlerDialog(context, "获取失败");

							}		
					}catch (Exception e){
						e.printStackTrace();
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(context, "网络异常");
					}	
					
				}

				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
					if(progressDialog != null){
						progressDialog.dismiss();
					}

					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			});
	}
	
	private void getFoodOneInfo() {
		// Keeps the dialog from getDayFoodInfo open; it is dismissed in getSportList or on
		// failure.
		if(progressDialog != null){
			progressDialog.setMessage("正在获取饮食记录...");
		}
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("diet_day")
					.value(recordday).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/diet/list?", 
				 liparam, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
					String response = new String(responseBody);
					try{
						String responseString = AesUtil.decrypt(response);//解密
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						String status = jsonobj.getString("status");
						if (status.equals("success")) {
							JSONArray jsonArray = jsonobj.getJSONArray("data");
							anlayisInfo(jsonArray);
						
						}else {
							// A non-success status closes the dialog without an alert, and the
							// chain ends here.
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							

						}		
					}catch (Exception e){
						e.printStackTrace();
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(context, "网络异常");
					}	
					
				}

				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
					if(progressDialog != null){
						progressDialog.dismiss();
					}

					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			});
	}

	private void anlayisInfo(JSONArray jsonArray){
		 // Fixed order builds the sections top to bottom, slices 1 to 4, each header followed by
		 // its foods.
		 anlayisInfo2( jsonArray,1,calory_str01);
		 anlayisInfo2( jsonArray,2,calory_str02);
		 anlayisInfo2( jsonArray,3,calory_str03);
		 anlayisInfo2( jsonArray,4,calory_str04);	
		 curAdapter.notifyDataSetChanged();
		 // Sport rows are fetched only after the meal rows are in the list, so they land below
		 // them.
		 getSportList();
	}
	
	private void anlayisInfo2(JSONArray jsonArray,int index,String coloryunit){
		// Header row, type 3, for the slice; tapping it opens the add screen for that slice.
		FoodModel item2 = new FoodModel();
		item2.setViewtype(3);
		item2.setFood_name(getSliceStr(index));
		item2.setColoryinfo(coloryunit);
		item2.setDiet_slice(String.valueOf(index));
		mCommonFoodData.add(item2);
		// Scans the whole array once per slice, so each food lands under the header matching its
		// diet_slice and rows with a slice outside 1 to 4 never appear. A row missing any field
		// throws and is skipped alone, while its header stays.
		for (int i = 0; i < jsonArray.length(); i++) {
			//食物 分片
			try {
				JSONObject oj = jsonArray.getJSONObject(i);
		                int diet_slice = oj.getInt("diet_slice");
	                if(diet_slice==index){
						FoodModel item = new FoodModel();
						item.setViewtype(4);
						item.setFood_id(oj.getString("diet_id"));
						item.setMeasure_num(oj.getString("measure_num"));
						item.setWeight_num(oj.getString("weight_num"));
						item.setUnit_coin_float(oj.getString("unit_coin_float"));
						item.setUnit_coin(oj.getString("unit_coin"));
						item.setUnit_calory(oj.getString("unit_calory"));
						item.setUnit_type(oj.getString("unit_type"));
						item.setFood_name(oj.getString("food_name"));
						item.setFood_fp(oj.getString("food_fp"));
						item.setMeasure(oj.getString("measure"));
						item.setFat_sign(oj.getString("fat_sign"));
						item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));
						item.setDiet_slice(oj.getString("diet_slice"));
						item.setColoryType(QingbiCommon.getCalorictype(context));
						mCommonFoodData.add(item);
	                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public String getSliceStr(int sliceid) {
		String s;
		// Unknown ids fall back to the slice 1 label.
		switch (sliceid) {
		case 1:
			s = "早餐";
			break;
		case 2:
			s = "午餐";
			break;
		case 3:
			s = "晚餐";
			break;
		case 4:
			s = "加餐";
			break;
		default:
			s = "早餐";
			break;
		}
		return s;
	}
	private void getSportList() {
		if(progressDialog != null){
			progressDialog.setMessage("正在获取运动记录...");
		}
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(this))
					.key("sport_day")
					.value(recordday).endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/sport?", 
				 liparam, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
					// Last step of the chain, so the shared dialog closes here whatever the reply.
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					String response = new String(responseBody);
					try{
						String responseString = AesUtil.decrypt(response);//解密
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						String status = jsonobj.getString("status");
						if (status.equals("success")) {
							JSONArray jsonArray = jsonobj.getJSONArray("data");
							anlayisSportInfo(jsonArray);	
						}		
					}catch (Exception e){
						e.printStackTrace();
						QingbiCommon.showAlerDialog(context, "网络异常");
					}	
					
				}

				@Override
				public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
					if(progressDialog != null){
						progressDialog.dismiss();
					}

					QingbiCommon.showAlerDialog(context, "网络连接失败");
				}
			});
	}

	private void anlayisSportInfo(JSONArray jsonArray) {
		FoodModel item2 = new FoodModel();
		// Type 6 header showing the sport total from the analysis step; tapping it opens a blank
		// AddSportActivity.
		item2.setViewtype(6);
		item2.setFood_name("运动");
		item2.setColoryinfo("赚取:"+calory_str05);
		mCommonFoodData.add(item2);
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject oj = jsonArray.getJSONObject(i);
				FoodModel item = new FoodModel();
				// Type 7 rows carry only the sport fields; the food fields stay at FoodModel
				// defaults.
				item.setViewtype(7);
				item.setSport_id(oj.getInt("sport_id"));
				item.setSport_type_id(oj.getInt("sport_type_id"));
				item.setSport_minute_num(oj.getInt("sport_minute_num"));
				item.setWalk_num(oj.getInt("walk_num"));
				mCommonFoodData.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The meals were shown once parsed; this shows the sport rows. If the chain stops before
		// the meals, the list stays empty on screen.
		curAdapter.notifyDataSetChanged();
	}
	
	private void delFoodInfo(){
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("diet_slice").value(QingbiRestClient.getMyUserId(this))
					.key("diet_id").value(QingbiRestClient.getMyUserId(this))
					.key("diet_day").value(recordday)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);

		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/diet/record?", liparam,
				new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,	Header[] headers,byte[] responseBody) {
					String response = new String(responseBody);
					try{
						String responseString = AesUtil.decrypt(response);//解密
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						String status = jsonobj.getString("status");
						if (status.equals("success")) {
							JSONArray jsonArray = jsonobj.getJSONArray("data");
							anlayisSportInfo(jsonArray);					
						}				
					}catch (Exception e){
						e.printStackTrace();
					}	
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				}
			});
	}
	
	 
	/** 将数据加载到列表 */
	private void loadAlldate() {
		if(mCommonFoodoneData.size()>0){
			for (int i = 0; i < mCommonFoodoneData.size(); i++) {//追加
				mCommonFoodData.add(mCommonFoodoneData.get(i));
			}
		}

	}
	private void stopLocation() {
		// Removes this listener and releases the client; the null check lets onDestroy call this
		// again after a fix has already stopped updates.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Null fixes are ignored and updates keep running.
		if (aLocation != null) {
			aMapLocation = aLocation;
			latitude = aLocation.getLatitude();
			longtitude = aLocation.getLongitude();
			SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Stored as strings under "latitude" and "longtitude" in the private user_info
			// preferences.
			userInfo.edit().putString("latitude", String.valueOf(latitude)).commit();
			userInfo.edit().putString("longtitude", String.valueOf(longtitude)).commit();
			// One fix is enough; updates stop after the first non-null one.
			stopLocation();
		}
	}
	

	
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){ 
        @Override
        public void onClick(View v) { 
        	// The popup closes before any action runs.
        	menuWindow.dismiss();
            switch (v.getId()) { 
		    case R.id.btn_viewfood:		 
		    	// Opens the detail screen for the tapped food, passing fromnum 1.
		    	Intent i = new Intent(RecordDayActivity.this,FoodDetailsActivity.class);
				i.putExtra("food_fp", fm.getFood_fp());
				i.putExtra("title", fm.getFood_name());
				i.putExtra("fromnum", 1);
				startActivityForResult(i,0); 
		        break; 
            case R.id.btn_changefood : 
            	changeFood();
                break; 
            case R.id.btn_changeweight : 
            	changeWeight();
                break; 
            case R.id.btn_del : 
           	 // Both popups share the delete button, and checkfood tells which kind of row fm
           	 // holds.
           	 if(checkfood==0){
            		delfood();
            	}else{
            		delSport();
            	}
                break;
            case R.id.btn_editsport : 
            	modeifSport();
            break;    	
            default: 
                break; 
            } 
        }
    }; 
    @Override 
    protected void onResume() { 
        super.onResume(); 
        // Reloads every time the activity returns to the front, which is how changes made in the
        // add, change and edit screens show up.
        getDayFoodInfo();
		// Page timing label; onPause ends the same label, so each start is paired with an end.
		StatService.onPageStart(RecordDayActivity.this,"记录-列表页"); 
    } 
    
	@Override
	protected void onPause() { 
		super.onPause(); 
		StatService.onPageEnd(RecordDayActivity.this,"记录-列表页"); 
			
	} 
	
	// Updates requested in onCreate stop here if no fix has come by then.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
	
	
}
