/*
 * Shows a paged list of articles for the "title" and "days" values passed in the launching intent,
 * with a spinner footer for loading more. onCreate sets up the list and queues handler message 0,
 * which clears the rows, shows a progress dialog and requests page 1. Each request sends an
 * AES-encrypted JSON body holding the device id, days and page, then decrypts the reply and
 * appends KBModel rows to mCommonKBData. endListNum holds the size of the latest page; onScroll
 * reads it to show or hide the footer, and onScrollStateChanged reads it to decide whether to
 * fetch the next page. Tapping a row opens its details and marks it read locally.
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.ralvevik.adapter.KBModel;
import com.ralvevik.adapter.KBMorelistAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class KBMoreListActivity extends Activity implements
		OnScrollListener {
	/**
	 * Kept so the anonymous HTTP callback can show the failure alert with the activity as its
	 * context.
	 */
	private Context context = this;
	
	private KBMorelistAdapter curAdapter;

	/**
	 * Backs curAdapter. Each successful reply appends to it, and only first() empties it.
	 */
	private List<KBModel> mCommonKBData = new ArrayList<KBModel>();
	private ListView listView_food;
	private ProgressDialog progressDialog;
	/**
	 * Expected page size: a reply with at least this many rows means another page may exist.
	 */
	private int listNum = 10;
	/**
	 * Row count of the most recent reply. It starts at 0, so the footer stays hidden and no more
	 * is fetched until a full page has arrived.
	 */
	private int endListNum = 0;
	private View moreView;
	private ProgressBar pg;
	/**
	 * Next page to request. first() resets it to 1, and a full reply advances it.
	 */
	private int page_num = 1;
	private String title;
	private String days;

	private RelativeLayout rlayout_noinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kbmore_list);
		
		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent=getIntent();
		title = intent.getStringExtra("title");
		days = intent.getStringExtra("days");
		rlayout_noinfo = (RelativeLayout) findViewById(R.id.rlayout_noinfo);
		TextView tv_top_center = (TextView) findViewById(R.id.tv_top_center);
		tv_top_center.setText(title);

		curAdapter = new KBMorelistAdapter(this, mCommonKBData);

		listView_food = (ListView) findViewById(R.id.listview_food);
		// pg, the footer's spinner, also tells onScrollStateChanged whether a page request is
		// already in progress.
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		// The footer is added before setAdapter, which older Android releases require.
		listView_food.addFooterView(moreView);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击底部加载视图时不处理
				if (arg2 >= mCommonKBData.size()) {
					return;
				}
				// There is no header view, so list positions map directly onto mCommonKBData
				// indexes.
				KBModel fm = mCommonKBData.get(arg2);
				Intent i=new Intent(KBMoreListActivity.this,KBDetailsActivity.class);
				i.putExtra("kbid", fm.getKb_id());
				i.putExtra("kbtitle", fm.getKb_title());
				i.putExtra("kbcontent", "");
				i.putExtra("kbtime", fm.getKb_time());
				startActivityForResult(i, 0);
				//修改is_read
				if(Integer.valueOf(fm.getKb_isread())==0){
					fm.setKb_isread("1");
					mCommonKBData.set(arg2,fm);
					curAdapter.notifyDataSetChanged(); 
				}
				
			}
		});
		
		// Loading is queued on the main-thread handler instead of calling first() directly, so it
		// runs only after onCreate has returned.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so the statistics
		// service pairs them.
		StatService.onPageStart(this, "资讯-列表页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯-列表页");
	}
	/**
	 * Message 0 triggers a full reload. onScrollStateChanged also uses this handler to delay the
	 * next-page request.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				first();
				
				break;
			}
		};
	};

	private void first() {
		// Passing the list to its own removeAll empties it.
		mCommonKBData.removeAll(mCommonKBData);
		curAdapter.notifyDataSetChanged();
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage("正在获取...");
		progressDialog.show();
		page_num = 1;
		getKBMoreInfoNetDate();
	}

	private void getKBMoreInfoNetDate() {
		// For page 1 the body is {"device_id":…, "days":…, "page":1}. If building it fails,
		// realJsonValue stays null.
		String realJsonValue=null;
		try {
			realJsonValue = new JSONStringer().object()
					.key("device_id").value(QingbiRestClient.getMyUUID(this))
					.key("days").value(days)
					.key("page").value(page_num)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
        RequestParams liparam = null;
		try {
			// The whole encrypted body goes out as one "data" query parameter to
			// /article/hot/more.
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        String pathurl = "/article/hot/more?";
		QingbiRestClient.get(pathurl, liparam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Both callbacks hide the dialog and the footer spinner. A visible spinner
						// blocks further scroll fetches.
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						pg.setVisibility(View.GONE);
						String response = new String(responseBody);
						try {
							// Any decryption, parsing or missing-key error is caught below, and
							// rows already loaded stay as they are.
							String responseString=AesUtil.decrypt(response);
							System.out.println("response="+response);
							System.out.println("responseString="+responseString);
							JSONObject jsonobj=new JSONObject(responseString);
							// Only a "success" status adds rows. Any other status still reaches
							// the empty-view check below.
							if (jsonobj.getString("status").equals("success")) {
								JSONArray jsonArray=jsonobj.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									KBModel item=new KBModel();
									String path=oj.getString("pic_paths");
									item.setKb_pic(path);
									// Layout type follows the comma-separated picture count: one
									// or two paths give type 1, three or more give type 2, and an
									// empty string gives type 1 too, with the placeholder picture.
									if(path.length()>0){
										String[] patharr=path.split(",");
										if(patharr.length==1||patharr.length==2){
											item.setKb_viewtype(1);
										}else{
											item.setKb_viewtype(2);
										}
									}else{
										item.setKb_viewtype(1);
									}
									item.setKb_id(oj.getString("article_id"));
									item.setKb_title(oj.getString("title"));
									item.setKb_time(oj.getString("publish_ts"));
									item.setKb_isread(oj.getString("is_read"));
									item.setKb_read_num(oj.getString("read_num"));
									mCommonKBData.add(item);
								}
								// With listNum 10, a 10-row reply sets endListNum to 10 and moves
								// page_num from 1 to 2. A 4-row reply sets endListNum to 4 and
								// leaves page_num alone, so the footer hides and no further fetch
								// happens.
								endListNum=jsonArray.length();
								if(endListNum>=listNum){
									page_num = page_num +1;
								}
								curAdapter.notifyDataSetChanged();								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The no-info panel shows only when nothing at all has loaded, not when a
						// later page comes back empty.
						if (mCommonKBData.size() == 0) {
							rlayout_noinfo.setVisibility(View.VISIBLE);
						} else {
							rlayout_noinfo.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
		
                        if(progressDialog!=null){
    						progressDialog.dismiss();
    					}
                        
						pg.setVisibility(View.GONE);
						// page_num and endListNum are left unchanged, so scrolling to the bottom
						// again retries the same page.
						QingbiCommon.showAlerDialog(context, "网络连接失败");
						if (mCommonKBData.size() == 0) {
							rlayout_noinfo.setVisibility(View.VISIBLE);
						} else {
							rlayout_noinfo.setVisibility(View.GONE);
						}
					}
				});

	}

	/*
	 * 滚动到底部时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount() - 1));
		// getCount includes the footer, so this matches when the list has settled with the footer
		// row as the last visible item.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&&listView_food.getLastVisiblePosition() == listView_food.getCount() - 1 ) {
			// More is fetched only when the last page held exactly listNum rows, the same rule
			// that decides whether the footer is shown, and no page is on its way (its spinner
			// shows until the reply).
			if(endListNum==listNum && pg.getVisibility()!=View.VISIBLE){
			pg.setVisibility(View.VISIBLE);
			// 获取数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getKBMoreInfoNetDate();
					
					// The request is asynchronous, so the new rows arrive later and onSuccess
					// notifies the adapter again.
					curAdapter.notifyDataSetChanged();
				}
			}, 2000);
		} 
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// This runs on every scroll callback, so the footer follows the size of the latest page.
		if(endListNum<listNum){
			moreView.setVisibility(View.GONE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
		
	
	}

}
