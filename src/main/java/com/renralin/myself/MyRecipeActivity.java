/*
 * Shows today's reference recipe grouped by meal slice and lets the user copy it into their
 * records. Each onResume posts message 0 to the handler, which calls getRecipeInfoNetDate. That
 * call clears the list, sends an encrypted user id and day to the list endpoint, decrypts the
 * reply and passes its array to loadRecipeInfo, which appends a header row per slice and then that
 * slice's food rows. Tapping a food row opens ChangeFoodActivity. The top-right button confirms,
 * then sends the same payload to the to_diet endpoint; on success it hides itself and stores a
 * flag that onResume checks to keep it hidden.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RecipeListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodModel;
import com.renralin.record.ChangeFoodActivity;
import com.renralin.utils.AesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyRecipeActivity extends Activity {

	private Context context = this;
	/**
	 * Formatted once in onCreate as eight digits, year then month then day, and kept for the
	 * activity's life. It is sent as recipe_day and passed to ChangeFoodActivity as "day".
	 */
	private String recordday;
	
	private RelativeLayout rlayout_noinfo;
	
	private Button btn_top_right;

	private ProgressDialog progressDialog;

	/**
	 * Backs the adapter and mixes header rows (viewtype 1) with food rows (viewtype 2). The
	 * adapter holds this same list, so every change must be followed by notifyDataSetChanged.
	 */
	private List<FoodModel> mCommonFoodData = new ArrayList<FoodModel>();
	private RecipeListAdapter curAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_recipe);
        
        rlayout_noinfo = (RelativeLayout)findViewById(R.id.rlayout_noinfo);
        
        SimpleDateFormat sdf   =   new   SimpleDateFormat("yyyyMMdd");     
        this.recordday   =     sdf.format(new Date());
        
        ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isadd();
			}
		});
		
		curAdapter = new RecipeListAdapter(this, mCommonFoodData);
		ListView listView_food = (ListView) this.findViewById(R.id.listview_food);
		listView_food.setAdapter(curAdapter);
		
		listView_food.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position in mCommonFoodData. Only food rows react; header
				// rows do nothing.
				FoodModel fm = mCommonFoodData.get(arg2);
				if (fm.getViewtype() == 2) {
					Intent i = new Intent( MyRecipeActivity.this,ChangeFoodActivity.class);
					i.putExtra("food_id", fm.getFood_id());
					i.putExtra("food_fp", fm.getFood_fp());
					i.putExtra("food_name", "当前食物:"+ fm.getFood_name());
					i.putExtra("day", recordday);
					i.putExtra("weight_num", fm.getWeight_num());
					// The weight is passed twice: raw in weight_num, and formatted for display,
					// e.g. "150" becomes "(150克)".
					i.putExtra("food_weight", "(" + fm.getWeight_num() + "克)");
					i.putExtra("recipe", 1);
					i.putExtra("slice", fm.getRecipe_slice());
					// When this activity resumes after the change screen, onResume fetches the
					// recipe again, so the list shows the new state.
					startActivityForResult(i,0); // 开始换餐
				}
			}
		});
    }
    
 // 获取参考食谱的数据
 	private void getRecipeInfoNetDate() {
 		// The list is emptied and the adapter notified before the request, so old rows never show
 		// while the reply is pending.
 		mCommonFoodData.removeAll(mCommonFoodData);
 		curAdapter.notifyDataSetChanged();

 		// ProgressDialog.show already displays the dialog. Touches outside it won't cancel it, so
 		// it stays until a callback dismisses it.
 		progressDialog = ProgressDialog.show(this, "", "正在获取...");
 		progressDialog.setMessage("正在获取...");
 		progressDialog.setCanceledOnTouchOutside(false);
 		progressDialog.show();
 		
 		// The payload has the form {"user_id":…,"recipe_day":"yyyyMMdd"}. It is AES-encrypted
 		// through AesUtil and sent as the single "data" parameter. If building it fails,
 		// realJsonValue stays null.
 		String realJsonValue = null;
 		try {
 			realJsonValue = new JSONStringer()
 					.object()
 					.key("user_id").value(QingbiRestClient.getMyUserId(this))
 					.key("recipe_day").value(this.recordday)
 					.endObject().toString();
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

 		QingbiRestClient.get("/recipe/list?", liparam,
 				new AsyncHttpResponseHandler() {
 					@Override
 					public void onSuccess(int statusCode, Header[] headers,
 							byte[] responseBody) {
 						if (progressDialog != null) {
 							progressDialog.dismiss();
 						}

 						String response = new String(responseBody);

 						try {
 							// The body is encrypted text and is decrypted before parsing. A
 							// failure in decrypting, parsing or loading falls to the catch, which
 							// shows the "网络异常" alert.
 							String responseString = AesUtil.decrypt(response);
 							System.out.println("response=" + response);
 							System.out.println("responseString=" + responseString);

 							JSONObject jsonobj = new JSONObject(responseString);

 							// The rows are loaded only when "status" is "success"; otherwise the
 							// server's "message" is shown.
 							if (jsonobj.getString("status").equals("success")) {
 								JSONArray jsonArray = jsonobj.getJSONArray("data");
 								loadRecipeInfo(jsonArray);
 								curAdapter.notifyDataSetChanged();
 							}
 							else {
 								QingbiCommon
 										.showAlerDialog(context, jsonobj.getString("message"));
 							}
 						} catch (Exception e) {
 							e.printStackTrace();
 							QingbiCommon.showAlerDialog(context, "网络异常");
 						}
 						
 						// This runs after success, server error and exception alike, so an empty
 						// result always shows the no-info placeholder.
 						if(mCommonFoodData.size() ==0){
							rlayout_noinfo.setVisibility(View.VISIBLE);
						}
						else{
							rlayout_noinfo.setVisibility(View.GONE);
						}
 					}

 					@Override
 					public void onFailure(int statusCode, Header[] headers,
 							byte[] responseBody, Throwable error) {
 						if (progressDialog != null) {
 							progressDialog.dismiss();
 						}
 						QingbiCommon.showAlerDialog(context, "网络连接失败");
 						
 						// The list was cleared before the request, so a failed request leaves it
 						// empty and the placeholder shows.
 						if(mCommonFoodData.size() ==0){
 							rlayout_noinfo.setVisibility(View.VISIBLE);
 						}
 						else{
 							rlayout_noinfo.setVisibility(View.GONE);
 						}
 					}
 				});
     }
 	
	/** 是否加入参考食谱数据 */
	private void isadd() {
		// Asks for confirmation first; only the positive button sends the request, and cancel does
		// nothing.
		new AlertDialog.Builder(this)
				.setTitle("您确定要把食谱的所有数据加入到记录中吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								addRecipeInfoNetDate();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				}).show();
	}
	
	/**
	 * Sends the same user id and day payload as the list fetch, but to /recipe/to_diet. It changes
	 * no rows in the list.
	 */
	private void addRecipeInfoNetDate() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取...");
		progressDialog.show();
		
		String realJsonValue = null;
		try {
			realJsonValue = new JSONStringer()
					.object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("recipe_day").value(this.recordday)
					.endObject().toString();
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

		QingbiRestClient.get("/recipe/to_diet?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						String response = new String(responseBody);

						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString=" + responseString);

							JSONObject jsonobj = new JSONObject(responseString);

							if (jsonobj.getString("status").equals("success")) {
								// The button is hidden and saveAddRecipeToday is recorded;
								// onResume hides the button whenever getisSaveRecipe returns 1.
								btn_top_right.setVisibility(View.GONE);
								QingbiCommon.saveAddRecipeToday(context);
								QingbiCommon.showAlerDialog(context, "加入记录成功");
							}
							else {
								QingbiCommon
										.showAlerDialog(context, jsonobj.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							QingbiCommon.showAlerDialog(context, "网络异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						QingbiCommon.showAlerDialog(context, "网络连接失败");
					}
				});
    }
	
	/**
	 * Works in two passes. First it sums each slice's value: round(weight_num / 100 × unit), where
	 * unit is unit_coin_float when the caloric type is 1 and unit_calory otherwise. For example,
	 * weight 150 with unit_calory 80 gives round(1.5 × 80) = 120. An element missing a key is
	 * skipped by the catch, and slices outside 1 to 4 are not summed.
	 */
	private void loadRecipeInfo(JSONArray jsonArray) {
		int slice01 = 0;
		int slice02 = 0;
		int slice03 = 0;
		int slice04 = 0;
		
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject oj = jsonArray.getJSONObject(i);
				
				float coin = 0f;
				if (QingbiCommon.getCalorictype(this) == 1) { // 轻币
					coin = Float.valueOf(oj.getString("unit_coin_float"));
				} else {
					coin = Integer.valueOf(oj.getString("unit_calory"));
				}
				
				String weight_num = oj.getString("weight_num");
				int recipe_slice = Integer.valueOf(oj.getString("recipe_slice"));
				
				int newcoin = Math.round( Float.parseFloat(weight_num)/100f * coin);
				
				if(recipe_slice ==1){
					slice01 += newcoin;
				}
				else if(recipe_slice ==2){
					slice02 += newcoin;
				}
				else if(recipe_slice ==3){
					slice03 += newcoin;
				}
				else if(recipe_slice ==4){
					slice04 += newcoin;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Slices are emitted in the fixed order 1, 2, 3, 4, whatever the array order. A slice
		// whose total is 0 gets neither a header nor food rows.
		if(slice01 !=0){
			loadRecipeInfo2(jsonArray,1,slice01);
		}
		
		if(slice02 !=0){
			loadRecipeInfo2(jsonArray,2,slice02);
		}

		if(slice03 !=0){
			loadRecipeInfo2(jsonArray,3,slice03);
		}

		if(slice04 !=0){
			loadRecipeInfo2(jsonArray,4,slice04);
		}
	}
	
	/**
	 * Appends a header row holding the slice name and the total passed in, with the "轻币" or "大卡"
	 * suffix chosen by the same caloric type. It then scans the whole array again and appends each
	 * element whose recipe_slice equals sliceid.
	 */
	private void loadRecipeInfo2(JSONArray jsonArray,int sliceid ,int coin) {
		FoodModel item2 = new FoodModel();
		item2.setViewtype(1);
		item2.setFood_name(QingbiCommon.getRecipeSlice(sliceid));
		
		if (QingbiCommon.getCalorictype(this) == 1) { // 轻币
			item2.setUnit_coin(String.valueOf(coin) + "轻币");
		}
		else{
			item2.setUnit_coin(String.valueOf(coin) + "大卡");
		}
		
		this.mCommonFoodData.add(item2);

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject oj = jsonArray.getJSONObject(i);
				if(oj.getInt("recipe_slice") !=sliceid){
					continue;
				}
				
				FoodModel item = new FoodModel();
				item.setViewtype(2);
				
				item.setMeasure_num(oj.getString("measure_num"));
				item.setWeight_num(oj.getString("weight_num"));
				item.setRecipe_slice(oj.getString("recipe_slice"));
				item.setUnit_coin(oj.getString("unit_coin"));
				item.setUnit_coin_float(oj.getString("unit_coin_float"));
				item.setUnit_calory(oj.getString("unit_calory"));
				item.setUnit_type(oj.getString("unit_type"));
				item.setFood_name(oj.getString("food_name"));
				item.setFood_fp(oj.getString("food_fp"));
				item.setMeasure(oj.getString("measure"));
				item.setFat_sign(oj.getString("fat_sign"));
				item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));
				item.setColoryType(QingbiCommon.getCalorictype(context));
				// The food id comes from recipe_id, and ChangeFoodActivity receives it as
				// "food_id".
				item.setFood_id(oj.getString("recipe_id"));
				
				this.mCommonFoodData.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The fetch goes through the handler's queue, so it runs after onResume returns and
		// repeats on every resume, including the return from ChangeFoodActivity.
		handler.sendEmptyMessage(0);
		
		if(QingbiCommon.getisSaveRecipe(context) ==1){
			btn_top_right.setVisibility(View.GONE);
		}
		
		StatService.onPageStart(this, "我的-参考食谱页");
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "我的-参考食谱页");    
    }

	/**
	 * The handler is created during construction on the main thread, so its messages run on that
	 * thread. Only what == 0 triggers the fetch; other values are ignored.
	 */
	protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                	getRecipeInfoNetDate();
                    break;
                default:
                    break;
            }
        }
    };
}
