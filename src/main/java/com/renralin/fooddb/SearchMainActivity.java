/*
 * Lets the user search for foods: with an empty box the list shows up to 20 saved history entries,
 * and typed text fetches suggestions from the server. History rows live in the local
 * t_search_words table, limited to rows whose search_source is '1'. Server requests send an
 * AES-encrypted JSON body as one "data" parameter, and replies are decrypted before parsing.
 * History, suggestions and the adapter all share mData, so each path empties it, refills it and
 * calls notifyDataSetChanged. A counter, searchSeq, makes sure only the newest suggestion reply
 * may fill the list. Tapping a row records it in history and opens FoodDetailsActivity.
 */
package com.renralin.fooddb;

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
import android.view.Window;
import android.widget.AbsListView;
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
import com.renralin.adapter.SearchMainListAdapter;
import com.renralin.db.DBHelper;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodSearch;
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
 * Each row in the list is either a history entry or a server suggestion, and both kinds are built
 * as FoodSearch items with viewType 0.
 */
public class SearchMainActivity extends Activity implements
		AbsListView.OnScrollListener {

	protected Context mContext;
	/**
	 * Holds the keyword from the last loadNetInfo or gotoSearch call; the callbacks read it when a
	 * reply arrives, not when the request is sent.
	 */
	private String global_keywords;

	private SearchMainListAdapter curadapter;
	/**
	 * This is the adapter's backing list, so it must be changed only together with a later
	 * notifyDataSetChanged call.
	 */
	protected List<FoodSearch> mData = new ArrayList<FoodSearch>();

	/**
	 * Grows by one each time a suggestion reply holds 10 or more results; nothing in this class
	 * resets it.
	 */
	private int page_num = 1;
	private int searchSeq = 0; // only the reply to the latest suggestion request is listed
	
	private int curSellistId = 0;

	
	private LinearLayout layout_nonet;
	private DBHelper dbHelper;
	
	private RelativeLayout layout_clear;
	private ListView listview_common;

	private RelativeLayout rlayout_noinfo;
	
	private ProgressDialog progressDialog;
	/**
	 * Message code 1 dismisses the progress dialog if one exists; other codes are ignored.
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

	
	// 进入页面时，界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_main);
		mContext = this;
		
		//获取取消按钮控件
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);	
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//获取搜索框控件
		searchEditText = (EditText) findViewById(R.id.edit_text_search);
		// 搜索框右侧的清除图标
		mIconSearchClear = getResources().getDrawable(
				R.drawable.txt_search_clear);
		// 设置搜索框事件属性
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		// 文本框点击事件
		searchEditText.setOnTouchListener(txtSearch_OnTouch);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes every editor action, so the keyboard's enter key starts
				// nothing; searching is driven only by text changes.
				return true;
			}
		});
		
		rlayout_noinfo = (RelativeLayout)findViewById(R.id.rlayout_noinfo);
		
		//获取listview控件
		listview_common = (ListView) findViewById(R.id.listview_history);
		
		// The adapter is given the same mData list, so the list refreshes after mData changes and
		// notifyDataSetChanged is called.
		curadapter = new SearchMainListAdapter(this, mData);
		
		// 底部按钮
		View clearHisView = this.getLayoutInflater().inflate(
				R.layout.listview_search_foot_item, null);
		layout_clear = (RelativeLayout) clearHisView
				.findViewById(R.id.layout_clear);
		layout_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHis();
			}
		});
		
		// On older Android versions a footer must be added before setAdapter, so these two calls
		// keep this order.
		listview_common.addFooterView(clearHisView);
		listview_common.setAdapter(curadapter);
		
		listview_common.setOnItemClickListener(new ListView.OnItemClickListener() {
			// 当listview中的某一项被点击时执行此函数
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(SearchMainActivity.this,FoodDetailsActivity.class);//创建Intent对象
				// No header view is added, so the clicked position is the item's index in mData.
				FoodSearch fooditem = mData.get(position);
				i.putExtra("food_fp",fooditem.getFingerprint());
				i.putExtra("title",fooditem.getSearch_words());
				i.putExtra("fromnum",2);
				
				// The entry is saved before the detail screen opens, so it is in history when the
				// user comes back. Request code 1 is used, and onActivityResult closes this screen
				// on result code 2.
				saveCurSearchkey(fooditem.getSearch_words(),fooditem.getFingerprint());
				SearchMainActivity.this.startActivityForResult(i,1);
			}
		});
		
		
		layout_nonet = (LinearLayout) findViewById(R.id.layout_nonet);
		// The empty listener makes the no-network panel clickable, so taps on it are consumed
		// instead of reaching the views beneath.
		layout_nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		// 从本地数据库读取最近搜索数据
		fromDBHistory();
		searchEditText.setFocusable(true);
	}
	
	
	private Drawable mIconSearchClear;
	private EditText searchEditText;
	// 搜索框输入改变后触发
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

		// 文本为空时显示历史记录，否则按输入内容加载网络联想数据
		@Override
		public void afterTextChanged(Editable s) {

			// An empty box restores history. Any other text shows the clear icon and sends one
			// suggestion request per change.
			if (TextUtils.isEmpty(s)) {
				clearEditInfo();
			} else {
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, mIconSearchClear, null);
				try {
					String keywords = searchEditText.getText().toString();
					if(!keywords.equals("")){
						loadNetInfo(keywords);
					}

					//	关键数据查询，获取当前输入框的值，并传递到查询函数中
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isnull) {
					isnull = false;
				}
			}
		}

	};
	/**
	 * Hides the clear icon and the no-result panel, then reloads history. It bumps searchSeq so
	 * that a suggestion reply still in flight is dropped. For example, if a request with seq 3 is
	 * pending, searchSeq becomes 4 and that reply returns early.
	 */
	private void clearEditInfo() {

		searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		rlayout_noinfo.setVisibility(View.GONE);
		searchSeq++;
		mData.clear();
		fromDBHistory();
	}

	//ontouch监听事件，每次点击输入框都触发此函数
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true only when the clear icon was hit, consuming the event. Otherwise it
			// returns false, so the EditText handles the touch as usual.
			boolean isClearEditText = false;

			switch (event.getAction()) {
			//当手指抬起的时候执行清空搜索文本框的处理语句
			case MotionEvent.ACTION_UP: {
				//获取当前手指抬起时横坐标位置
				int curX = (int) event.getX();
				//如果手指抬起时的位置接近右侧清除图标，且搜索字段不为空，则执行清空搜索文本框数据
				if (curX>v.getWidth()-38 && !TextUtils.isEmpty(searchEditText.getText())) {
					// Setting empty text already triggers afterTextChanged, which runs
					// clearEditInfo. The explicit call below runs it a second time, so history is
					// read twice and searchSeq is bumped twice.
					searchEditText.setText("");
					//暂时屏蔽输入法类型处理触摸事件，之后恢复
					int cacheInputType = searchEditText.getInputType(); 
		            // While the input type is TYPE_NULL, the touch is passed to the EditText so it
		            // takes focus without asking for the soft keyboard. The saved type is then
		            // restored so that typing works again.
		            searchEditText.setInputType(InputType.TYPE_NULL);
		            searchEditText.onTouchEvent(event);
		            searchEditText.setInputType(cacheInputType);
					
					//马上清除原来的本地数据，显示最近的历史记录
					clearEditInfo();
					isClearEditText = true;
				}
				break;
			}
			}
			return isClearEditText;
		}
	};

	// 从本地数据库读取最近的搜索记录
	private void fromDBHistory() {
		String columsString=getQueryColumn();
		// Returns the 20 most-searched source-'1' keywords. The last argument passed to
		// getItemList is 2 here and 1 for the one-column query in saveCurSearchkey, matching each
		// query's column count.
		String sql = "select "+columsString+" from t_search_words where search_source='1' order by search_num desc limit 20";
		List<Object[]> data = new DBHelper(mContext).getItemList(sql, null, 2);
		mData.clear();
		for (int i = 0; i < data.size(); i++) {
			Object[] ob = data.get(i);
			FoodSearch item = new FoodSearch();
			// Null columns become empty strings, so the adapter never gets null text.
			item.search_words = ob[0] != null ? ob[0].toString() : "";
			item.fingerprint = ob[1] != null ? ob[1].toString() : "";
			item.viewType = 0;
			// The compare flag is looked up per row by fingerprint, so an empty fingerprint is
			// also passed through.
			item.setIs_compare(CompareInfo.isCompareInfo(mContext,item.getFingerprint()));
			mData.add(item);
		}
		// An empty result hides only the clear footer. The list's own visibility is left alone, so
		// after clearHis hides it, it stays hidden until some history exists.
		if (mData.size() > 0) {
			layout_clear.setVisibility(View.VISIBLE);
			listview_common.setVisibility(View.VISIBLE);
		}else{
			layout_clear.setVisibility(View.GONE);
		}
		curadapter.notifyDataSetChanged();
		
	}
	//历史记录查询字段
	private String getQueryColumn() {
		StringBuilder sb = new StringBuilder();
			sb.append("search_words").append(",");
			sb.append("fingerprint");
		return sb.toString();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	/******************************************************
	 * 搜索实现函数：显示进度框，并按关键字发起网络搜索
	 * */
	public void gotoSearch(String keyWordstr,String res) throws JSONException{
		// The keyword is stored before the dialog opens. Both startSearch callbacks dismiss the
		// dialog.
		global_keywords=keyWordstr;
	
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取数据...");
		progressDialog.show();
		startSearch();
		
	}
	/*****************************************************************************
	 * 通过关键字进行网络搜索，服务器返回“ok”时保存结果并进一步处理
	 * */
	private void startSearch() throws JSONException {
		// Builds {app_key, platform_type "2", uuid, query}. AesUtil then encrypts it into the
		// single "data" parameter.
		String realJsonValue = new JSONStringer().object()
				.key("app_key").value(QingbiRestClient.appkey())
				.key("platform_type").value("2")
				.key("uuid").value(QingbiRestClient.getMyUUID(this))
				.key("query").value(global_keywords)
				.endObject().toString();
		RequestParams liparam = null;
		try {
			//把提交的参数由?替换成data=，并进行AES加密
			liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.getold("/query/food?",liparam,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// 关闭
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The reply bytes are decoded with the platform's default charset before AES
				// decryption.
				String response=new String(responseBody);
				try {
					String responseString=AesUtil.decrypt(response);
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					JSONObject jsonobj = new JSONObject(responseString);
					// A missing "status" throws and is caught below. Any status other than "ok",
					// or an empty result, saves nothing; else the first food's fingerprint is kept.
					if (jsonobj.getString("status").equals("ok")) {
						//保存回来的查询关键字和指纹信息数据
						saveSearchRes(global_keywords,jsonobj.getJSONArray("result").getJSONObject(0).getString("food_fp"));
						// 处理搜索结果
						goSearchDB(responseString);
					}
				} catch (Exception e) {
					// A failed decrypt, bad JSON, or a missing key or array entry all end here and
					// are only printed. The dialog was already dismissed above.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody,Throwable error) {
				// 关闭
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		
	}
	//返回状态为ok时进入详情处理
	private void goSearchDB(String responseString) throws JSONException {
		// Parses the reply again and checks the status again before handing it on. From
		// startSearch the status has already been checked as "ok".
		JSONObject jsonobj = new JSONObject(responseString);
		if (jsonobj.getString("status").equals("ok")) {
			goDBDetailVC(responseString);
		}

	}
	private void goDBDetailVC(String responseString) {
		
		
	}
	//保存点击的搜索关键字和指纹到本地，已存在时搜索次数加1
	private void saveCurSearchkey(String keystr,String fingerprint){
		// These are the values for a new row: a count of 1, today's date and the current
		// timestamp.
		ContentValues values = new ContentValues();
			values.put("search_source", "1");
			values.put("search_words", keystr);
			values.put("search_day",DateUtils.getYearMonthDay());
			values.put("create_ts",DateUtils.getFulltime());
			values.put("fingerprint",fingerprint);
			values.put("search_num","1");
		//查询关键字是否存在存放查询关键值的数据表 (this screen's source '1' rows only)
		String sql="select search_num from t_search_words where search_words=? and search_source='1'";
		dbHelper = new DBHelper(mContext);
		// Looks up whether this keyword already has a row among the source-'1' rows.
		List<Object[]> list = dbHelper.getItemList(sql,new String[]{keystr},1);
		if(list.size()==0){
			// 插入数据库
			dbHelper = new DBHelper(mContext);
			dbHelper.insert(values,"t_search_words");
		}else{
			Object[] obb = list.get(0);
			String search_num=obb[0].toString();
			// The stored count is read as text and raised by one; for example, "4" is stored back
			// as "5".
			values.put("search_num", Integer.toString(Integer.parseInt(search_num)+1));
			values.put("fingerprint",fingerprint);
			// 更新数据库，如果有数据更新search_num，否则插入数据
			dbHelper = new DBHelper(mContext);
			// The update also rewrites search_day and create_ts, so a repeat search moves the
			// row's dates to now. If zero rows match, for example because the row was deleted
			// after the lookup, the code falls back to an insert.
			int num = dbHelper.update("t_search_words",values, "search_words=? and search_source='1'", new String[] { keystr });
			if (num <= 0) {
				dbHelper = new DBHelper(mContext);
				dbHelper.insert(values,"t_search_words");
			}
		}
	}
	private void clearHis() {
		// This deletes only the '1' rows this screen lists; other screens' history stays.
		String sql="delete from t_search_words where search_source='1'";
		dbHelper = new DBHelper(mContext);
		dbHelper.execSql(sql);
		
		mData.clear();
		// The clear footer sits inside the list, so it hides along with the list. fromDBHistory
		// shows the list again once there are entries.
		listview_common.setVisibility(View.GONE);
		curadapter.notifyDataSetChanged();
	}
	//保存搜索的数据库信息到本地
	private void saveSearchRes(String keywords, String fingerprint) {
		ContentValues values = new ContentValues();
			values.put("fingerprint",fingerprint);
		// 更新关键字对应的指纹信息
		dbHelper = new DBHelper(mContext);
		// Only the fingerprint of an existing source-'1' row for this keyword changes. An update
		// inserts nothing, so a keyword with no saved row keeps no result.
		dbHelper.update("t_search_words",values, "search_words=? and search_source='1'", new String[] { String.valueOf(keywords) });
	}
	
	public void checkPic(int position,View v,String imgpath){

		
	}
	//发送联想查询请求，查询到联想数据后显示到页面
	private void loadNetInfo(String keywords) throws JSONException {
		// Callbacks read global_keywords when the response arrives; only the latest request's
		// reply is handled, so it is the keyword sent.
		global_keywords=keywords;
		// The callback compares this captured seq with searchSeq. For example, typing "a" then
		// "ab" sends seq 1 then 2, and a reply to 1 arriving later sees 1 != 2 and is dropped.
		final int seq = ++searchSeq;
		mData.removeAll(mData);
		// The list is emptied and refreshed right away, so old rows disappear while the reply is
		// pending.
		curadapter.notifyDataSetChanged();
		if (Util.checkNet(this) == false) {
			Util.showAlerDialog(this, "请检测网络！");
			// When offline, no request is sent, and the list stays empty behind the no-network
			// panel.
			layout_nonet.setVisibility(View.VISIBLE);
		} else {
			layout_nonet.setVisibility(View.GONE);
			// The footer is hidden because the rows about to appear are suggestions, not history.
			layout_clear.setVisibility(View.GONE);
			String realJsonValue = new JSONStringer().object()
				.key("app_key").value(QingbiRestClient.appkey())
				.key("uuid").value(QingbiRestClient.getMyUUID(this))
				.key("platform_type").value("2")
				.key("query").value(keywords)
				.endObject().toString();
			RequestParams liparam = null;
			try {
				//把提交的参数由?替换成data=，并进行AES加密
				liparam = new RequestParams("data",AesUtil.encrypt(realJsonValue));
				System.out.println("data="+liparam.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			QingbiRestClient.getold("/query/sugguest?",liparam,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if (seq != searchSeq) {
						return;
					}
					String response=new String(responseBody);
					try {
						String responseString=AesUtil.decrypt(response);
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject jsonobj = new JSONObject(responseString);
						if (jsonobj.getString("status").equals("ok")) {
							JSONArray jsonArray=jsonobj.getJSONArray("result");
							if(jsonArray.length()>0){
								// Each result supplies a name and a fingerprint. A missing key
								// throws partway through and is caught below, and the items added
								// up to that point stay in mData.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									FoodSearch item = new FoodSearch();
									item.setSearch_words(obj.getString("name"));
									item.setViewType(0);
									item.setFingerprint(obj.getString("fingerprint"));
									item.setIs_compare(CompareInfo.isCompareInfo(mContext,obj.getString("fingerprint")));
									mData.add(item);
								}
								// 如果每页显示数大于查询的数目，则认为还有，需要查询
								if(jsonArray.length()>=10){
									page_num=page_num+1;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs even after a parse error, so a bad reply shows the "not found"
					// message using the current global_keywords.
					if(mData.size()>0){
						listview_common.setVisibility(View.VISIBLE);
						rlayout_noinfo.setVisibility(View.GONE);
					}else{
						listview_common.setVisibility(View.GONE);
						rlayout_noinfo.setVisibility(View.VISIBLE);
						TextView textview_noinfo=(TextView)findViewById(R.id.textview_noinfo);
						textview_noinfo.setText("抱歉，没有搜到“"+global_keywords+"”");
					}
					curadapter.notifyDataSetChanged();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody,Throwable error) {
					if(mData.size()>0){
						listview_common.setVisibility(View.VISIBLE);
					}else{
						listview_common.setVisibility(View.GONE);
					}
					curadapter.notifyDataSetChanged();
				}
			});
			
		}
		
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode="+requestCode);
		System.out.println("resultCode="+resultCode);
		// Only the result code is checked: result code 2 from any child screen also closes this
		// screen. Other codes fall through to super.
		switch(resultCode){
			case 2:
				System.out.println("requestCode="+requestCode);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		// The page label must match the one in onPause, so that each page start pairs with its
		// end.
		super.onResume();
		//重载的函数，监控各页面停留时间
		StatService.onPageStart(this, "食物库-搜索页");
	}


	@Override
	protected void onPause() {
		super.onPause();
		//重载的函数，监控各页面停留时间
		StatService.onPageEnd(this,"食物库-搜索页");
	}
}
