/*
 * Fetches the current user's food records from the server and lists them, opening a detail screen
 * when a row is tapped. onCreate attaches an adapter to mCommonFoodData and then calls
 * getFoodOneInfo, which sends an encrypted request holding the user id. The response handler
 * decrypts the reply, turns each entry into a FoodModel, appends it to that same list and asks the
 * adapter to redraw. progressDialog is shared by the request callbacks and onDestroy, so whichever
 * runs first dismisses it.
 */
package com.renralin.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RecipeListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyGaoCaloryActivity extends Activity {

	/**
	 * Holds the activity itself so the anonymous handlers below can pass it to QingbiCommon
	 * helpers.
	 */
	private Context context=this;

	private RecipeListAdapter curAdapter = null;



	private ListView listView_food = null;
	/**
	 * The adapter holds this same list object, and rows are added only in the response handler.
	 * The list starts empty and is never cleared, so each further call to getFoodOneInfo would
	 * append its rows after the existing ones.
	 */
	private List<FoodModel> mCommonFoodData = new ArrayList<FoodModel>();
	private ProgressDialog progressDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_gao_calory);

		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		// notifyDataSetChanged in the callback refreshes the screen only because the adapter was
		// built over mCommonFoodData itself.
		curAdapter = new RecipeListAdapter(this, mCommonFoodData);
		listView_food = (ListView) this.findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{
				// position is used directly as an index into mCommonFoodData.
				FoodModel cf = mCommonFoodData.get(position);
				Intent i = new Intent(MyGaoCaloryActivity.this,
						FoodDetailsActivity.class);
				i.putExtra("food_fp", cf.getFood_fp());
				i.putExtra("title", cf.getFood_name());
				i.putExtra("fromnum",1);
				startActivityForResult(i, 0);
			}
		});
		// The load starts only after the adapter is attached, so the callback always has a list
		// view to refresh.
		getFoodOneInfo();
	}
	

	
	/**
	 * Sends {"user_id": id} as JSON, encrypted with AesUtil, as the single "data" parameter of a
	 * GET. The reply is expected to be an encrypted JSON object holding "status" and, on
	 * "success", a "data" array.
	 */
	private void getFoodOneInfo() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取饮食记录...");
		progressDialog.show();
		// If building the JSON fails, null is passed on to encrypt. If encrypt throws, liparam
		// stays null and the request is still sent.
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer().object().key("user_id")
					.value(QingbiRestClient.getMyUserId(this)).endObject()
					.toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/analyze/trouble?", liparam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (isDestroyed())
							return;
						if (progressDialog != null)
							progressDialog.dismiss();
						// The body is turned into text with the platform default charset before it
						// is decrypted.
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);

							JSONObject jsonobj = new JSONObject(responseString);
							String recode = jsonobj.getString("status");
							// Any other status leaves the list unchanged and shows no message.
							if (recode.equals("success")) {

								JSONArray jsonArray = jsonobj
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray
											.getJSONObject(i);

									FoodModel item = new FoodModel();
									item.setViewtype(9);
									// 币币数（unit_coin）
									item.setUnit_coin(oj.getString("unit_coin"));
									// 能量（unit_calory）
									item.setUnit_calory(oj
											.getString("unit_calory"));
									// 餐的类别（unit_type）
									item.setUnit_type(oj.getString("unit_type"));
									// food_name（名称）

									item.setFood_name(oj
											.getString("food_name"));
									// getString throws if an item lacks any of these keys. That
									// stops the loop: rows added so far stay in the list and
									// are shown, and the network alert is shown.
									item.setFood_fp(oj
											.getString("food_fp"));
									item.setFat_sign(oj
											.getString("fat_sign"));
									item.setWeight_num(oj
											.getString("weight_num"));
									item.setFood_date(oj.getString("diet_day"));
									// Every row from one load gets the same value from
									// QingbiCommon.getCalorictype(context).
									item.setColoryType(QingbiCommon.getCalorictype(context));		
									mCommonFoodData.add(item);
								}

								curAdapter.notifyDataSetChanged();
							} else {
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						} catch (Exception e) {
							// The catch also covers a failed decrypt, a reply that is not JSON,
							// and a missing "status" or "data" key.
							e.printStackTrace();
							if (progressDialog != null)
								progressDialog.dismiss();
							curAdapter.notifyDataSetChanged();
							QingbiCommon.showAlerDialog(context, "网络异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (isDestroyed())
							return;
						if (progressDialog != null)
							progressDialog.dismiss();
						
						// loopj calls onFailure for a non-2xx status as well as for connection
						// errors.
						QingbiCommon.showAlerDialog(context, "网络连接失败");			
					}
				});
	}	

	/** A reply that lands after the screen has gone (left or turned) shows nothing. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the screen goes before the reply arrives, the dialog is dismissed here, so its window
		// does not outlive the activity.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

}
