/*
 * Shows the paged list of articles for one tag, taking "tag" and "title" from the starting intent.
 * onCreate posts a handler message that runs first(), which empties the list and requests page 1.
 * Each successful reply appends its articles to mCommonKBData, which the adapter displays. A reply
 * with a full page (listNum items) moves page_num forward and keeps the footer shown. When
 * scrolling stops on the footer, the next page is requested after a two-second delay. Tapping an
 * article opens KBDetailsActivity and marks the article read only in the local list.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class KBListActivity extends Activity implements  AbsListView.OnScrollListener{


	private ListView listView_food;
	private KBListAdapter curAdapter;
	private Context context=this;
	private   View moreView;
	private   ProgressBar pg;
	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private	 List<KBModel> mCommonKBData = new ArrayList<>();
	/**
	 * Size of a full page; a reply this long means more pages may exist.
	 */
	private  int listNum=10;  //加载几条数据
	/**
	 * Item count of the last successful reply. It starts at 0, so the footer stays hidden and no
	 * further page loads until a reply brings a full page.
	 */
	private int endListNum=0; //变化
	/**
	 * One-based page number sent as page_no; it advances only after a full page.
	 */
	private int page_num=1;
	private int page_size=10;
	/**
	 * Defaults to 0 when the intent carries no "tag" extra.
	 */
	private int curTag=0; //当前tag
	private ProgressDialog progressDialog;
	private RelativeLayout  rlayout_noinfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kblist);
		rlayout_noinfo=(RelativeLayout) findViewById(R.id.rlayout_noinfo);
		Intent  intent=getIntent();		
		curTag =intent.getIntExtra("tag", 0);
		
		TextView  tv_top_center = (TextView) findViewById(R.id.tv_top_center);
		tv_top_center.setText(intent.getStringExtra("title"));
		
		
		curAdapter = new KBListAdapter(this, mCommonKBData);
		listView_food=(ListView) findViewById(R.id.listview_food);	
		// Footer row holding the spinner pg; pg's visibility also serves as the "load in progress"
		// flag. The footer is added before setAdapter, which older platform versions require.
		moreView =getLayoutInflater().inflate(R.layout.listview_moredata, null);	
		pg=(ProgressBar) moreView.findViewById(R.id.pg);
		listView_food.addFooterView(moreView);
		listView_food.setAdapter(curAdapter);
		listView_food.setOnScrollListener(this);	
		
		listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// the footer view has no data item behind it
				if(position>=mCommonKBData.size()){
					return;
				}
				// There is no header view, so position maps straight to a list index.
				KBModel fm =mCommonKBData.get(position);
				Intent i =new Intent(KBListActivity.this,KBDetailsActivity.class);
				i.putExtra("kbid", fm.getKb_id());
				i.putExtra("kbtitle", fm.getKb_title());
				i.putExtra("kbcontent","");
				i.putExtra("kbtime", fm.getKb_time());
				startActivityForResult(i,0);
				// is_read must be numeric text; "0" means unread, and the change to "1" only
				// redraws the row, no request is sent.
				if(Integer.valueOf(fm.getKb_isread())==0){
					fm.setKb_isread("1");
					mCommonKBData.set(position, fm);
					curAdapter.notifyDataSetChanged();
				}
			}
		});
		// Deferred through the handler, so first() runs on the main thread after onCreate has
		// finished.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Only message 0 is handled, and it starts a fresh load from page 1.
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
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"资讯-列表页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"资讯-列表页");
	}
	
	/**
	 * Empties the list by removing all of its own elements. Without a network it only alerts and
	 * leaves the no-info view untouched.
	 */
	private void first() {
		 mCommonKBData.removeAll(mCommonKBData);
		 curAdapter.notifyDataSetChanged();
		if(!Util.checkNet(this)){
			Util.showAlerDialog(this, "请检测网络！");
		}else{		
			progressDialog =new ProgressDialog(this);
			progressDialog.setMessage("正在获取...");
			progressDialog.show();
			page_num=1;
			getKBInfoNetDate();		
		}
	}
	
	private void getKBInfoNetDate() {		
		String realJsonValue =null;
		try {
			// The request body holds device_id, user_id, page_no and tag. If building it throws,
			// realJsonValue stays null and is still passed to encrypt.
			realJsonValue=new JSONStringer().object().key("device_id").value(QingbiRestClient.getMyUUID(this)).key("user_id").value(QingbiRestClient.getMyUserId(this)).key("page_no").value(page_num).key("tag").value(curTag).endObject().toString();
		} catch (JSONException e1) {			e1.printStackTrace();		}
		System.out.println("realJsonValue="+realJsonValue);
		RequestParams liparam=null;
		try {
			liparam=new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) { 			e1.printStackTrace();}
		QingbiRestClient.get("/tag/articles?", liparam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {			
				//请求成功
				if(progressDialog!=null){
					progressDialog.dismiss();		}
				// Hiding pg re-arms loading more in onScrollStateChanged, on both success and
				// failure.
				pg.setVisibility(View.GONE);
				String response = new String(responseBody);
				try {
					String responseString =AesUtil.decrypt(response) ;
						System.out.println("response="+response);
						System.out.println("responseString="+responseString);
						JSONObject  jsonobj=new JSONObject(responseString);
						if(jsonobj.getString("status").equals("success")){
							JSONArray jsonArray =jsonobj.getJSONArray("data");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject oj = jsonArray.getJSONObject(i);
								KBModel item=new KBModel();
								// View type comes from the comma-separated picture paths: one or
								// two paths give 1, three or more give 2, and an empty string
								// gives 3. For example "a.jpg,b.jpg,c.jpg" splits into 3 parts and
								// gives 2.
								String path=oj.getString("pic_paths");
								item.setKb_pic(path);
								if(path.length()>0){
									String[] patharr = path.split(",");
									if(patharr.length==1||patharr.length==2){
										item.setKb_viewtype(1);
									}else{
										item.setKb_viewtype(2);
									}
								}
								else{
									item.setKb_viewtype(3);
								}
								
								item.setKb_id(oj.getString("article_id"));
								
								item.setKb_raw_content(oj.getString("raw_content"));
								
								item.setKb_title(oj.getString("title"));
								item.setKb_time(oj.getString("publish_ts"));
								item.setKb_isread(oj.getString("is_read"));
								mCommonKBData.add(item);
							}
							// With 10 items the count equals listNum, so page_num goes from 1 to 2
							// and the footer stays shown. With 6 items the footer hides and no
							// further page is requested.
							endListNum=jsonArray.length();
							if(jsonArray.length() >= listNum){  page_num++;	}
							curAdapter.notifyDataSetChanged();
						}
				} catch (Exception e) {		
					// A parse error leaves endListNum and page_num unchanged, so the same page can
					// be asked for again.
					e.printStackTrace();
				}	
				// The no-info view reflects the list after every reply, so it also shows when page
				// 1 arrives empty.
				if(mCommonKBData.size()==0){
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else{
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				//请求失败
				if(progressDialog!=null){
					progressDialog.dismiss();
				}	
				pg.setVisibility(View.GONE);
				QingbiCommon.showAlerDialog(context,"网络连接失败");
				if(mCommonKBData.size()==0){
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else{
					rlayout_noinfo.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount() - 1));
		// Loads more only when scrolling is idle, the footer (counted in getCount) is the last
		// visible row, the previous page was exactly full, and no page is on its way.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listView_food.getLastVisiblePosition() == listView_food
						.getCount() - 1 && endListNum==listNum && pg.getVisibility()!=View.VISIBLE) {
			pg.setVisibility(View.VISIBLE);
			// The request is asynchronous, so the spinner hides when its reply arrives. New rows
			// appear when onSuccess appends them.
			handler.postDelayed(new Runnable() {
				public void run() {
					loadMoreDate();
					// This refresh runs before the reply arrives; onSuccess refreshes again after
					// appending.
					curAdapter.notifyDataSetChanged();
				}
			}, 2000);
		}	
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Re-evaluated on every scroll callback, so the footer follows endListNum.
		if (endListNum<listNum) {  // 判断是否是最后一行  ,最后一行了,
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Requests page_num as already advanced by the last full reply.
	 */
	private void loadMoreDate(){
		getKBInfoNetDate();
	}
}
