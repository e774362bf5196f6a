/*
 * Runs a keyword search against a remote service and shows the results in a paged ListView. A
 * search is either an article search or, when the launching intent passes goType 1, a food search
 * with a different payload and endpoint. firstLoadNetInfo resets paging and clears the list, then
 * loadNetInfo sends a JSON payload wrapped by AesUtil.encrypt and appends the decoded rows to
 * mData. page_num and endListNum are shared between the success callback and the scroll listener,
 * which fetches the next page once a full page has come back. Each successful response also
 * records the term in the local t_search_words table.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.CheckSearchListListener;
import com.ralvevik.adapter.KBModel;
import com.ralvevik.adapter.KBSearchAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.db.DBHelper;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.DateUtils;
import com.renralin.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 类 	名：KBSrarch2Activity.java
 * 功能描述：KBSrarch2Activity
 */

public class KBSrarch2Activity extends Activity implements OnScrollListener,
		CheckSearchListListener {

	private RelativeLayout rlayout_noinfo;
	private ListView listview_common;
	private View moreView;
	private LinearLayout layout_nonet;
	protected Context mContext;
	/**
	 * Backing list shared with KBSearchAdapter by reference, so every change is followed by
	 * notifyDataSetChanged; it is cleared on each new search.
	 */
	protected List<KBModel> mData = new ArrayList<KBModel>();
	private KBSearchAdapter curadapter;
	/**
	 * Page number sent as page_no in the next request; it advances only after a full page arrives.
	 */
	private int page_num = 0;
	/**
	 * Page size threshold; it matches the page_size of 10 sent in both payloads.
	 */
	private int listNum = 10;
	private ProgressBar pg;
	/**
	 * Row count of the most recent non-empty page; onScroll and onScrollStateChanged use it to
	 * decide whether more pages may exist.
	 */
	private int endListNum = 0;

	private ProgressDialog progressDialog;
	private String global_keywords;
	/**
	 * Posts the delayed next-page load from onScrollStateChanged; a message with what 1 dismisses
	 * the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbsrarch2);

		ImageButton imgbtn_top_left = (ImageButton) this
				.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KBSrarch2Activity.this.finish();
			}
		});
		mContext = this;

		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KBSrarch2Activity.this.finish();
			}
		});

		searchEditText = (EditText) this.findViewById(R.id.edit_text_search);
		mIconSearchClear = getResources().getDrawable(
				R.drawable.txt_search_clear);

		// Shows or hides the clear icon as the text changes; the touch listener below makes a tap
		// on that icon empty the box.
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		searchEditText.setOnTouchListener(txtSearch_OnTouch);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean canhandle = false;
						// IME_NULL covers a plain Enter key as well as the keyboard's search
						// action; both are consumed even when the box is empty.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_NULL) {
							// 隐藏软键盘
							InputMethodManager imm = (InputMethodManager) searchEditText
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							String keywords = searchEditText.getText()
									.toString();
							if (!keywords.equals("")) {
								firstLoadNetInfo(keywords);
							}
							canhandle = true;
						}
						return canhandle;
					}
				});

		rlayout_noinfo = (RelativeLayout) findViewById(R.id.rlayout_noinfo);
		listview_common = (ListView) findViewById(R.id.listview_history);
		listview_common.setDivider(null);

		curadapter = new KBSearchAdapter(KBSrarch2Activity.this, mData);
		curadapter.setListener(this);
		// The footer holds the spinner pg used while a further page loads; it is added before
		// setAdapter and stays the last row of the list.
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		listview_common.addFooterView(moreView);
		listview_common.setAdapter(curadapter);
		listview_common.setOnScrollListener(this);
		listview_common.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 底部加载更多视图没有对应数据
				if (position >= mData.size()) {
					// With the footer, position can equal mData.size(); the type-4 header row is
					// stored in mData itself, so other positions map straight to list indices.
					return;
				}
				KBModel item = mData.get(position);
				// Types 5 and 6 are articles with and without pictures, 3 reruns the search with
				// the row title, and 11 is a food row.
				if (item.getKb_viewtype() == 5 || item.getKb_viewtype() == 6) {
					Intent intent = new Intent(KBSrarch2Activity.this,
							KBDetailsActivity.class);
					intent.putExtra("kbid", item.getKb_id());
					intent.putExtra("kbtitle", item.getKb_title());
					intent.putExtra("kbtime", item.getKb_time());
					startActivityForResult(intent, 0);

					// Marks the row read locally so it redraws at once; e.g. an is_read of "0"
					// becomes "1" without a new request.
					if (Integer.valueOf(item.getKb_isread()) == 0) {
						item.setKb_isread("1");
						mData.set(position, item);
						curadapter.notifyDataSetChanged();
					}
				} else if (item.getKb_viewtype() == 3) {
					// Reuses the row title as a new search term, which clears the list and
					// restarts paging.
					checkBtnhot(item.getKb_title());
				} else if (item.getKb_viewtype() == 11) {
					Intent intent = new Intent(KBSrarch2Activity.this,
							FoodDetailsActivity.class);
					intent.putExtra("food_fp", item.getFingerprint());
					intent.putExtra("title", item.getFood_name());
					intent.putExtra("fromnum", 1);
					startActivityForResult(intent, 1);
				}
			}
		});
		layout_nonet = (LinearLayout) this.findViewById(R.id.layout_nonet);
		// Setting a click listener makes the no-network panel clickable, so taps on it are
		// consumed there.
		layout_nonet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Intent intent = getIntent();
		global_keywords = intent.getStringExtra("term");
		searchEditText.setText(global_keywords);
		// goType must be read before the first load because firstLoadNetInfo and loadNetInfo use
		// it to choose the starting page, payload and endpoint.
		goType = intent.getIntExtra("goType", 0);
		firstLoadNetInfo(global_keywords);
	}

	private int goType = 0;

	private void firstLoadNetInfo(String keywords) {
		// Stored so the scroll loader, the empty message and saveCurSearchkey all use the term of
		// the current search.
		global_keywords = keywords;
		page_num = 0;
		// Food searches start counting pages at 1, article searches at 0.
		if (goType == 1) {
			page_num = 1;
		}
		// Removing the list from itself empties it; the adapter is told at once so old rows do not
		// linger while the request runs.
		mData.removeAll(mData);
		curadapter.notifyDataSetChanged();

		// Without a network the request is skipped and the no-network panel is shown; the list
		// stays empty.
		if (!Util.checkNet(KBSrarch2Activity.this)) {
			Util.showAlerDialog(KBSrarch2Activity.this, "请检测网络！");
			layout_nonet.setVisibility(View.VISIBLE);
		} else {
			progressDialog = new ProgressDialog(KBSrarch2Activity.this);
			progressDialog.setMessage("正在获取数据...");
			progressDialog.show();
			layout_nonet.setVisibility(View.GONE);
			try {
				loadNetInfo(keywords);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the request and registers callbacks that fill mData; it is called by firstLoadNetInfo
	 * for page one and by the scroll loader for later pages.
	 */
	private void loadNetInfo(String keywords) throws JSONException {
		String realJsonValue = new JSONStringer().object()
				.key("device_id")
				.value(QingbiRestClient.getMyUUID(this))
				.key("user_id")
				.value(QingbiCommon.getMyUserID(this))
				.key("page_size")
				.value(10L)
				.key("page_no")
				.value(page_num)
				.key("term")
				.value(keywords)
				.endObject().toString();
		// The food payload drops device_id and user_id and keeps only the term and paging fields.
		if (goType == 1) {
			realJsonValue = new JSONStringer().object().key("term").value(keywords)
					.key("page_size").value(10L).key("page_no").value(page_num)
					.endObject().toString();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		// If wrapping fails, liparam stays null and the GET below is still sent.
		try {
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String pathurl = "/article/search/result?";
		if (goType == 1) {
			pathurl = "/search/foods";
		}
		// The article path ends in "?" and the food path does not; QingbiRestClient receives it as
		// given.
		QingbiRestClient.get(pathurl, liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				pg.setVisibility(View.GONE);
				String response = new String(responseBody);
				try {
					String responseString = AesUtil.decrypt(response);
					System.out.println("response=" + response);
					System.out.println("responseString=" + responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					String status = jsonobj.getString("status");
					// A status other than "success" adds no rows, and any parse error is caught
					// below; in both cases the empty or non-empty view is still chosen from mData.
					if (status.equals("success")) {
						JSONArray jsonArray = jsonobj.getJSONArray("data");
						// Runs on every successful page, so loading page two of the same term also
						// raises its stored count.
						saveCurSearchkey(global_keywords);
						if (jsonArray.length() > 0) {
							if (goType == 1) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									KBModel item = new KBModel();
									item.setKb_viewtype(11);
									item.setFingerprint(oj
											.getString("fingerprint"));
									item.setUnit_calory(oj
											.getString("unit_calory"));
									item.setUnit_coin(oj.getString("unit_coin"));
									item.setFood_name(oj.getString("food_name"));
									item.setPic_path(oj.getString("pic_path"));
									item.setUnit_type(oj.getString("unit_type"));
									item.setColoryType(QingbiCommon.getCalorictype(mContext));
									mData.add(item);
								}

							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									// A type-4 row with no data is put before the first article of
									// page 0 only, so later pages add no second one.
									if (i == 0 && page_num == 0) {
										KBModel item = new KBModel();
										item.setKb_viewtype(4);
										mData.add(item);
									}

									KBModel item = new KBModel();
									String path = obj.getString("pic_paths");
									item.setKb_pic(path);
									// An empty pic_paths string gives the no-picture layout, type
									// 6; any other value gives type 5.
									if (path.length() > 0) {
										item.setKb_viewtype(5);
									} else {
										item.setKb_viewtype(6);
									}
									item.setKb_isread(obj.getString("is_read"));
									item.setKb_id(obj.getString("article_id"));
									item.setKb_raw_content(obj
											.getString("raw_content"));
									item.setKb_source(obj.getString("source"));
									item.setKb_title(obj.getString("title"));

									item.setKb_time(obj.getString("publish_ts"));
									mData.add(item);
								}
							}

							// Example: 10 rows give endListNum 10, page_num goes from 0 to 1 and
							// the footer shows; 7 rows hide the footer and block further scroll
							// loads.
							endListNum = jsonArray.length();
							if (endListNum >= listNum) {
								page_num++;
								moreView.setVisibility(View.VISIBLE);
							} else {
								moreView.setVisibility(View.GONE);
							}
						} else {
							moreView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// Parse failures only print a stack trace; rows added before the failure stay
					// in the list.
					e.printStackTrace();
				}

				// The not-found message quotes global_keywords, which is the term of the current
				// search.
				if (mData.size() > 0) {
					listview_common.setVisibility(View.VISIBLE);
					rlayout_noinfo.setVisibility(View.GONE);
				} else {
					listview_common.setVisibility(View.GONE);
					rlayout_noinfo.setVisibility(View.VISIBLE);
					TextView textview_noinfo = (TextView) findViewById(R.id.textview_noinfo);
					textview_noinfo.setText("抱歉，没有找到“" + global_keywords + "”");
				}
				curadapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the spinner and footer are hidden; rows already loaded stay visible.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				pg.setVisibility(View.GONE);
				if (mData.size() > 0) {
					listview_common.setVisibility(View.VISIBLE);
				} else {
					listview_common.setVisibility(View.GONE);
				}
				moreView.setVisibility(View.GONE);
				curadapter.notifyDataSetChanged();
			}
		});
	}

	private DBHelper dbHelper;
	private EditText searchEditText;
	private Drawable mIconSearchClear;
	private RelativeLayout layout_clear;

	/** 清空Edit内容信息 */
	private void clearEditInfo() {
		// Only removes the clear icon; the text itself is emptied by the touch handler.
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);

	}

	/** 输入框文字内容改变 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// TextUtils.isEmpty treats both null and zero-length text as empty.
			if (TextUtils.isEmpty(s)) {

				clearEditInfo();

			} else {

				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, mIconSearchClear, null);
				if (isnull) {
					isnull = false;
				}
			}
		}
	};

	/** 查询框触摸事件 */
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean consumed = false;

			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:

				// Taps with x beyond width minus 38 pixels fall on the clear icon, and only count
				// when there is text to clear.
				int curX = (int) event.getX();

				if (curX > (v.getWidth() - 38)
						&& !TextUtils.isEmpty(searchEditText.getText())) {
					// 清空文本框
					searchEditText.setText("");
					// 清除后文本框会获取焦点,所以这里设置模拟点击事件,防止点击不能弹出输入法的问题

					int cacheInputType = searchEditText.getInputType();// 备份EditText原有的输入类型

					searchEditText.setInputType(InputType.TYPE_NULL);// 设置为不可以输入的类型

					searchEditText.onTouchEvent(event);// 模拟点击消除抬起时不可输入的bug 激活软盘

					// 还原类型
					searchEditText.setInputType(cacheInputType);
					clearEditInfo();

					consumed = true;

				}

				break;
			}

			return consumed;
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Compares the last visible position with the last row, which is the footer.
		System.out.println("data=" + listview_common.getLastVisiblePosition()
				+ "===" + (listview_common.getCount() - 1));
		// Loads the next page only when scrolling stops on the last row and the previous page came
		// back full. endListNum equals listNum (10) only then, and onSuccess has already advanced
		// page_num, so this requests the following page. No second load starts while one is on
		// its way.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& listview_common.getLastVisiblePosition() == (listview_common
						.getCount() - 1) && endListNum == listNum
				&& pg.getVisibility() != View.VISIBLE) {
			pg.setVisibility(View.VISIBLE);
			// The next page is requested after 800 ms; the footer progress bar shows until the
			// reply arrives.
			mHandler.postDelayed(new Runnable() {
				// Runs on the main thread through mHandler, so the list and footer can be changed
				// here.
				public void run() {
					try {
						loadNetInfo(global_keywords);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					curadapter.notifyDataSetChanged();
				}
			}, 800);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the footer in step with the last page's size on every scroll callback.
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}

	public void checkPic(int position, View v, String imgpath) {

	}

	/** 保存搜索词 */
	private void saveCurSearchkey(String keystr) {
		// search_source "5" marks terms saved from this screen; the query and update use the same
		// source.
		ContentValues values = new ContentValues();
		values.put("search_source", "5");
		values.put("search_words", keystr);
		values.put("search_day", DateUtils.getYearMonthDay());
		values.put("create_ts", DateUtils.getFulltime());
		values.put("fingerprint", "");
		values.put("search_num", "1");
		// Only the first matching row is fetched (limit argument 1).
		String sql = "select search_num from t_search_words where search_words=? and search_source='5'";
		dbHelper = new DBHelper(mContext);
		List<Object[]> list = dbHelper.getItemList(sql, new String[] { keystr },
				1);
		if (list.size() == 0) {
			dbHelper = new DBHelper(mContext);
			dbHelper.insert(values, "t_search_words");
		} else {
			// Example: a stored count of "3" becomes "4" and replaces the row's other fields,
			// including the dates.
			Object[] row = list.get(0);
			String search_num = row[0].toString();
			values.put("search_num",
					Integer.toString(Integer.parseInt(search_num) + 1));
			dbHelper = new DBHelper(mContext);
			int num = dbHelper.update("t_search_words", values,
					"search_words=? and search_source='5'", new String[] { keystr });
			// An update that touches no row falls back to inserting a fresh row with the raised
			// count.
			if (num <= 0) {
				dbHelper = new DBHelper(mContext);
				dbHelper.insert(values, "t_search_words");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
		// A child that returns result code 2 closes this screen as well, whatever the request
		// code.
		switch (resultCode) {
		case 2:
			System.out.println("requestCode=" + requestCode);
			this.finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void checkBtnhot(String keywords) {
		InputMethodManager imm = (InputMethodManager) searchEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null if no view holds focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchEditText.setText(keywords);
		// An empty title only sets the box and starts no search.
		if (!keywords.equals("")) {
			firstLoadNetInfo(keywords);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is used for onPageStart and onPageEnd so each visit is paired in the
		// statistics.
		StatService.onPageStart(this, "资讯-搜索页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-搜索页");
	}

}
