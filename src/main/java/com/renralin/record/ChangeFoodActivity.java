/*
 * Shows foods similar to a given food and swaps a chosen one into the user's diet or recipe entry.
 * onCreate reads the current food's fingerprint, day, weight, slice, id and recipe flag from the
 * intent. It then binds RecipeListAdapter to mCommonFoodData and calls getChangeInfoNetDate at
 * once. That request fills the list with a header row (view type 5) for each result group, each
 * followed by its food rows (view type 2). Tapping a type-2 row calls changeFoodOneInfo, which
 * PUTs the replacement to the recipe or diet endpoint, depending on recipe, and finishes on
 * "success". Every request and reply goes through AesUtil and is carried in a "data" parameter.
 */
package com.renralin.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RecipeListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ChangeFoodActivity extends Activity {

	/**
	 * The list that backs curAdapter. Rows are added in place only in the success callback, so
	 * notifyDataSetChanged has to follow each change.
	 */
	private List<FoodModel> mCommonFoodData = new ArrayList<FoodModel>();
	/**
	 * Fingerprint of the food being replaced; it is sent to the similar-food query.
	 */
	private String foodfp ;
	private String curday;
	/**
	 * Weight of the current food; it is sent with the similar-food query.
	 */
	private String weightnum ;
	/**
	 * 1 selects the recipe endpoint and the recipe_* keys; any other value uses the diet endpoint
	 * and the diet_* keys.
	 */
	private int recipe = 0;
	/**
	 * Sent as recipe_slice or diet_slice.
	 */
	private String slice;
	/**
	 * Id of the entry being changed; sent as recipe_id or diet_id.
	 */
	private String foodid;
	private ProgressDialog progressDialog;
	private Context context = this;
	/**
	 * Empty-state view, shown when the query returns no rows at all.
	 */
	private RelativeLayout noinfo_rlayout;
	private RecipeListAdapter curAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_food);
		noinfo_rlayout = (RelativeLayout)this.findViewById(R.id.noinfo_rlayout);
		Intent intent = getIntent();
		foodfp = intent.getStringExtra("food_fp");
		curday = intent.getStringExtra("day");
		weightnum = intent.getStringExtra("weight_num");
		recipe = intent.getIntExtra("recipe", 0);
		slice = intent.getStringExtra("slice");
		foodid = intent.getStringExtra("food_id");
		TextView textv_foodname = (TextView)findViewById(R.id.textv_foodname);
		textv_foodname.setText(intent.getStringExtra("food_name"));
		TextView textv_foodcalory = (TextView)findViewById(R.id.textv_foodcalory);
		textv_foodcalory.setText(intent.getStringExtra("food_weight"));
		
		Button btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The adapter holds this same list instance, which is why new rows are appended to it
		// rather than set as a new list.
		curAdapter = new RecipeListAdapter(this, mCommonFoodData);
		ListView listView_food = (ListView)findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);
		
		listView_food.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes mCommonFoodData directly. Only view type 2 rows are
				// foods, so taps on group headers do nothing.
				FoodModel fm = mCommonFoodData.get(arg2);
				if (fm.getViewtype() == 2){
					changeFoodOneInfo(fm);
				}				
			}
			
    	
		});
		
		// The list is loaded once per creation and nothing clears it, so a second call would
		// append duplicate rows.
		getChangeInfoNetDate();
	}
	
	/**
	 * Sends app_key, user_id, platform_type 1, food_fp and weight_num, encrypted as "data",
	 * through QingbiRestClient.getold. It then turns the grouped reply into header and food rows.
	 */
	private void getChangeInfoNetDate(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取...");
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("app_key").value(QingbiRestClient.appkey()).key("user_id")
					.value(QingbiRestClient.getMyUserId(this)).key("platform_type").value(1).key("food_fp").value(foodfp).key("weight_num").value(weightnum)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam =null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		QingbiRestClient.getold("/recommend/similar?", liparam,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}	
				String response = new String(responseBody);
				
				
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					
					JSONObject jsonobj = new JSONObject(responseString);
					// This endpoint reports success as "ok", while the change request below checks
					// for "success". Any other status leaves the list empty and shows no alert.
					if(jsonobj.getString("status").equals("ok")){
						JSONObject jsonObject = jsonobj.getJSONObject("result");
						String key;
						
						// Each key of result names a group. For example, {"A":[x,y]} adds three
						// rows: a header whose text is built around "A", then x, then y.
						for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext();) { //遍历JSONObject
					
							key = keyIter.next();
							FoodModel item2 = new FoodModel();
							item2.setViewtype(5);
							item2.setFood_name("与"+key+"相关");
							mCommonFoodData.add(item2);
							
							JSONArray jsonArray = jsonObject.getJSONArray(key);
							for(int i =0;i < jsonArray.length();i++){
								// Every field is read with getString. A missing field throws, and
								// the catch below shows a network alert.
								JSONObject oj = jsonArray.getJSONObject(i);
								FoodModel item = new FoodModel();
								item.setViewtype(2);
								item.setMeasure_num(oj.getString("measure_num"));
								item.setWeight_num(oj.getString("weight_num"));
								item.setUnit_coin(oj.getString("unit_coin"));
								item.setUnit_calory(oj.getString("unit_calory"));
								item.setUnit_type(oj.getString("unit_type"));
								item.setFood_name(oj.getString("food_name"));
								item.setFood_fp(oj.getString("food_fp"));
								item.setMeasure(oj.getString("measure"));
								item.setFat_sign(oj.getString("fat_sign"));
								item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));						
								item.setUnit_coin_float(oj.getString("unit_coin_float"));
								// The calorie display type is taken from QingbiCommon for each
								// row, so all rows share the current setting.
								item.setColoryType(QingbiCommon.getCalorictype(context));
								mCommonFoodData.add(item);
							}
						}
											
						// The empty state appears only when no row was added. A group with an
						// empty array still adds its header, so the empty view stays hidden.
						if (mCommonFoodData.size() < 1){
							noinfo_rlayout.setVisibility(View.VISIBLE);
						}
						curAdapter.notifyDataSetChanged();
					}
										
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}				
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
	
	/**
	 * Both branches send the same food fields from the chosen row. They differ only in the id key
	 * (recipe_id or diet_id) and in the slice and day key names; longitude and latitude are always
	 * fixed at "0.000".
	 */
	private void changeFoodOneInfo(FoodModel foodm){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求...");
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			if (recipe == 1){
				realJsonValue = new JSONStringer().object().key("user_id")
						.value(QingbiRestClient.getMyUserId(this)).key("recipe_id")
						.value(foodid).key("pagoda_cate_id").value(foodm.getPagoda_cate_id()).key("food_fp")
						.value(foodm.getFood_fp()).key("food_name")
						.value(foodm.getFood_name()).key("measure_num")
						.value(foodm.getMeasure_num()).key("measure")
						.value(foodm.getMeasure()).key("weight_num")
						.value(foodm.getWeight_num())
						.key("unit_type").value(foodm.getUnit_type())
						.key("unit_coin").value(foodm.getUnit_coin())
						.key("unit_calory")
						.value(foodm.getUnit_calory())
						.key("fat_sign")
						.value(foodm.getFat_sign())
						.key("recipe_slice")
						.value(slice)
						.key("recipe_day")
						.value(curday)
						.key("longitude").value("0.000")
						.key("latitude").value("0.000")
						
						.endObject().toString();
			}else{
				realJsonValue = new JSONStringer().object().key("user_id")
						.value(QingbiRestClient.getMyUserId(this)).key("diet_id")
						.value(foodid).key("pagoda_cate_id").value(foodm.getPagoda_cate_id()).key("food_fp")
						.value(foodm.getFood_fp()).key("food_name")
						.value(foodm.getFood_name()).key("measure_num")
						.value(foodm.getMeasure_num()).key("measure")
						.value(foodm.getMeasure()).key("weight_num")
						.value(foodm.getWeight_num())
						.key("unit_type").value(foodm.getUnit_type())
						.key("unit_coin").value(foodm.getUnit_coin())
						.key("unit_calory")
						.value(foodm.getUnit_calory())
						.key("fat_sign")
						.value(foodm.getFat_sign())
						.key("diet_slice")
						.value(slice)
						.key("diet_day")
						.value(curday)
						.key("longitude").value("0.000")
						.key("latitude").value("0.000")
						
						.endObject().toString();
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam =null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The diet endpoint is the default, and recipe == 1 switches to the recipe endpoint. Both
		// are sent as a PUT.
		String apiurl = "/diet/change_food?";
		if (recipe == 1){
			apiurl = "/recipe/change_food";
		}	
		QingbiRestClient.put(apiurl, liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}	
				String response = new String(responseBody);
				
				
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// On "success" the activity finishes. Any other status shows a fixed
					// change-failed alert rather than the server's message.
					if(jsonobj.getString("status").equals("success")){
						finish();
					}else{
						QingbiCommon.showAlerDialog(context,"更换失败");
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					QingbiCommon.showAlerDialog(context,"网络异常");
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure dismisses the dialog and leaves the list open so that
				// another row can be tried.
				if (progressDialog != null){
					progressDialog.dismiss();
				}				
				QingbiCommon.showAlerDialog(context,"网络连接失败");
			}
		});
	}
}
