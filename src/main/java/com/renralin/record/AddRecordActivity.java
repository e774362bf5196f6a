/*
 * Lets the user pick a food to record for the meal slice and day passed in the launching intent.
 * On creation it fills the list with the user's liked foods from "/analyze/like". Submitting a
 * query from the search field sends it to "/query/food" and replaces the list with the results.
 * Both requests send one "data" parameter holding AES-encrypted JSON and decrypt the reply before
 * parsing it. `mCommonFoodData` backs `curAdapter`, so each change to it is followed by
 * `notifyDataSetChanged`. Tapping a row opens `ChangeWeightActivity` with that food's fields, and
 * a cancelled result from it also closes this screen.
 */
package com.renralin.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.RecipeListAdapter;
import com.renralin.common.QingbiCommon;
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

public class AddRecordActivity extends Activity {
	
	
	/**
	 * Backing list shared by the adapter, both network callbacks and the row-click handler, which
	 * reads the tapped row by position.
	 */
	private List<FoodModel> mCommonFoodData = new ArrayList<FoodModel>();
	private LinearLayout layout_nonet;
	private RelativeLayout rlayout_noinfo;
	private RecipeListAdapter curAdapter;
	/**
	 * Copied unchanged from the launching intent into the intent for the weight screen in
	 * `addpostFood`.
	 */
	private String diet_slice,diet_day;
	private Drawable mIconSearchClear;
	private EditText edit_text_search;
	/**
	 * The food chosen by the last row tap, which `addpostFood` reads.
	 */
	private FoodModel fm = null;
	private Context context = this;
	/**
	 * Created in `loadfoodInfo`. The callbacks of either request dismiss it, so a search answered
	 * first also closes the loading dialog.
	 */
	private ProgressDialog progressDialog;
	/** Set by the first search; the liked foods answering later then stay out of its results. */
	private boolean searched = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_add_record);
		
		Intent intent = getIntent();
		diet_slice = intent.getStringExtra("diet_slice");
		diet_day = intent.getStringExtra("diet_day");
		
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				AddRecordActivity.this.finish();
			}
		});
		
		mIconSearchClear = getResources().getDrawable(
				R.drawable.txt_search_clear);
		edit_text_search = (EditText) findViewById(R.id.edit_text_search);
		edit_text_search.addTextChangedListener(tbxSearch_TextChanged);
		edit_text_search.setOnTouchListener(txtSearch_OnTouch);
		edit_text_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressWarnings("deprecation")
			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // `IME_NULL` is matched too, so an Enter key, and not only the keyboard's search
                // action, starts a search. The keyboard is hidden before the request is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                	((InputMethodManager)edit_text_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(AddRecordActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchInfo();
                    return true;
                }
                return false;
            }
        });

		rlayout_noinfo = (RelativeLayout) this.findViewById(R.id.rlayout_noinfo);
		
		curAdapter = new RecipeListAdapter(this,mCommonFoodData);
		ListView listView_food = (ListView) this.findViewById(R.id.listview_history);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// `arg2` is the tapped row's position, which indexes `mCommonFoodData` because the
				// adapter was built over that list.
				fm = mCommonFoodData.get(arg2);
				addpostFood();
			}
		});
		
			
		// Starts the liked-foods request last, after the adapter and views it fills are in place.
		loadfoodInfo();
				
	}
	
	
	
	
	
	/**
	 * Clears the list at once, then requests foods matching the field's current text. The request
	 * body holds the app key, platform type "2", the device UUID and the query.
	 */
	private void searchInfo() {
		// Set before the request is sent, so a liked-foods reply that arrives later sees it and
		// adds nothing.
		searched = true;
		// Removing the list from itself empties it, and the adapter is told at once so stale rows
		// vanish before the reply arrives.
		mCommonFoodData.removeAll(mCommonFoodData);
		curAdapter.notifyDataSetChanged();
		
		String realJsonValue = null;
        try {
        	realJsonValue = 
        		new JSONStringer()
        			.object()
        			.key("app_key").value(QingbiRestClient
					.appkey())
					.key("platform_type").value("2")
					.key("uuid").value(QingbiRestClient.getMyUUID(this))
        			.key("query").value(edit_text_search.getText().toString())
        			.endObject()
        			.toString();
        } catch (JSONException e1) {
			e1.printStackTrace();
		}
        System.out.println("realJsonValue="+realJsonValue);
        
        RequestParams liparam = null;
        
     	// If encryption throws, `liparam` stays null and the request is still sent with it.
     	try {
    			liparam = new RequestParams("data",
    					AesUtil.encrypt(realJsonValue));		
    			System.out.println("data="+liparam.toString());
    	} catch (Exception e1) {
    			e1.printStackTrace();
    	}
     	
        QingbiRestClient.getold("/query/food?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(progressDialog!=null){
	        				progressDialog.dismiss();
	        			}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response="+response);
							System.out.println("responseString="+responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							// The search endpoint signals success with "ok", while the liked-foods
							// endpoint uses "success". Any other status leaves the list empty.
							if (jsonobj.getString("status").equals("ok")) {
								JSONArray jsonArray = jsonobj.getJSONArray("result");
								// Each result becomes a row of view type 8. A missing key makes
								// `getString` throw, which ends the loop and keeps only the rows
								// already added.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									FoodModel item = new FoodModel();
									item.setViewtype(8);
									item.setUnit_coin_float(oj.getString("unit_coin_float"));
									item.setUnit_coin(oj.getString("unit_coin"));
									item.setUnit_calory(oj.getString("unit_calory"));
									item.setUnit_type(oj.getString("unit_type"));
									item.setFood_name(oj.getString("food_name"));
									item.setFood_fp(oj.getString("food_fp"));	
									item.setFat_sign(oj.getString("fat_sign"));
									item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));
									
									// The calorie display type comes from the shared setting, not
									// from the response. `addpostFood` reads it to choose between
									// coins and kilocalories.
									item.setColoryType(QingbiCommon.getCalorictype(context));		
									mCommonFoodData.add(item);
								}
								curAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
						
						// Runs even after a parse failure. An empty list shows the "not found"
						// panel quoting the query, and any result hides it.
						if (mCommonFoodData.size() > 0){
							rlayout_noinfo.setVisibility(View.GONE);
						} else {
							rlayout_noinfo.setVisibility(View.VISIBLE);
							TextView textview_noinfo = (TextView)findViewById(R.id.textview_noinfo);
							textview_noinfo.setText("抱歉，没有搜到“" + edit_text_search.getText().toString() + "”");
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
						
						if(progressDialog!=null){
	        					progressDialog.dismiss();
	        			}
						
					}
				});
	}
	
	private void goSearchDB(String responseString) throws JSONException {
		new JSONObject(responseString).getString("status").equals("ok");
	}
	
	
	
	
	private void loadfoodInfo() {
		
		//显示进度框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求网络...");
		progressDialog.show();
		
		String realJsonValue = null;
        try {
        	// Asks for the first page of up to 100 of this user's liked foods, sorted ascending by
        	// "food_name_fspell".
        	realJsonValue = 
        		new JSONStringer()
        			.object()
        			.key("user_id").value(QingbiRestClient.getMyUserId(this))
        			.key("page_no").value(1L)
        			.key("page_size").value(100L)
					.key("order").value("asc")
					.key("sort").value("food_name_fspell")
        			.endObject()
        			.toString();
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
		QingbiRestClient.get("/analyze/like?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(progressDialog!=null){
	        				progressDialog.dismiss();
	        			}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response="+response);
							System.out.println("responseString="+responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							// Skips the reply once a search has run, so liked foods never mix into
							// search results. Unlike a search, this path never shows or hides the
							// "not found" panel.
							if (jsonobj.getString("status").equals("success") && !searched) {
								JSONArray jsonArray = jsonobj.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									FoodModel item = new FoodModel();
									item.setViewtype(8);
									item.setUnit_coin_float(oj.getString("unit_coin_float"));
									item.setUnit_coin(oj.getString("unit_coin"));
									item.setUnit_calory(oj.getString("unit_calory"));
									item.setUnit_type(oj.getString("unit_type"));
									item.setFood_name(oj.getString("food_name"));
									item.setFood_fp(oj.getString("food_fp"));	
									item.setFat_sign(oj.getString("fat_sign"));
									item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));
									
									item.setColoryType(QingbiCommon.getCalorictype(context));		
									mCommonFoodData.add(item);
								}
								curAdapter.notifyDataSetChanged();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
						
						if(progressDialog!=null){
	        					progressDialog.dismiss();
	        			}
						
					}
				});
	}
	
	/**
	 * Sends everything the weight screen needs under request code 1, with defaults of 100 g.
	 */
	private void addpostFood() {
		System.out.println("diet_slice======"+diet_slice+"===diet_day======"+diet_day);
		Intent i = new Intent(this,ChangeWeightActivity.class);
		
		i.putExtra("food_fp", fm.getFood_fp());	
		i.putExtra("food_id", fm.getFood_id());	
		i.putExtra("pagoda_cate_id", fm.getPagoda_cate_id());	
		i.putExtra("food_name", fm.getFood_name());
		i.putExtra("diet_slice", diet_slice);
		i.putExtra("diet_day", diet_day);	
		
		
		i.putExtra("unit_coin_float", fm.getUnit_coin_float());
		i.putExtra("unit_coin", fm.getUnit_coin());
		i.putExtra("unit_calory", fm.getUnit_calory());

		i.putExtra("unit_type", fm.getUnit_type());

		// `fat_sign` is passed as an int, so a non-numeric value throws `NumberFormatException`
		// here.
		i.putExtra("fat_sign", Integer.parseInt(fm.getFat_sign()));
		i.putExtra("weight_num", "100");

		float coin;
		String unitstr;
		// A type of 1 sends the per-unit coin value with its unit label, and any other type sends
		// the calorie value. For example, type 1 with `unit_coin_float` "1.5" sends coin 1.5f.
		if (fm.getColoryType() == 1) {
			coin = Float.parseFloat(fm.getUnit_coin_float());
			unitstr = "轻币";
		} else {
			coin = Float.parseFloat(fm.getUnit_calory());
			unitstr = "大卡";
		}
		
		i.putExtra("measure", "g");
		i.putExtra("measure_num", "100");
		i.putExtra("coin", coin);
		i.putExtra("unitstr", unitstr);
		startActivityForResult(i,1);
	}
	
	@Override
	protected void onActivityResult(
			final int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode="+requestCode);
		System.out.println("resultCode="+resultCode);
		// Only a cancelled result for request 1 closes this screen. Any other result code keeps
		// the user here to pick again.
		switch (resultCode) {
		case RESULT_CANCELED:
			if(requestCode == 1){		
				System.out.println("requestCode="+requestCode);
				AddRecordActivity.this.finish();	
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		private boolean isnull = true;

		@Override
		public void afterTextChanged(Editable arg0) {
			// Non-empty text shows the clear icon on the right. Empty text calls `clearEditInfo`,
			// whose body is empty.
			if (TextUtils.isEmpty(arg0)) {
				clearEditInfo();
			} else {
				edit_text_search.setCompoundDrawablesWithIntrinsicBounds(
						null, null, mIconSearchClear, null);
				edit_text_search.getText().toString().equals("");

				// `isnull` only ever goes from true to false, and nothing reads it.
				if (isnull) {
					isnull = false;
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}

	};
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isExec = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				final int x = (int) event.getX();
				// a tap on the clear icon at the right edge empties the field
				if (x > v.getWidth() - 38
						&& !TextUtils.isEmpty(edit_text_search.getText())) {
					edit_text_search.setText("");
					int inType = edit_text_search.getInputType();
					// The field handles this touch while its input type is `TYPE_NULL`, then gets
					// its earlier input type back.
					edit_text_search.setInputType(InputType.TYPE_NULL);
					edit_text_search.onTouchEvent(event);
					edit_text_search.setInputType(inType);
					// Returning true consumes the release. Any other touch returns false, so
					// normal editing still reaches the field.
					isExec = true;
					clearEditInfo();
				}
				break;
			}
			return isExec;
		}
	};
	
	private void clearEditInfo() {
	}

	 @Override
	    protected void onResume() {
	        super.onResume();

	        // Page timing starts here and ends in `onPause` under the same label. The two labels
	        // must match for the pair to be counted as one page.
	        StatService.onPageStart(this, "记录-饮食添加页");
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();

	        StatService.onPageEnd(this, "记录-饮食添加页");
	    }
	
	

}
