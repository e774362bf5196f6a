/*
 * Lets the user search foods by keyword and choose foods for comparison, showing at most two
 * chosen foods in slots above the results. Each non-empty edit of the search box sends an
 * encrypted suggestion query, and the decrypted reply fills mData, which SearchMainListAdapter
 * shows and reports row taps back to through checkCompare. The chosen foods are kept through
 * CompareInfo and read back from the "compare_info" shared preferences by changeCompare, which
 * shows or hides the slots. clearCompareFood re-syncs every row's compare flag with CompareInfo
 * after a removal, and searchSeq ties replies to the latest search.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.SearchMainListAdapter;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodSearch;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddCompareActivity extends Activity implements
		CheckMainListListener, CompareInfoListListener {
	/**
	 * Row index of the last tap in checkCompare; addCompareFoodSuccess marks this row, not the
	 * position it receives.
	 */
	private int curSellistId = 0;
	private ListView listview_common;
	private RelativeLayout layout_compare01;
	private RelativeLayout layout_compare02;
	private TextView textView_01;
	private TextView textView_02;
	private SearchMainListAdapter curadapter;
	protected List<FoodSearch> mData = new ArrayList<FoodSearch>();
	/**
	 * Fingerprint of the food in the first slot, reloaded by changeCompare; tapping that slot
	 * deletes the food with this fingerprint.
	 */
	private String fingerprint01;
	private String fingerprint02;
	private String global_keywords;
	private int searchSeq = 0; // only the reply to the latest search is listed
	private EditText searchEditText;
	private Drawable mIconSearchClear;

	protected Context mContext;

	private RelativeLayout layout_clear;

	/**
	 * Starts a search on every change of the box text, so each keystroke sends a new request; an
	 * empty box instead clears the list and hides the clear icon.
	 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		private boolean isnull = true;

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {

				clearEditInfo();
			} else {
				// The clear icon sits at the right end of the box, where the touch listener below
				// treats taps as clearing the text.
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, mIconSearchClear, null);
				try {
					String keywords = searchEditText.getText().toString();
					if (!keywords.equals("")) {
						loadNetInfo(keywords);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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

	/**
	 * Bumping searchSeq makes any reply still in flight fail the check in onSuccess, so cleared
	 * results do not come back.
	 */
	private void clearEditInfo() {
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		searchSeq++;
		mData.removeAll(mData);
		curadapter.notifyDataSetChanged();
	}

	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				int curX = (int) event.getX();
				// The right-most 38 pixels count as the clear icon: on a 400-pixel-wide box, only
				// a release with x above 362 clears it. The event is consumed only in that case.
				if (curX > v.getWidth() - 38) {
					if (!TextUtils.isEmpty(searchEditText.getText())) {
						ret = true;
						// Setting empty text also fires the text watcher, which runs
						// clearEditInfo.
						searchEditText.setText("");
						// 这句代码是在即使键盘还在显示的情况下，弹出的软键盘也不会再弹出来。
						int cacheInputType = searchEditText.getInputType(); // backup the input type
						searchEditText.setInputType(InputType.TYPE_NULL); // disable soft input
						searchEditText.onTouchEvent(event); // call native handler
						searchEditText.setInputType(cacheInputType); // restore input type

						clearEditInfo();
					}

				}

				break;

			}

			return ret;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_add_compare);
		mContext = this;

		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCompareActivity.this.finish();
			}
		});

		searchEditText = (EditText) findViewById(R.id.edit_text_search);
		mIconSearchClear = getResources().getDrawable(
				R.drawable.txt_search_clear);
			
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		searchEditText.setOnTouchListener(txtSearch_OnTouch);

		// Returning true marks every keyboard action as handled, so the action key does nothing
		// beyond the live search already running.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return true;
			}
		});

		listview_common = (ListView) findViewById(R.id.listview_history);
		curadapter = new SearchMainListAdapter(this, mData);
		curadapter.setListener(this); // curadapter更新数据时能回调
		listview_common.setAdapter(curadapter);

		layout_compare01 = (RelativeLayout) findViewById(R.id.layout_compare01);
		// Removes this slot's food from the comparison, then unticks its result row and redraws
		// the slots from the updated preferences.
		layout_compare01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompareInfo.delCompare(AddCompareActivity.this,
						fingerprint01);
				clearCompareFood();// 先对数据源进行数据还原
				curadapter.notifyDataSetChanged();
				changeCompare();
			}
		});

		layout_compare02 = (RelativeLayout) findViewById(R.id.layout_compare02);
		layout_compare02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompareInfo.delCompare(AddCompareActivity.this,
						fingerprint02);
				clearCompareFood();// 先对数据源进行数据还原
				curadapter.notifyDataSetChanged();
				changeCompare();
			}
		});

		textView_01 = (TextView) findViewById(R.id.textView_01);
		textView_02 = (TextView) findViewById(R.id.textView_02);

		changeCompare();

	}

	/**
	 * The old results are dropped even when offline, in which case no request is sent and the list
	 * is redrawn empty.
	 */
	private void loadNetInfo(String keywords) throws JSONException {
		// The callback keeps this number and compares it with searchSeq, which any later search or
		// clear will have raised.
		final int seq = ++searchSeq;
		mData.removeAll(mData);
		curadapter.notifyDataSetChanged();
		// 检查网络
		if (Util.checkNet(this)) {
			// Request body is a JSON object with app_key, uuid, platform_type "2" and the query,
			// encrypted whole and sent as the single "data" parameter.
			String realJsonValue = new JSONStringer().object()
					.key("app_key")
					.value(QingbiRestClient.appkey())
					.key("uuid")
					.value(QingbiRestClient.getMyUUID(this))
					.key("platform_type").value("2").key("query")
					.value(keywords).endObject().toString();

			RequestParams liparam = null;
			try {
				liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QingbiRestClient.getold("/query/sugguest?", liparam,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A reply to an older search is dropped, so results never arrive out
							// of order.
							if (seq != searchSeq) {
								return;
							}

							String response = new String(responseBody);
							try {
								String responseString = AesUtil.decrypt(response);
								System.out.println("response="+response);
								System.out.println("responseString="+responseString);
								JSONObject jsonobj = new JSONObject(
										responseString);
								if (jsonobj.getString("status").equals("ok")) {
									JSONArray jsonArray = jsonobj.getJSONArray("result");
									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = jsonArray.getJSONObject(i);
											// Each result row gets view type 1 and a compare flag
											// taken from CompareInfo, so foods already chosen
											// appear ticked.
											FoodSearch item = new FoodSearch();
											item.setSearch_words(obj.getString("name"));
											item.setViewType(1);
											item.setFingerprint(obj.getString("fingerprint"));
											item.setIs_compare(CompareInfo.isCompareInfo(mContext,obj.getString("fingerprint")));
											mData.add(item);
										}

									}
								}

							} catch (Exception e) {
								// A decrypt or JSON error is only logged; rows added before it
								// stay in the list.
								e.printStackTrace();
							}
							// The list is shown only when it holds rows, and hidden for an empty
							// or unusable reply.
							if (mData.size() > 0) {
								listview_common.setVisibility(View.VISIBLE);
							} else {
								listview_common.setVisibility(View.GONE);
							}
							curadapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// No rows are added here; visibility just follows whatever mData holds
							// now.
							if (mData.size() > 0) {
								listview_common.setVisibility(View.VISIBLE);
							} else {
								listview_common.setVisibility(View.GONE);
							}
							curadapter.notifyDataSetChanged();
						}
					});

		}
	}

	/**
	 * A row already chosen is removed at once and the screen resynced. Otherwise this activity
	 * registers as CompareInfo's listener, and the row is ticked only when CompareInfo calls
	 * addCompareFoodSuccess.
	 */
	@Override
	public void checkCompare(int position) {
		FoodSearch cf = mData.get(position);
		curSellistId = position;
		if(cf.getIs_compare() == 1){
			CompareInfo.delCompare(AddCompareActivity.this,
					cf.getFingerprint());
			clearCompareFood();// 先对数据源进行数据还原
			curadapter.notifyDataSetChanged();
			changeCompare();
		}else{
			CompareInfo.setListener(this);
			CompareInfo.addCompare(AddCompareActivity.this,
					cf.getFingerprint());
		}
		

	}

	@Override
	public void checkPic(int position, View v, String imgpath) {

	}

	@Override
	public void addCompareFoodSuccess(int position) {
		// Marks the row saved in curSellistId; the position argument is not used.
		mData.get(curSellistId).setIs_compare(1);
		curadapter.notifyDataSetChanged();
		changeCompare();

	}

	/**
	 * This resets every row whose food left the box and redraws only if at least one flag changed.
	 */
	@Override
	public void clearCompareFood() {
		// Counts changed rows so the list is redrawn only when at least one flag was reset.
		int num = 0;
		for (int i = 0; i < mData.size(); i++) {
			FoodSearch lfm = mData.get(i);
			if (lfm.getIs_compare() == 1 && CompareInfo.isCompareInfo(this, lfm.getFingerprint()) == 0) {
				lfm.setIs_compare(0);
				num++;
			}
		}
		if (num > 0) {
			curadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the saved count, names and fingerprints and sets both slots. A count of 0 hides both;
	 * 2 or more shows both.
	 */
	private void changeCompare() {
		SharedPreferences compare_info = getSharedPreferences("compare_info",
				Context.MODE_PRIVATE);
		int comparenum = compare_info.getInt("comparenum", 0);
		fingerprint01 = compare_info.getString("foodFingerprint01", "");
		fingerprint02 = compare_info.getString("foodFingerprint02", "");
		if (comparenum == 0) {
			layout_compare01.setVisibility(View.GONE);
			layout_compare02.setVisibility(View.GONE);
		} else if (comparenum == 1) {
			layout_compare01.setVisibility(View.VISIBLE);
			layout_compare02.setVisibility(View.GONE);
			// With one food saved it may sit under either key. For example, with count 1 and an
			// empty foodFingerprint01, slot 1 shows foodname02 and fingerprint01 takes
			// fingerprint02, so tapping slot 1 deletes the food that is really stored.
			if (compare_info.getString("foodFingerprint01", "").length() > 0) {
				textView_01.setText(compare_info.getString("foodname01", "-"));
			} else {
				textView_01.setText(compare_info.getString("foodname02", "-"));
				fingerprint01 = fingerprint02;
			}
		} else {
			layout_compare01.setVisibility(View.VISIBLE);
			layout_compare02.setVisibility(View.VISIBLE);
			textView_01.setText(compare_info.getString("foodname01", "-"));
			textView_02.setText(compare_info.getString("foodname02", "-"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts timing this page for the statistics service; onPause must end it under the same
		// page name.
		StatService.onPageStart(this,"食物库-对比添加页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"食物库-对比添加页");

	}
}
