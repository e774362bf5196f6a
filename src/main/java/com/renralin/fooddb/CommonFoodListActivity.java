/*
 * Shows a paged list of foods fetched from a server, in one of three modes set by the "foodtype"
 * intent extra: "1" searches brands by the title, "2" lists a category with three sort tabs, and
 * any other value lists a user group by sign. onCreate builds the header tabs (except in mode 1)
 * and the list with a footer, then posts message 0 so the handler runs firstload. Each request
 * sends its JSON encrypted with AesUtil as a single "data" parameter; the decrypted reply is
 * parsed into FoodModel rows appended to mMyFoodData, which backs MainListAdapter. Scrolling to
 * the footer after a full page loads the next page, and compare toggles go through CompareInfo and
 * its callbacks.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.MainListAdapter;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.model.CommonFood;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the scroll listener, the adapter's listener (checkPic, checkCompare) and CompareInfo's
 * listener (addCompareFoodSuccess, clearCompareFood).
 */
public class CommonFoodListActivity extends Activity implements OnScrollListener,CheckMainListListener,CompareInfoListListener {
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private HorizontalScrollView hsv;
	private LinearLayout layout_header;
	private ScrollView sv;
	private ListView listView_food;
	
	/**
	 * Read from the intent. Category mode sends it as parent_cate_id; user-group mode maps it to
	 * sign_name in onCreate.
	 */
	private int btnid;
	protected List<CommonFood> mCommonFoodData=new ArrayList<CommonFood>();
	private Context mContext=this;
	
	private int listNum=10; //分页大小
	/**
	 * Row count of the last reply. onScroll and onScrollStateChanged compare it with listNum to
	 * decide whether the footer shows and whether another page is loaded.
	 */
	private int endListNum=0;
	/**
	 * Tabs 1, 2 and 3 set this to 3, 2 and 1; only user-group requests send it.
	 */
	private int sign_value=3;
	/**
	 * Next page to request. goNetFoodInfo resets it to 1, and a reply advances it only when it
	 * held at least listNum rows.
	 */
	private int page_num=1;
	private MainListAdapter curadapter;
	
	/**
	 * Backing list of the adapter: header rows have viewtype -1 and food rows have viewtype 1.
	 */
	protected List<FoodModel> mMyFoodData=new ArrayList<FoodModel>();
	
	private View moreView;
	private ProgressBar pg;
	private String title="";
	private String foodtype; //1=品牌食品 2=分类食品
	private int curSellistId=0;
	/**
	 * Bumped by every loadfoodInfoNetDate call; brand loads do not use it.
	 */
	private int loadSeq=0; //only the reply to the latest list request is shown
	

	private String orderstr="hot_num"; //排序类型
	/**
	 * One direction per tab, each starting at desc and flipped by onSelectBtn; loadfoodInfoNetDate
	 * sends the one that matches orderstr.
	 */
	private String sort_calory="desc";
	private String sort_cj="desc";
	private String sort_bfg="desc";
	private String sign_name;//接口参数 sign
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_common_food_list);
		
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		foodtype = intent.getStringExtra("foodtype");
		btnid = intent.getIntExtra("btnid", 0);
		
		TextView titleHeader = (TextView) findViewById(R.id.tv_top_center);
		titleHeader.setText(title);
		ImageButton imgbtn_top_left= (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hsv=(HorizontalScrollView) findViewById(R.id.hsv);
		layout_header = (LinearLayout) findViewById(R.id.layout_header);
		// Brand mode hides the tab strip, so btn1-btn3 stay null there.
		if (!foodtype.equals("1")){
			//获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);    
			int width = dm.widthPixels;     
			// Each of the three tabs gets a third of the screen width, e.g. 1080 px gives 360 px
			// tabs.
			int btnwidth=width/3;
			
			
			 btn1=new Button(this);
			 btn1.setTextSize(15); 
			 btn1.setBackgroundResource(R.drawable.button_style);
			 btn1.setTextColor(getResources().getColor(R.color.topbarColor));
			if (foodtype.equals("2")) {
				btn1.setText(R.string.commonfood_header_btn0101);
			}else {
				btn1.setText(R.string.commonfood_header_btn01);
			}
			 
			 btn1.setOnClickListener( new OnClickListener(){ 
				@Override
				public void onClick(View v) {
					// orderstr must be set before selTab, because onSelectBtn flips the direction
					// only for the tab that matches orderstr; goNetFoodInfo then sends the new
					// order.
					v.setSelected(true);
					sign_value=3;
					orderstr="hot_num";
					selTab(1);
					goNetFoodInfo();
				}
			  }); 
			 
			 // Starts selected to match the initial sign_value 3 and orderstr hot_num.
			 btn1.setSelected(true);
			 // The same LayoutParams object is reused for all three tabs.
			 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnwidth, RelativeLayout.LayoutParams.FILL_PARENT);
			 layout_header.addView(btn1,lp);
			 btn2=new Button(this);
			 btn2.setTextSize(15); 
			 btn2.setBackgroundResource(R.drawable.button_style);
			 btn2.setTextColor(getResources().getColor(R.color.fontColor05));
			 
			 if (foodtype.equals("2")) {
				 btn2.setText(R.string.commonfood_header_btn0201);
			 }else {
				 btn2.setText(R.string.commonfood_header_btn02);
			 }
			

			 btn2.setOnClickListener( new OnClickListener(){ 
					@Override
					public void onClick(View v) {
						v.setSelected(true);
						sign_value=2;
						orderstr="unit_calory";
						selTab(2);
						goNetFoodInfo();
					}
				  }); 
			 
			 layout_header.addView(btn2,lp);
			 btn3=new Button(this);
			 btn3.setTextSize(15); 
			 btn3.setBackgroundResource(R.drawable.button_style);
			 btn3.setTextColor(getResources().getColor(R.color.fontColor05));
			 
			 if (foodtype.equals("2")) {
				 btn3.setText(R.string.commonfood_header_btn0301);
			 }else {
				 btn3.setText(R.string.commonfood_header_btn03);
			 }
			

			 btn3.setOnClickListener( new OnClickListener(){ 
					@Override
					public void onClick(View v) {
						v.setSelected(true);
						sign_value=1;
						orderstr="fiber_num";
						selTab(3);
						goNetFoodInfo();
					}
				  }); 
			 
			 layout_header.addView(btn3,lp);
			 
			
			 // In user-group mode btnid selects the sign name sent to the server; values outside
			 // 0-5 leave sign_name null. In category mode btnid is sent as parent_cate_id
			 // instead.
			 switch (btnid) {
					case 0:
						sign_name="health_sign";
						break;
					case 1:
						sign_name="fat_sign";
						break;
					case 2:
						sign_name="sugar_sign";
						break;
					case 3:
						sign_name="gout_sign";
						break;
					case 4:
						sign_name="pressure_sign";
						break;
					case 5:
						sign_name="lipid_sign";
						break;
					default:
						break;	
				}
			 
		}else {
			hsv.setVisibility(View.GONE);
		}
		listView_food = (ListView) findViewById(R.id.listview_food);
		// This footer is shown or hidden by onScroll, and its progress bar is shown or hidden by
		// onScrollStateChanged.
		moreView = getLayoutInflater().inflate(R.layout.listview_moredata, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		curadapter=new MainListAdapter(this,mMyFoodData);
		curadapter.setListener(this);
		// On older platform versions addFooterView must come before setAdapter.
		listView_food.addFooterView(moreView);
		listView_food.setAdapter(curadapter);
		listView_food.setOnScrollListener(this);
		
		listView_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no entry in the data list
				if (position >= mMyFoodData.size()) {
					return;
				}
				FoodModel cf = mMyFoodData.get(position);
				// Header rows (viewtype -1) are not clickable; only food rows open
				// FoodDetailsActivity.
				if (cf.getViewtype()>0) {
					Intent i = new Intent(CommonFoodListActivity.this,FoodDetailsActivity.class);
					i.putExtra("food_fp", cf.getFood_fp());
					i.putExtra("title", cf.getFood_name());
					i.putExtra("fromnum", 2);
					// onActivityResult closes this list too if the details screen returns result
					// code 2.
					CommonFoodListActivity.this.startActivityForResult(i, Activity.RESULT_FIRST_USER);
				}
			}
			
		});
		
		// The first load runs from the main thread's message queue after onCreate returns, not
		// inside onCreate.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Greys and deselects the two other tabs and colours the chosen one. In category mode it also
	 * flips the chosen tab's sort direction.
	 */
	private void selTab(int tag){
		if (tag!=1)
		{
			btn1.setSelected(false);
			btn1.setTextColor(getResources().getColor(R.color.fontColor05));
			
		}else {
			btn1.setTextColor(getResources().getColor(R.color.topbarColor));
		}
		if (tag!=2)
		{
			btn2.setSelected(false);
			btn2.setTextColor(getResources().getColor(R.color.fontColor05));
		}else {
			btn2.setTextColor(getResources().getColor(R.color.topbarColor));
		}
		if (tag!=3)
		{
			btn3.setSelected(false);
			btn3.setTextColor(getResources().getColor(R.color.fontColor05));
		}else {
			btn3.setTextColor(getResources().getColor(R.color.topbarColor));
		}
		
		if (foodtype.equals("2")){
			onSelectBtn(tag);
		}
	}
	 
	/**
	 * Every click on a tab flips that tab's direction and label, because the click handler has
	 * already set orderstr to match. Example: the first click on tab 2 turns sort_calory from desc
	 * to asc and shows label 0202, and the next click turns it back to desc with label 0201.
	 */
	private void onSelectBtn(int selId){
		if (orderstr.equals("hot_num") && selId==1) {
			if (sort_cj.equals("desc")) {
				sort_cj="asc";
				btn1.setText(R.string.commonfood_header_btn0102);
			} else {
				sort_cj="desc";
				btn1.setText(R.string.commonfood_header_btn0101);
			}
		} else if (orderstr.equals("unit_calory") && selId==2) {
			if (sort_calory.equals("desc")) {
				sort_calory="asc";
				btn2.setText(R.string.commonfood_header_btn0202);
			} else {
				sort_calory="desc";
				btn2.setText(R.string.commonfood_header_btn0201);
			} 
		} else if (orderstr.equals("fiber_num") && selId==3) {
			if (sort_bfg.equals("desc")) {
				sort_bfg="asc";
				btn3.setText(R.string.commonfood_header_btn0302);
			} else {
				sort_bfg="desc";
				btn3.setText(R.string.commonfood_header_btn0301);
			}
		}
	}
	
	/**
	 * Starts over from page 1 and empties the list before fetching.
	 */
	private void goNetFoodInfo(){
		// removeAll of the list on itself empties it; notifying now clears the old rows before the
		// new page arrives.
		page_num=1;

		mMyFoodData.removeAll(mMyFoodData);
		curadapter.notifyDataSetChanged();
		if (foodtype.equals("2")) {
			loadfoodInfoNetDate("/query/category?","");
		}else {
			loadfoodInfoNetDate("/query/user_group?","");
		}
	}
	/**
	 * Picks the endpoint by mode. In brand mode the path argument has no effect, because
	 * loadPinPaiInfoNetDate always requests /query/brand?.
	 */
	private void firstload(){
		if (foodtype.equals("1")) {
			loadPinPaiInfoNetDate("","");
		} else {
			if (foodtype.equals("2")) {
				loadfoodInfoNetDate("/query/category?","");
			}else {
				loadfoodInfoNetDate("/query/user_group?","");
			}
		}
	}
	/**
	 * Neither parameter is read. It sends the title as the search query along with the current
	 * page, and it groups the reply rows under header rows.
	 */
	private void loadPinPaiInfoNetDate(String urlPath,String sort) {
		String realJsonValue = null;
		try {
			// Only the keys app_key, uuid, query and page_num are sent, and the JSON travels
			// encrypted as the "data" parameter.
			realJsonValue = new JSONStringer().object().key("app_key")
					.value(QingbiRestClient.appkey()).key("uuid")
					.value(QingbiRestClient.getMyUUID(this)).key("query")
					.value(title).key("page_num")
					.value(page_num)
					.endObject().toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		QingbiRestClient.getold("/query/brand?", liparam,
				new AsyncHttpResponseHandler() {
					// 当返回码为200的时候执行一下步骤
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						try {
							String responseString = AesUtil
									.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("ok")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("result");
								String oldtitleheader="";
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									
									String titleheader = oj.getString("food_cate_name");
									// Inserts a header row before each run of rows with the same
									// food_cate_name. Example: categories A, A, B give header A,
									// two foods, header B, one food. oldtitleheader restarts with
									// each reply, so a following page opens with a header again.
									if (!titleheader.equals(oldtitleheader) || i == 0)
									{
										FoodModel item2 = new FoodModel();
										item2.setViewtype(-1);
										item2.setFood_name(titleheader);
										oldtitleheader = titleheader;
										mMyFoodData.add(item2);
									}
									
									FoodModel item = new FoodModel();
									item.setViewtype(1);
									item.setUnit_calory(oj.getString("unit_calory"));
									item.setUnit_coin(oj.getString("unit_coin"));
									item.setUnit_type(oj.getString("unit_type"));
									item.setIs_cooked(oj.getString("is_cooked"));
									item.setFood_name(oj.getString("food_name"));
									item.setFood_fp(oj.getString("food_fp"));
									item.setPic_path(oj.getString("pic_path"));
									item.setColoryType(QingbiCommon.getCalorictype(mContext));
									item.setIs_compare(CompareInfo.isCompareInfo(mContext, oj.getString("food_fp")));
									mMyFoodData.add(item);
								}
								// Example: 10 rows with listNum 10 move page_num to 2, while 7
								// rows leave it as it is.
								endListNum = jsonArray.length();
								if (jsonArray.length() >= listNum) {
									page_num++;
								}
								curadapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}

	/**
	 * Adds a 30 px tab that shows sv and hides the food list, then marks tab 1 through selTab.
	 */
	private void addtitlearray() {
		Button tab1 = new Button(this);
		tab1.setBackgroundResource(R.drawable.button_style);
		tab1.setTextColor(getResources().getColor(R.color.fontColor09));
		tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sv.setVisibility(View.VISIBLE);
				listView_food.setVisibility(View.GONE);
				v.setSelected(true);
				selTab(1);
			}
		});
		tab1.setText(R.string.main_tab01);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(30,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout_header.addView(tab1, lp);
		
		
	}
	
	@Override
	public void checkPic(int position, View v,String imgpath) {
		Log.wtf("img", imgpath);
		Intent i = new Intent(this,BigImgActivity.class);
		i.putExtra("imgPath", imgpath);
		this.startActivity(i);
	}
	
	@Override
	public void checkCompare(int position) {
		FoodModel cf = mMyFoodData.get(position);
		String food_fp = cf.getFood_fp();
		// Saved because the add completes asynchronously; the list may be reloaded before it
		// does, so addCompareFoodSuccess marks rows by their food instead.
		curSellistId=position;
		// Removal updates the row at once. Adding finishes asynchronously, so the row only changes
		// in addCompareFoodSuccess.
		if (cf.getIs_compare()==1){
			cf.setIs_compare(0);
			CompareInfo.delCompare(this, food_fp);
			curadapter.notifyDataSetChanged();
		} else {
			CompareInfo.setListener(this);
			CompareInfo.addCompare(this, food_fp);
		}
	}
	
	@Override
	public void addCompareFoodSuccess(int position) {
		// Ignores position and asks CompareInfo again for every row, header rows included.
		for (FoodModel lfm : mMyFoodData) {
			lfm.setIs_compare(CompareInfo.isCompareInfo(this, lfm.getFood_fp()));
		}
		curadapter.notifyDataSetChanged();
	}
	
	@Override
	public void clearCompareFood() {
		// Clears the flags locally without asking CompareInfo, and redraws only if at least one
		// row changed.
		FoodModel lfm ;
		int num=0;
		for (int i=0;i<mMyFoodData.size();i++){
			lfm=mMyFoodData.get(i); 
			if (lfm.getIs_compare()==1) {
				lfm.setIs_compare(0);
				num++;
			}
		}
		if (num>0){
			curadapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer shows only outside brand mode and after a full page. Example: a last reply of
		// 10 rows shows it, and one of 4 rows hides it.
		if (endListNum >= listNum && !foodtype.equals("1")) {
			moreView.setVisibility(View.VISIBLE);
		} else {
			moreView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount() - 1));
		// Loading more needs three things: scrolling has stopped, the last position (the footer,
		// which getCount includes) is visible, and the last reply had exactly listNum rows.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& listView_food.getLastVisiblePosition() == listView_food
						.getCount() - 1 && endListNum == listNum) {
			if (!foodtype.equals("1")) {
				pg.setVisibility(View.VISIBLE);
				// The request starts after 2 seconds. The progress bar hides as soon as the
				// request is sent, not when the reply comes back; the reply's own notify adds the
				// rows.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreDate();
						pg.setVisibility(View.GONE);
						curadapter.notifyDataSetChanged();
					}
				}, 2000);
			}
		}
	}

	/**
	 * Unlike goNetFoodInfo, this keeps page_num and the current rows, so the next page is
	 * appended.
	 */
	private void loadMoreDate() {
		if (foodtype.equals("1")) {
			loadPinPaiInfoNetDate("/query/sort/calory?","");
		} else 
		{
			if (foodtype.equals("2")) {
				loadfoodInfoNetDate("/query/category?","");
				
			}else {
				loadfoodInfoNetDate("/query/user_group?","");
			}
		}
	}
	
	private void loadfoodInfoNetDate(String urlPath,String sort){
		String realJsonValue=null;
		try {
			String sort_s;
			// Sends the direction of the active order; fiber_num, or any other value, uses
			// sort_bfg.
			if (orderstr.equals("hot_num"))
			{
				sort_s=sort_cj;
			} else if (orderstr.equals("unit_calory"))
			{
				sort_s=sort_calory;
			} else 
			{
				sort_s=sort_bfg;
			}
			
			// Category requests carry order, sort and parent_cate_id=btnid. User-group requests
			// instead carry platform_type "2", sign_value and sign, with no order or sort.
			if (foodtype.equals("2"))	{
				realJsonValue = new JSONStringer().object().key("app_key")
						.value(QingbiRestClient.appkey()).key("uuid")
						.value(QingbiRestClient.getMyUUID(this))
						.key("order").value(orderstr)
						.key("sort").value(sort_s) 
						.key("parent_cate_id").value(btnid)
						.key("page_num").value(page_num)
						.endObject().toString();
			} else {
				realJsonValue = new JSONStringer().object().key("app_key")
						.value(QingbiRestClient.appkey()).key("uuid")
						.value(QingbiRestClient.getMyUUID(this))
						.key("platform_type").value("2") 
						.key("sign_value").value(sign_value)
						.key("sign").value(sign_name)
						.key("page_num").value(page_num)
						.endObject().toString();
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("realJsonValue=" + realJsonValue);
		RequestParams liparam = null;
		try {
			liparam = new RequestParams("data",
					AesUtil.encrypt(realJsonValue));
			System.out.println("data=" + liparam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A later request (another sort tab or a second load-more) makes this one's reply stale.
		final int seq=++loadSeq;
		QingbiRestClient.getold(urlPath, liparam,
				new AsyncHttpResponseHandler() {
					// 当返回码为200的时候执行一下步骤
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Drops the stale reply without touching the list or page_num, so a slower
						// old reply cannot add rows after a tab switch has cleared the list.
						if (seq!=loadSeq) {
							return;
						}
						String response = new String(responseBody);
						try {
							String responseString = AesUtil
									.decrypt(response);
							System.out.println("response=" + response);
							System.out.println("responseString="
									+ responseString);
							JSONObject jsonobj = new JSONObject(responseString);
							if (jsonobj.getString("status").equals("ok")) {
								JSONArray jsonArray = jsonobj
										.getJSONArray("result");
								// These modes add no header rows; every row is a food with
								// viewtype 1.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject oj = jsonArray.getJSONObject(i);
									FoodModel item = new FoodModel();
									item.setViewtype(1);
									item.setUnit_calory(oj.getString("unit_calory"));
									item.setUnit_coin(oj.getString("unit_coin"));
									item.setUnit_type(oj.getString("unit_type"));
									item.setIs_cooked(oj.getString("is_cooked"));
									item.setFood_name(oj.getString("food_name"));
									item.setFood_fp(oj.getString("food_fp"));
									item.setPic_path(oj.getString("pic_path"));
									item.setColoryType(QingbiCommon.getCalorictype(mContext));
									item.setIs_compare(CompareInfo.isCompareInfo(mContext, oj.getString("food_fp")));
									mMyFoodData.add(item);
								}
								endListNum = jsonArray.length();
								if (jsonArray.length() >= listNum) {
									page_num++;
								}
								curadapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	/**
	 * Handles only message 0, which starts the first load; onScrollStateChanged also uses this
	 * handler for its delayed load-more.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				firstload();
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode="+requestCode);
		System.out.println("resultCode="+resultCode);
		 
		// Result code 2 from a started screen closes this list as well; other codes are ignored.
		switch (resultCode) { 
			case 2: {
				System.out.println("requestCode="+requestCode);
				this.finish();
				break;
			}
			
		} 
		super.onActivityResult(requestCode, resultCode, data);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onResume and onPause, so StatService gets a start and end
		// pair for each visible period.
		StatService.onPageStart(this, "食物库-列表页");
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "食物库-列表页");
	}
	
}
