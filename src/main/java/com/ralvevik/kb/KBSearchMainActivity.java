/*
 * Runs a search screen for articles and foods. On creation it fetches hot search terms from the
 * server, then appends this screen's saved history from the local t_search_words table. Pressing
 * search, or tapping a history row, replaces the list with server results grouped into food and
 * article sections. Every row lives in mData as a KBModel whose view type tells KBSearchAdapter
 * how to draw it and tells the item click handler where to go. Each request sends a JSON body
 * encrypted with AesUtil as the "data" parameter and decrypts the reply before reading its status
 * field. A successful search also records the term in the history table.
 */
package com.ralvevik.kb;

import android.annotation.SuppressLint;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

public class KBSearchMainActivity extends Activity implements
		OnScrollListener, CheckSearchListListener {
	private EditText searchEditText;
	private ProgressBar pg;
	private ProgressDialog progressDialog;
	private ListView listview_common;
	private RelativeLayout rlayout_noinfo, layout_clear;
	private LinearLayout layout_nonet;
	private KBSearchAdapter curadapter;
	/**
	 * Rows of the list in display order, shared with the adapter; each row's view type decides
	 * both its layout and what tapping it does.
	 */
	protected List<KBModel> mData = new ArrayList<KBModel>();
	private View moreView;
	/**
	 * page_num is reset to 0 for each new search and controls whether section headers are added;
	 * load more needs endListNum to equal listNum (10).
	 */
	private int page_num = 0, listNum = 10, endListNum = 0;
	private DBHelper dbHelper;
	protected Context mContext;
	/**
	 * Term of the latest search, reused by load more, by the two "more" rows and by the suggest
	 * request.
	 */
	private String global_keywords;
	private Drawable mIconSearchClear;

	/**
	 * Removes every compound drawable from the search box, which hides the clear icon that the
	 * text watcher shows once text is present.
	 */
	private void clearEditInfo() {
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbsearch_main);
		mContext = this;
		/************************* 控件 ************************/
		// 取消键
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索框
		searchEditText = (EditText) findViewById(R.id.edit_text_search);
		// Loaded once here and set as the right-hand drawable whenever the box holds text; the
		// touch listener treats taps near the right edge as taps on this icon.
		mIconSearchClear = getResources().getDrawable(R.drawable.txt_search_clear);
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		searchEditText.setOnTouchListener(txtSearch_OnTouch);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// IME_NULL is reported for the Enter key on hardware keyboards, so both the search
				// key and Enter start a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) searchEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 在此调用搜索函数
					String keywords = searchEditText.getText().toString();
					// An empty box still hides the keyboard and consumes the action, but it starts
					// no request.
					if (!keywords.equals("")) {
						firstLoadNetInfo(keywords);
					}
					// Returning true tells the editor the action was handled; any other action
					// returns false and keeps its default handling.
					flag = true;
				}
				return flag;
			}
		});
		rlayout_noinfo = (RelativeLayout) findViewById(R.id.rlayout_noinfo);
		// 历史记录
		listview_common = (ListView) findViewById(R.id.listview_history);
		listview_common.setDivider(null);
		// 初始化适配器
		curadapter = new KBSearchAdapter(this, mData);
		curadapter.setListener(this);
		View clearHisView = getLayoutInflater().inflate(
				R.layout.listview_search_foot_item, null);
		// 清除记录
		layout_clear = (RelativeLayout) clearHisView
				.findViewById(R.id.layout_clear);
		layout_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHis();
			}
		});
		// Both footers sit after all mData rows, so their positions are at or past mData.size(),
		// which the click handler relies on to ignore them.
		listview_common.addFooterView(clearHisView);
		// 更多
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata,
				null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		listview_common.addFooterView(moreView);
		// 设置适配器
		listview_common.setAdapter(curadapter);
		// 设置滚动条监听事件
		listview_common.setOnScrollListener(this);
		// 当前搜索列表ListView
		listview_common.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the clear-history or load-more footer land here, since no header views
				// are added and data rows map one to one onto mData indexes.
				if (position >= mData.size()) {
					return;
				}
				KBModel kbModel = mData.get(position);
				switch (kbModel.getKb_viewtype()) {
				case 5:
				case 6:// 资讯
					Intent i = new Intent(KBSearchMainActivity.this,
							KBDetailsActivity.class);
					i.putExtra("kbid", kbModel.getKb_id());
					i.putExtra("kbtitle", kbModel.getKb_title());
					i.putExtra("kbtime", kbModel.getKb_time());
					startActivityForResult(i, 0);
					// The row is marked read locally after the details screen is launched, so the
					// list redraws it without waiting for a new search.
					if (Integer.valueOf(kbModel.getKb_isread()).intValue() == 0) {
						kbModel.setKb_isread("1");
						mData.set(position, kbModel);
						curadapter.notifyDataSetChanged();
					}
					break;
				case 7:// 食物
					Intent i2 = new Intent(KBSearchMainActivity.this,
							FoodDetailsActivity.class);
					i2.putExtra("food_fp", kbModel.getFingerprint());
					i2.putExtra("title", kbModel.getFood_name());
					i2.putExtra("fromnum", 1);
					startActivityForResult(i2, 1);
					break;
				case 9:// 查看更多食物
					Intent moreFoodsIntent = new Intent(KBSearchMainActivity.this,
							KBSrarch2Activity.class);
					// Both "more" rows pass the last searched term, with goType 1 for foods and 0
					// for articles.
					moreFoodsIntent.putExtra("term", global_keywords);
					moreFoodsIntent.putExtra("goType", 1);
					startActivityForResult(moreFoodsIntent, 0);
					break;
				case 10:// 查看更多资讯
					Intent moreArticlesIntent = new Intent(KBSearchMainActivity.this,
							KBSrarch2Activity.class);
					moreArticlesIntent.putExtra("term", global_keywords);
					moreArticlesIntent.putExtra("goType", 0);
					startActivityForResult(moreArticlesIntent, 0);
					break;
				case 3:// 搜索历史
					// A history row runs the same search as typing the word and pressing search.
					checkBtnhot(kbModel.getKb_title());
					break;
				}
			}
		});
		// 没有网络
		layout_nonet = (LinearLayout) findViewById(R.id.layout_nonet);
		layout_nonet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Starts the hot-word request; history rows are added in its callback, after any hot-word
		// row.
		getHotWards();
		// 获取焦点
		searchEditText.setFocusable(true);
	}
	
	// 从数据库获取历史记录
		private void fromDBHistory() {
			// Loads at most 20 of this screen's source '5' words, most searched first, and appends
			// a type 2 header followed by one type 3 row per word.
			String column = getQueryColumn();
			String sql = "select " + column
					+ " from t_search_words where search_source='5' order by search_num desc limit 20";
			List<Object[]> data = new DBHelper(mContext).getItemList(sql, null, 1);
			if (data.size() > 0) {
				KBModel item = new KBModel();
				item.kb_viewtype = 2;
				mData.add(item);
			}
			for (int i = 0; i < data.size(); i++) {
				Object[] row = data.get(i);
				KBModel item = new KBModel();
				// A null column value becomes an empty title.
				item.setKb_title(row[0] != null ? row[0].toString() : "");
				item.kb_viewtype = 3;
				mData.add(item);
			}
			moreView.setVisibility(View.GONE);
			// More than one row means history is shown, since the header plus at least one word
			// makes two. A lone hot-word row with no history gives a size of one and keeps the
			// clear footer hidden. For example, a hot row and two words give four rows and show
			// it.
			if (mData.size() > 1) {
				layout_clear.setVisibility(View.VISIBLE);
				listview_common.setVisibility(View.VISIBLE);
			} else {
				layout_clear.setVisibility(View.GONE);
			}
			curadapter.notifyDataSetChanged();
		}
		
		/**
		 * Returns only the search_words column name, the single column that fromDBHistory reads
		 * back as row[0].
		 */
		private String getQueryColumn() {
			StringBuilder sb = new StringBuilder();
			sb.append("search_words");
			return sb.toString();
		}

		/*******************************************************************/
		/******************************** 搜索最热 ********************************/
		/*******************************************************************/
		private void getHotWards() {
			// Used both on creation and after clearing history; each call shows a new progress
			// dialog that both callbacks dismiss.
			progressDialog = new ProgressDialog(KBSearchMainActivity.this);
			progressDialog.setMessage("正在获取数据...");
			progressDialog.show();
			String realJsonValue = "";
			System.out.println("realJsonValue=" + realJsonValue);
			RequestParams liparam = null;
			// If encryption throws, liparam stays null and the request is still sent.
			try {
				liparam = new RequestParams("data",
						AesUtil.encrypt(realJsonValue));
				System.out.println("data=" + liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QingbiRestClient.get("/article/search/history?", liparam,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							String response = new String(arg2);
							try {
								String responseString = AesUtil.decrypt(response);
								System.out.println("response=" + response);
								System.out.println("responseString=" + responseString);
								JSONObject jsonobj = new JSONObject(responseString);
								// The strings in the data array are joined with commas into one
								// type 1 row; for example ["a","b"] gives the title "a,b". A
								// status other than success adds no row.
								if (jsonobj.getString("status").equals("success")) {
									JSONArray jsonArray = jsonobj.getJSONArray("data");
									KBModel item = new KBModel();
									String terms ="";
									for (int i = 0;i < jsonArray.length(); i++) {
										String newterm = jsonArray.getString(i);
										if(i == 0){
											terms = newterm;
										}else{
											terms = terms + "," + newterm;
										}
									}
									item.setKb_title(terms);
									item.setKb_viewtype(1);
									mData.add(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// History is loaded whether or not parsing succeeded, and onFailure
							// does the same, so saved words appear even when the server call
							// fails.
							fromDBHistory();
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							fromDBHistory();
						}
					});
		}
	

	/*******************************************************************/
	/******************************** 搜索补全 ********************************/
	/*******************************************************************/
	public void gotoSearch(String keyWordstr, String res)
			throws JSONException {
		// Shows a dialog, then sends the suggest request, whose body building may throw
		// JSONException up to the caller.
		progressDialog = new ProgressDialog(KBSearchMainActivity.this);
		progressDialog.setMessage("正在获取数据...");
		progressDialog.show();
		getSuggestNet();
	}

	private void getSuggestNet() throws JSONException {
		// 访问接口获取数据
		// App_key string 唯一标识 ++++++
		// Platform_type String 平台号 ++++++
		// Uuid String 设备唯一标识 ++++++
		// Term string 搜索关键字 ++++++
		String realJsonValue = new JSONStringer().object()
				.key("app_key")
				.value(QingbiRestClient.appkey())
				.key("platform_type")
				.value("2")
				.key("uuid")
				.value(QingbiRestClient.getMyUUID(this))
				.key("term").value(global_keywords) // 关键字
				.endObject().toString();
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.get("/article/search/suggest?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The dialog is dismissed on both success and failure of the suggest
						// request.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						String response = new String(arg2);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							jsonobj.getString("status").equals("success");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/*******************************************************************/
	/******************************** 清除搜索历史记录 ********************************/
	/*******************************************************************/
	private void clearHis() {
		// This deletes only the '5' rows this screen lists; other screens' history stays. The
		// hot words are then fetched again to rebuild the list.
		String sql = "delete from t_search_words where search_source='5'";
		dbHelper = new DBHelper(mContext);
		dbHelper.execSql(sql);
		mData.clear();
		curadapter.notifyDataSetChanged();
		getHotWards();
	}

	/*******************************************************************/
	/******************************** 开始加载数据 ********************************/
	/*******************************************************************/
	private void firstLoadNetInfo(String keywords) {
		// Starts a fresh search. The term is kept for paging and the "more" rows, and the page
		// counter is reset so section headers are added again. Every row, hot words and history
		// included, is removed before the network check.
		global_keywords = keywords;
		page_num = 0;
		mData.removeAll(mData);
		curadapter.notifyDataSetChanged();
		// 检测网络
		if (!Util.checkNet(KBSearchMainActivity.this)) {
			// Without a network the list stays empty and the no-network layout is shown instead of
			// sending a request.
			Util.showAlerDialog(KBSearchMainActivity.this, "请检测网络！");
			layout_nonet.setVisibility(View.VISIBLE);
		} else {
			// 加载数据
			progressDialog = new ProgressDialog(KBSearchMainActivity.this);
			progressDialog.setMessage("正在获取数据...");
			progressDialog.show();
			layout_nonet.setVisibility(View.GONE);
			// The clear-history footer is hidden because the list is about to hold results, not
			// history.
			layout_clear.setVisibility(View.GONE);
			try {
				loadNetInfo(keywords);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化加载网络数据
	private void loadNetInfo(String keywords) throws JSONException {
		// 发起网络请求获取资讯
		// Device_id string 唯一标识 ++++++
		// User_id String 用户ID ++++++
		// Term String 搜索关键字 ++++++
		String realJsonValue = new JSONStringer().object()
				.key("device_id")
				.value(QingbiRestClient.getMyUUID(this))
				.key("user_id").value(QingbiCommon.getMyUserID(this))
				.key("term").value(keywords).endObject().toString();
		// The body carries the device id, the user id and the term, and is encrypted into the
		// "data" parameter as in the other requests.
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.get("/v1/article/search/result?", liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						String response = new String(arg2);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("success")) {
								// 存储搜索词
								saveCurSearchkey(global_keywords);
								JSONObject jsonobj2 = jsonobj.getJSONObject("data");
								JSONArray jsonArray1 = jsonobj2.getJSONArray("foods");
								int foodNum = jsonArray1.length();
								// Foods fill one section: a type 8 header on the first page, up to
								// three type 7 rows, and a type 9 "more foods" row when a fourth
								// food exists; later foods are not added. For example, five foods
								// give a header, three foods and one more row, five rows in all.
								if (foodNum > 0) {
									for (int i = 0; i < jsonArray1.length(); i++) {
										JSONObject obj = jsonArray1
												.getJSONObject(i);
										if (i == 0 && page_num == 0) {
											KBModel item = new KBModel();
											item.setKb_viewtype(8);
											mData.add(item);
										}
										if (i < 3) {
											KBModel item = new KBModel();
											item.setKb_viewtype(7);
											item.setFingerprint(obj.getString("fingerprint"));
											item.setUnit_calory(obj.getString("unit_calory"));
											item.setUnit_coin(obj.getString("unit_coin"));
											item.setFood_name(obj.getString("food_name"));
											item.setPic_path(obj.getString("pic_path"));
											item.setUnit_type(obj.getString("unit_type"));
											// Each food row also carries the calorie type that
											// QingbiCommon returns for this context.
											item.setColoryType(QingbiCommon
														.getCalorictype(mContext));
											mData.add(item);
										}else if(i == 3){
											KBModel item = new KBModel();
											item.setKb_viewtype(9);
											mData.add(item);
										}
									}

								}
								JSONArray jsonArray = jsonobj2.getJSONArray("articles");
								int articleNum = jsonArray.length();
								
								// Articles follow the same pattern, with a type 4 header, up to
								// three article rows and a type 10 "more" row at the fourth
								// article.
								if(articleNum > 0){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										if (i == 0 && page_num == 0) {
											KBModel item = new KBModel();
											item.setKb_viewtype(4);
											mData.add(item);
										}
										if(i < 3){
											KBModel item = new KBModel();
											String path = obj.getString("pic_paths");
											item.setKb_pic(path);
											// A non-empty pic_paths gives the picture layout, type
											// 5; an empty one gives type 6. The click handler
											// treats both the same way.
											if (path.length() > 0) {
												item.setKb_viewtype(5);
											} else {
												item.setKb_viewtype(6);
											}
											item.setKb_isread(obj.getString("is_read"));
											item.setKb_id(obj.getString("article_id"));
											item.setKb_raw_content(obj.getString("raw_content"));
											item.setKb_source(obj.getString("source"));
											item.setKb_title(obj.getString("title"));
											item.setKb_time(obj.getString("publish_ts"));
											mData.add(item);
										}else if(i == 3){
											KBModel item = new KBModel();
											item.setKb_viewtype(10);
											mData.add(item);
										}
									}
								}

								// 隐藏更多
								moreView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// A parse error keeps any rows already added before it was thrown, and
							// the visibility checks below still run.
							e.printStackTrace();
						}
						// An empty result hides the list and shows the no-result message quoting
						// the term.
						if (mData.size() > 0) {
							listview_common.setVisibility(View.VISIBLE);
							rlayout_noinfo.setVisibility(View.GONE);
						} else {
							listview_common.setVisibility(View.GONE);
							rlayout_noinfo.setVisibility(View.VISIBLE);
							TextView textview_noinfo = (TextView) findViewById(R.id.textview_noinfo);
							textview_noinfo.setText("抱歉，没有找到"
									+ "“"+global_keywords+"”");
						}
						curadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A failed request keeps whatever rows exist and shows no message; it only
						// hides the load-more footer.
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

	// 滚动时一直回调的方法
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The load-more footer is shown only while endListNum has reached listNum; below that it
		// is hidden on every scroll callback.
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}

	// 收到消息时关闭进度框
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message what 1 dismisses the progress dialog; this Handler also posts the delayed
			// load-more run on the main thread.
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	// 滚动状态变化时回调的方法
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data="
				+ listview_common.getLastVisiblePosition() + "==="
				+ (listview_common.getCount() - 1));
		// 当不滚动时
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (listview_common.getLastVisiblePosition() == listview_common
					.getCount() - 1 && (endListNum == listNum)) {
				// 加载更多功能的代码
				pg.setVisibility(View.VISIBLE);
				// The list's count includes both footers, so reaching the last position means the
				// load-more footer is on screen. After 800 ms the last term is requested again and
				// the list is refreshed.
				mHandler.postDelayed(new Runnable() {
					@Override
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
	}

	// 查看图片
	public void checkPic(int position, View v, String imgpath) {

	}

	// 保存搜索热词
	private void saveCurSearchkey(String keystr) {
		// The row starts with a count of 1 and an empty fingerprint, and is used as is when the
		// word is new.
		ContentValues values = new ContentValues();
		values.put("search_source", "5");
		values.put("search_words", keystr);
		values.put("search_day", DateUtils.getYearMonthDay());
		values.put("create_ts", DateUtils.getFulltime());
		values.put("fingerprint", "");
		values.put("search_num", "1");
		// Existing rows are looked up by word among this screen's source '5' rows only.
		String sql = "select search_num from t_search_words where search_words=? and search_source='5'";
		// Each database call in this method opens its own DBHelper.
		dbHelper = new DBHelper(mContext);
		List<Object[]> list = dbHelper.getItemList(sql,
				new String[] { keystr }, 1);
		if (list.size() == 0) {// 不存在，直接插入
			dbHelper = new DBHelper(mContext);
			dbHelper.insert(values, "t_search_words");
		} else {// 存在更新记录次数
			// A repeated word bumps its stored count, for example "3" becomes "4". The update
			// rewrites the source '5' row with this word, including its day and create time.
			Object[] row = list.get(0);
			String search_num = row[0].toString();
			values.put("search_num",
					Integer.toString(Integer.parseInt(search_num) + 1));
			dbHelper = new DBHelper(mContext);
			int num = dbHelper.update("t_search_words", values,
					"search_words=? and search_source='5'", new String[] { keystr });
			// If the update touched no row, the same values, carrying the raised count, are
			// inserted as a new row.
			if (num <= 0) {// 如果更新出错，就重新插入
				dbHelper = new DBHelper(mContext);
				dbHelper.insert(values, "t_search_words");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
		// Result code 2 from a launched screen closes this one too, whatever the request code.
		switch (resultCode) {
		case 2:
			System.out.println("requestCode=" + requestCode);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 查询热词
	@Override
	public void checkBtnhot(String keywords) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) searchEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Then the word is put in the box, which fires the text watcher and shows the clear icon,
		// and a search runs; an empty word only hides the keyboard.
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 在此调用搜索函数
		searchEditText.setText(keywords);
		if (!keywords.equals("")) {
			firstLoadNetInfo(keywords);
		}
	}

	// 搜索框文字变化监听器
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		private boolean isnull = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text removes the clear icon; any other text shows it on the right.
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

	// 搜索框触摸监听器
	private OnTouchListener txtSearch_OnTouch = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// A finger lifted within 38 pixels of the right edge while text is present counts
				// as a tap on the clear icon.
				if (curX > (v.getWidth() - 38) // 只有点击clearImg的时候才清空内容
						&& !TextUtils.isEmpty(searchEditText.getText())) {
					searchEditText.setText("");
					int cacheInputType = searchEditText.getInputType();// 缓存默认的输入类型
					// 设置一个不弹出输入法的输入类型
					searchEditText.setInputType(InputType.TYPE_NULL);
					searchEditText.onTouchEvent(event);
					searchEditText.setInputType(cacheInputType);// 恢复EditText默认的输入类型
					clearEditInfo();
					// Returning true keeps the event from reaching the box a second time; other
					// touches return false and are handled normally.
					consumed = true;
				}
				break;
			}
			return consumed;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported to StatService with the same label so the service can
		// pair them.
		StatService.onPageStart(this, "资讯-搜索页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-搜索页");
	}
}
