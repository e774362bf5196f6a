/*
 * Lists the user's frequently used foods, fetched page by page from the server's analyze endpoint.
 * Each request sends AES-encrypted JSON carrying the page number, page size, sort field and
 * direction. Two tab buttons choose the sort field and flip its direction; each tap resets to page
 * 1, empties the shared list and refetches. Each response appends FoodModel rows to
 * mCommonFoodData, which the adapter displays, and advances page_num only after a full page.
 * Stopping the scroll at the bottom schedules the next page, while row taps open food details and
 * picture taps open a full-size image.
 */
package com.renralin.myself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.MyFoodListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.BigImgActivity;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MyFoodActivity extends Activity implements
		AbsListView.OnScrollListener,CheckMainListListener {

	/**
	 * Shared with the adapter by reference, so it is only ever mutated in place, never replaced.
	 */
	private List<FoodModel> mCommonFoodData=new ArrayList<FoodModel>();
	private MyFoodListAdapter curAdapter;
	private ListView listView_food;
	private ProgressBar pg; //进度
	private View moreView;  //加载更多
	private ProgressDialog progressDialog;
	private Button btn01,btn02;
	private RelativeLayout rlayout_noinfo;

	
	private Context context=this;
	/**
	 * Size of a full page. A page of this length means more may follow, and it enables the footer
	 * and load-more.
	 */
	private int listNum=10;
	/**
	 * Row count of the latest page. It starts at 0, which keeps the footer hidden and load-more
	 * off until a full page arrives.
	 */
	private int endListNum=0;
	/**
	 * Next page to request, starting at 1, reset by the tabs and raised only after a full page.
	 */
	private int page_num=1;
	/**
	 * Sent to the server; it matches listNum, which is what the full-page check relies on.
	 */
	private int page_size=10;
	/** True from a load-more's scheduling until its answer lands, so the page is asked for once. */
	private boolean loadingMore=false;
	/**
	 * Field the server sorts by, either unit_calory or use_num, chosen by the tab buttons.
	 */
	private String sortField="unit_calory";
	/**
	 * Each tab keeps its own direction here and in sort_pl, so switching tabs resumes that tab's
	 * last order.
	 */
	private String sort_calory;
	private String sort_pl;
	
	/**
	 * Created on the main thread with the activity, so its messages run there and can touch views.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what) {
			// Message 0 triggers the first load with a dialog; it is sent once, at the end of
			// onCreate.
			case 0:
				progressDialog=new ProgressDialog(context);
				progressDialog.setMessage("正在获取...");
				progressDialog.show();
				
				// The first load always uses the calorie direction, matching tab 1 being selected
				// at start.
				getMyfoodInfoNetDate(sort_calory);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_food);
		
		//初始化排序
		sort_calory="desc";
		sort_pl="desc";
		
		ImageButton imgbtn_top_left=(ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFoodActivity.this.finish();
			}
		});
		//初始化食物列表
		curAdapter=new MyFoodListAdapter(this,mCommonFoodData);
		curAdapter.setListener(this);
		listView_food=(ListView) findViewById(R.id.listview_food);
		// The footer carries the loading spinner and sits at position mCommonFoodData.size(),
		// after the last row.
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);  
        pg = (ProgressBar) moreView.findViewById(R.id.pg);  
        // The footer is added before setAdapter, which older ListView versions require.
        listView_food.addFooterView(moreView);
        listView_food.setAdapter(curAdapter);
        listView_food.setOnScrollListener(this);
        listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击底部加载栏时忽略
				if(position>=mCommonFoodData.size()){
					return;
				}
				FoodModel cf=mCommonFoodData.get(position);
				Intent i=new Intent(MyFoodActivity.this,FoodDetailsActivity.class);
				// The food_fp fingerprint and name identify the food on the details screen.
				i.putExtra("food_fp", cf.getFood_fp());
				i.putExtra("title", cf.getFood_name());
				i.putExtra("fromnum", 1);
				MyFoodActivity.this.startActivityForResult(i, 0);
			}
		});

		
		
        //栏目1
		btn01=(Button) findViewById(R.id.bt1);
		btn01.setTextColor(getResources().getColor(R.color.topbarColor));
		btn01.setSelected(true);
		// Tapping tab 1 always flips its direction, even when it is already selected: from the
		// initial desc, the first tap requests asc.
		btn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn01.setTextColor(getResources().getColor(R.color.topbarColor));
				btn02.setTextColor(getResources().getColor(R.color.fontColor05));
				btn01.setSelected(true);
				btn02.setSelected(false);
				sortField="unit_calory";
				if(sort_calory.equals("desc")){
					sort_calory="asc";
					btn01.setText(R.string.myfood_btn01_s);
				}else{
					sort_calory="desc";
					btn01.setText(R.string.myfood_btn01_x);
				}
				// Page 1 and an empty list must be set before the request, or new rows would
				// append to the old order.
				page_num=1;
				// Removing the list's own elements from itself empties it.
				mCommonFoodData.removeAll(mCommonFoodData);
				curAdapter.notifyDataSetChanged();
				getMyfoodInfoNetDate(sort_calory);
			}
		});
		
		//栏目2
		btn02=(Button) findViewById(R.id.bt2);
		// Tab 2 mirrors tab 1, sorting by use_num with its own direction in sort_pl.
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn01.setSelected(false);
				btn02.setSelected(true);
				btn01.setTextColor(getResources().getColor(R.color.fontColor05));
				btn02.setTextColor(getResources().getColor(R.color.topbarColor));
				sortField="use_num";
				if(sort_pl.equals("desc")){
					sort_pl="asc";
					btn02.setText(R.string.myfood_btn02_s);
				}else{
					sort_pl="desc";
					btn02.setText(R.string.myfood_btn02_x);
				}
				page_num=1;
				mCommonFoodData.removeAll(mCommonFoodData);
				curAdapter.notifyDataSetChanged();
				getMyfoodInfoNetDate(sort_pl);
			}
		});
		
		rlayout_noinfo=(RelativeLayout) findViewById(R.id.rlayout_noinfo);
		// Sent last, so rlayout_noinfo and the list are bound before any response can arrive.
		handler.sendEmptyMessage(0);

	}

	
	/**
	 * direction is the caller's tab direction; sortField, page_num and page_size come from the
	 * fields at call time.
	 */
	private void getMyfoodInfoNetDate(String direction){
		String realJsonValue=null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			realJsonValue = new JSONStringer()
					.object()
					.key("user_id").value(QingbiRestClient.getMyUserId(this))
					.key("page_no").value(page_num)
					.key("page_size").value(page_size)
					.key("sort").value(sortField)
					.key("order").value(direction)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue="+realJsonValue);
		
		RequestParams liparam=null;
		try {
			liparam=new RequestParams("data", AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			
		// Both callbacks clear loadingMore and update the empty-state panel, so a failed load
		// still allows the next scroll to retry.
		QingbiRestClient.get("/analyze/like?",liparam,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null) {
                	progressDialog.dismiss();
                }
                // Cleared before parsing, so a malformed reply does not block later load-more
                // requests.
                loadingMore=false;
                String response=new String(responseBody);
                try {
                	String responseString=AesUtil.decrypt(response);
                	System.out.println("response="+response);
                	System.out.println("responseString="+responseString);
					JSONObject jsonobj=new JSONObject(responseString);
					if(jsonobj.getString("status").equals("success")){
						JSONArray jsonArray=jsonobj.getJSONArray("data");
						
						// getString throws if a key is missing, and that stops the loop, leaving
						// only the rows added before it.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject oj=jsonArray.getJSONObject(i);
							FoodModel	item=new FoodModel();
							item.setViewtype(2);
							item.setUnit_coin(oj.getString("unit_coin"));
							item.setUnit_coin_float(oj.getString("unit_coin_float"));
							item.setUnit_calory(oj.getString("unit_calory"));
							item.setUnit_type(oj.getString("unit_type"));
							item.setFood_name(oj.getString("food_name"));
							item.setFood_fp(oj.getString("food_fp"));
							item.setFat_sign(oj.getString("fat_sign"));
							item.setPagoda_cate_id(oj.getString("pagoda_cate_id"));
							item.setPic_path(oj.getString("pic_path"));
							item.setUse_num(oj.getString("use_num"));
							item.setColoryType(QingbiCommon.getCalorictype(context));
							mCommonFoodData.add(item);
						}
						// This count drives both the footer visibility in onScroll and the
						// load-more test.
						endListNum=jsonArray.length();
						// Ten rows move on to the next page; seven rows leave page_num unchanged
						// and hide the footer, ending paging.
						if(jsonArray.length()>=listNum){
							page_num++;
						}
						curAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                //显示或隐藏暂无信息
				if(mCommonFoodData.size()==0){
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else{
					rlayout_noinfo.setVisibility(View.GONE);
				}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null) {
                	progressDialog.dismiss();
                }
                loadingMore=false;
                //显示或隐藏暂无信息
				if(mCommonFoodData.size()==0){
					rlayout_noinfo.setVisibility(View.VISIBLE);
				}else{
					rlayout_noinfo.setVisibility(View.GONE);
				}
            }
        });
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data=" + listView_food.getLastVisiblePosition() + "==="+ (listView_food.getCount() - 1));
		// Work happens only once scrolling stops; getCount includes the footer, so reaching the
		// last position means the footer is visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (listView_food.getLastVisiblePosition() == listView_food.getCount() - 1) {
				// 加载更多功能的代码
				if(endListNum==listNum && !loadingMore){
					loadingMore=true;
					pg.setVisibility(View.VISIBLE);
					// The request is sent two seconds later, after the spinner is shown.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMoreDate();
							// The spinner is hidden as soon as the request is sent, not when its
							// answer arrives.
							pg.setVisibility(View.GONE);
							curAdapter.notifyDataSetChanged();
						}
					}, 2000);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Recomputed on every scroll callback, so the footer follows the latest page size.
		if(endListNum<listNum){
			moreView.setVisibility(View.GONE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreDate() {
		// Uses the direction of whichever tab is active, keeping later pages in the same order as
		// page 1.
		getMyfoodInfoNetDate(sortField.equals("use_num") ? sort_pl : sort_calory);
		
	}

	/**
	 * Adapter callback for a picture tap; the image path is passed to BigImgActivity unchanged.
	 */
	@Override
	public void checkPic(int position, View v, String imgpath) {
		Log.wtf("img", imgpath);
		Intent i=new Intent(this,BigImgActivity.class);
		i.putExtra("imgPath", imgpath);
		this.startActivity(i);
	}

	@Override
	public void checkCompare(int position) {
		
	}
	
	/**
	 * The page-statistics start and end calls here and in onPause bracket the time this screen is
	 * visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//baidu自动统计
		StatService.onPageStart(this, "我的-常用食物页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		//baidu自动统计
		StatService.onPageEnd(this, "我的-常用食物页");
	}

}
