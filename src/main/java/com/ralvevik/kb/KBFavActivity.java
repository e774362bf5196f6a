/*
 * Lists articles fetched page by page from the /article/favs endpoint for the current user id, and
 * opens the detail screen for a tapped row. onCreate sets up the list, its footer spinner and the
 * back button, then posts a message whose handler runs first(). first() empties the list and
 * requests page 1. Each request sends the user id and page number as AES-encrypted JSON, and each
 * reply is decrypted and turned into KBModel rows appended to mCommonKBFavData, the list given to
 * the adapter. Scrolling to the footer after a full page requests the next page, and endListNum,
 * page_num and the spinner's visibility together decide whether that may happen.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBListAdapter;
import com.ralvevik.adapter.KBModel;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;
import com.renralin.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class KBFavActivity extends Activity implements OnScrollListener {
	private KBListAdapter curAdapter;
	/**
	 * Passed to curAdapter at construction; the code calls notifyDataSetChanged after each change
	 * to it so the list redraws.
	 */
	private List<KBModel> mCommonKBFavData = new ArrayList<KBModel>();

	private ListView listView_food;
	private View moreView;// 加载更多页面
	/**
	 * listNum is the size of a full page, so a reply with exactly this many rows means more may
	 * follow. endListNum holds the row count of the latest successful reply and starts at 0, so
	 * the footer stays hidden until a full page arrives.
	 */
	private int listNum = 10, endListNum = 0;
	/**
	 * page_num is the page_no sent with the next request; first() resets it to 1 and only a full
	 * page advances it.
	 */
	private int page_num = 1, page_size = 10;

	private Context context = this;
	private ProgressDialog progressDialog;
	private ProgressBar pg;
	private RelativeLayout rlayout_noinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbfav);
		rlayout_noinfo = (RelativeLayout) this
				.findViewById(R.id.rlayout_noinfo);
		ImageButton btn_back = (ImageButton) this
				.findViewById(R.id.imgbtn_top_left);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KBFavActivity.this.finish();
			}
		});
		curAdapter = new KBListAdapter(this, mCommonKBFavData);
		listView_food = (ListView) this.findViewById(R.id.listview_food);
		moreView = getLayoutInflater()
				.inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The footer is added before setAdapter because older Android releases reject footers
		// added after an adapter is set; its position is just after the last data row.
		listView_food.addFooterView(moreView);

		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the footer view has no data item behind it
				if (arg2 >= mCommonKBFavData.size()) {
					return;
				}
				KBModel fm = mCommonKBFavData.get(arg2);
				Intent i = new Intent(KBFavActivity.this,
						KBDetailsActivity.class);
				i.putExtra("kbid", fm.getKb_id());
				i.putExtra("kbtitle", fm.getKb_title());
				i.putExtra("kbtime", fm.getKb_time());
				KBFavActivity.this.startActivityForResult(i, 0);

			}

		});
		// Queues the first load so it runs on the main thread after onCreate returns, once every
		// view above is set up.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created on the main thread, so its messages and posted runnables run there, where views and
	 * the list may be touched; message 0 starts a fresh load.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				first();
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	private void first() {

		// Removing the list from itself empties it, so a reload starts with no rows.
		mCommonKBFavData.removeAll(mCommonKBFavData);
		curAdapter.notifyDataSetChanged();

		// When offline only an alert appears: no request is sent, no dialog or spinner shows, and
		// the emptied list stays empty.
		if (!Util.checkNet(KBFavActivity.this)) {

			Util.showAlerDialog(this, "请检测网络！");
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在获取...");
			progressDialog.show();

			page_num = 1;
			getMyKBFavInfoNetDate();

		}

	}

	private void getMyKBFavInfoNetDate() {
		String realJsonValue = null;
		try {
			// The body is a JSON object with user_id and page_no, for example page_no 2 once the
			// first page came back full.
			realJsonValue = (new JSONStringer().object()
					.key("user_id")
					.value(QingbiRestClient.getMyUserId(KBFavActivity.this))
					.key("page_no").value(page_num).endObject()).toString();

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);

		RequestParams liparam = null;
		try {
			// The JSON string is AES-encrypted by AesUtil and sent as the single request parameter
			// named data.
			liparam = new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		QingbiRestClient.get("/article/favs?", liparam,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						// The dialog exists only after first() has run with a network, hence the
						// null check; dismissing an already dismissed dialog on later pages has no
						// visible effect.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						pg.setVisibility(View.GONE);
						// The reply bytes are read with the platform default charset and decrypted
						// before parsing as JSON.
						String response = new String(responseBody);
						try {
							String responseString = AesUtil.decrypt(response);
							System.out.println("response=" + response);
							System.out
									.println("responseString=" + responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							// Only a status of success adds rows; any other status leaves the list
							// unchanged, and the empty-state view below still updates.
							if (jsonobj.getString("status").equals("success")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									KBModel item = new KBModel();
									String path = oj.getString("pic_paths");
									item.setKb_pic(path);
									// The view type comes from the comma-separated picture list:
									// one or two paths give type 1, three or more give type 2 (for
									// example "a,b,c" splits into 3 parts), and an empty string
									// gives type 3.
									if (path.length() > 0) {
										String[] patharr = path.split(",");
										if (patharr.length == 1
												|| patharr.length == 2) {
											item.setKb_viewtype(1);
										} else {
											item.setKb_viewtype(2);
										}

									} else {
										item.setKb_viewtype(3);
									}
									item.setKb_id(oj.getString("article_id"));
									item.setKb_content(oj.getString("content"));
									item.setKb_raw_content(oj
											.getString("raw_content"));
									item.setKb_title(oj.getString("title"));
									item.setKb_time(oj.getString("publish_ts"));
									item.setKb_isread("0");
									mCommonKBFavData.add(item);

								}
								// Example: a 10-row reply sets endListNum to 10 and moves page_num
								// from 1 to 2, so reaching the footer may load page 2. A 7-row
								// reply leaves page_num at 1 and endListNum at 7, which hides the
								// footer and blocks further loads.
								endListNum = jsonArray.length();
								if (jsonArray.length() >= listNum) {
									page_num++;
								}
								curAdapter.notifyDataSetChanged();

							}
						} catch (Exception e) {
							// A missing key or malformed JSON stops the loop, but rows already
							// added stay in the list and endListNum keeps its previous value.
							e.printStackTrace();
						}
						// After any successful reply, the empty-state view shows only while the
						// list holds no rows.
						if(mCommonKBFavData.size()==0){
							rlayout_noinfo.setVisibility(View.VISIBLE);
						}else{
							rlayout_noinfo.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						pg.setVisibility(View.GONE);
						QingbiCommon.showAlerDialog(context, "网络连接失败");
						if(mCommonKBFavData.size()==0){
							rlayout_noinfo.setVisibility(View.VISIBLE);
						}else{
							rlayout_noinfo.setVisibility(View.GONE);
						}
					}

				});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data=" + listView_food.getLastVisiblePosition()
				+ "===" + (listView_food.getCount() - 1));
		// The footer counts in getCount(), so getCount() - 1 is the footer's position, which means
		// the user has reached the bottom. The spinner shows while a page is on its way, and no
		// second load of the same page starts then.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& listView_food.getLastVisiblePosition() == (listView_food
						.getCount() - 1) && endListNum == listNum
				&& pg.getVisibility() != View.VISIBLE) {
			pg.setVisibility(View.VISIBLE);
			// The request waits 2 seconds while the spinner stays visible, so further scroll stops
			// during the wait start nothing. The last full page already advanced page_num, so this
			// request asks for the following page.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					getMyKBFavInfoNetDate();
					// The request only starts here; the spinner hides when its reply arrives.
					curAdapter.notifyDataSetChanged();

				}
			}, 2000);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer hides when the last reply had fewer than listNum rows, which also covers the
		// initial 0 and an empty page, and shows again after a full page.
		if (endListNum < listNum) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The start and end calls use the same page label and bracket the time this screen is in
		// the foreground.
		StatService.onPageStart(KBFavActivity.this, "我的-收藏页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(KBFavActivity.this, "我的-收藏页");

	}

}
