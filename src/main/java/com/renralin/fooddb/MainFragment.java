/*
 * Runs the app's home screen: a top bar, three tabs of icon or text buttons that open
 * CommonFoodListActivity, a server-fed tag cloud that reshuffles every four seconds, and a paged
 * food list sorted by calory, gi or na. Each request is a JSON object encrypted with AesUtil, sent
 * as the "data" parameter through QingbiRestClient, and each reply is decrypted and parsed before
 * its "status" is checked for "ok". The shared field curTabId decides what a grid button id means
 * in onClick and which fields a list row gets. onCreateView must set mView and mActivity before
 * the tabs, grids and network calls that read them are built.
 */
package com.renralin.fooddb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.Main2Activity;
import com.renralin.adapter.CheckMainListListener;
import com.renralin.adapter.MainListAdapter;
import com.renralin.http.QingbiRestClient;
import com.renralin.http.UpdateManager;
import com.renralin.model.FoodModel;
import com.renralin.utils.AesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own click listener for every grid button and as the list's scroll listener, and
 * receives picture and compare callbacks from MainListAdapter and CompareInfo.
 */
public class MainFragment extends Fragment implements View.OnTouchListener,View.OnClickListener,AbsListView.OnScrollListener,CheckMainListListener,CompareInfoListListener{
	private View mView;
	private Main2Activity mActivity;
	private HorizontalScrollView hsv;
	private CloudTagManager keywordsFlow;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private LinearLayout layout1;
	private Button tab1,tab2,tab3;
	private LinearLayout hsvlayout1;
	private RelativeLayout rlayout1;
	private RelativeLayout rlayout3;
	private RelativeLayout rlayout2;
	private RelativeLayout rlayout4;
	private ScrollView sv;
	private MainListAdapter curadapter;
	private ListView listView_food;
	
	/**
	 * Handed to MainListAdapter at creation; the fragment changes this list in place and then
	 * calls notifyDataSetChanged so the list view redraws.
	 */
	protected List<FoodModel> mMyFoodData = new ArrayList<FoodModel>();
	/**
	 * Page size the server is expected to fill; a reply with this many rows means another page may
	 * follow.
	 */
	private int listNum=10;
	/**
	 * Row count of the most recent reply, compared with listNum to decide whether the "more"
	 * footer shows and whether scrolling loads again.
	 */
	private int endListNum=0;
	/**
	 * 1 to 3 are the grid tabs and 4 to 6 the calory, gi and na lists; it starts at 1 because tab1
	 * is the one marked selected.
	 */
	private int curTabId=1;
	/**
	 * Next page to request; reset to 1 whenever a sorted list is rebuilt.
	 */
	private int page_num=1;
	/**
	 * Each sort order is "desc" or "asc" and flips only when its own list is chosen while already
	 * showing.
	 */
	private String sort_calory="desc";
	private String sort_gi="desc";
	private String sort_na="desc";
	private View moreView;
	private ProgressBar pg;
	private Handler handler2;
	
	/**
	 * Indexed by a brand button id minus one; ids 1 to 18 match these 18 entries.
	 */
	private String[] pinpaiStrArray={"肯德基","麦当劳","汉堡王","711","赛百味","必胜客","星巴克","蒙牛","伊利","三元","光明","曼可顿","义利","宾堡","康师傅","亿滋","格力高","冠生园"};
	/**
	 * Indexed directly by a tab1 grid button id; ids 0 to 12 match these 13 entries.
	 */
	private String[] foodtypeStrArray={"谷类薯类、主食","蔬菜、菌类","肉蛋、鱼虾蟹贝","豆制品","汤羹","调味品","乳制品","水果","零食点心","冲泡型","冷饮","饮料","酒"};
	/**
	 * Row whose compare flag is set once the server confirms an add.
	 */
	private int curSellistId=0;

	showThread thread;// 设置开关显示线程  
    
    /**
	 * 流特数据
	 */
    private String[] keywords = new String[35];
    //颜色组
    private int[] keywords_colors=new int[35];
    
    /**
     * Maps each tag name to its fingerprint, so a tapped tag can be found by its text alone; a
     * repeated name keeps the last fingerprint.
     */
    private HashMap<String, String> fingerprintMap = new HashMap<String, String>();
    
    /**
     * Bound to the thread that constructs the fragment, so the background tag thread can post work
     * that touches views.
     */
    protected Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
        	switch(msg.what){
        	case 1:
        		// Message 1 builds an UpdateManager on the view's context and calls
        		// checkUpdate(0); JSON errors are printed and dropped.
        		UpdateManager manager = new UpdateManager(mView.getContext());
    	        try {
					manager.checkUpdate(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}  
                break;
        	case 2:  
                // Message 2 picks 0 to 9 at random; the five even values call flyIn and the five
                // odd values call flyOut, so each is chosen about half the time.
                Random ran = new Random();  
                int ranResult = ran.nextInt(10);  
                if (ranResult % 2 == 0) {  
                    flyIn();  
                } else {  
                    flyOut();  
                }  
                break;
        	default:
        		break;
        	}
        };
    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	   // The view and activity are stored first, because every later step and click handler reads
	   // them.
	   mView=inflater.inflate(R.layout.activity_main2, null);
	   mActivity = ((Main2Activity)getActivity());
	   
	    //左侧按钮
	   ImageButton imgbtn_top_left=(ImageButton)mView.findViewById(R.id.imgbtn_top_left);
	   // The left button asks the hosting Main2Activity to toggle.
	   imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  mActivity.toggle();
	    	  } 
	      });
	   
	    //右侧按钮
	   Button btn_top_right=(Button)mView.findViewById(R.id.btn_top_right);
	   btn_top_right.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  // Opens CompareActivity expecting a result under request code 1; the food
	    		  // details screen uses code 0.
	    		  Main2Activity fca= ((Main2Activity)getActivity());
		 		  Intent i = new Intent(fca, CompareActivity.class);
		 		  i.putExtra("request_text_for_main", "从Main传递到SecondActivity");
		 		  startActivityForResult(i, 1);
	    	  } 
	      });
	   
	    //搜索框跳转
	   Button btn_search=(Button)mView.findViewById(R.id.btn_search);
	   btn_search.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  Intent i=new Intent(mActivity,SearchMainActivity.class);
	    		  // With FLAG_ACTIVITY_CLEAR_TOP, an existing SearchMainActivity in the task is
	    		  // brought back and the activities above it are finished.
	    		  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		  startActivity(i);
	    	  } 
	      });

	   hsv=(HorizontalScrollView)mView.findViewById(R.id.hsv);
	   keywordsFlow=(CloudTagManager)mView.findViewById(R.id.keywordsflow);
       // onTouch returns false, so the horizontal scroll view still handles its own touches.
       hsv.setOnTouchListener(this);
       
	        //检查更新
	        handler.sendEmptyMessage(1);
	        
	        
	        // The update check queued just above runs only after this method returns; the tab bar
	        // is built before the grids so tab handlers exist when sv and the layouts are
	        // assigned.
	        settabmenu();
	        //view pager初始化
	        initViewPage();

         
	       // 首页数据集初始化
 	       listView_food =(ListView)mView.findViewById(R.id.listview_common);
 	       // Footer row holding the progress bar; onScroll shows it only when the last page was
 	       // full.
 	       moreView = inflater.inflate(R.layout.listview_moredata, null);  
 	       pg = (ProgressBar) moreView.findViewById(R.id.pg);
 	       
 	       handler2 = new Handler();
 	       curadapter=new MainListAdapter(mView.getContext(),mMyFoodData);
 	       curadapter.setListener(this);
 	       // The footer is added before setAdapter, as ListView needs on older platform versions.
 	       listView_food.addFooterView(moreView);
 	       listView_food.setAdapter(curadapter);
 	       listView_food.setOnScrollListener(this);
 	       
 	       listView_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	   
		    	   // No header views are added, so the click position indexes mMyFoodData
		    	   // directly.
		    	   FoodModel cf=mMyFoodData.get(position);

		    	   // Viewtype 0 rows are the warning notices put first by the bind methods, so
		    	   // they open nothing.
		    	   if(cf.getViewtype()!=0){
			    	   Intent i = new Intent(mActivity, FoodDetailsActivity.class);  
			    	   i.putExtra("food_fp", cf.getFood_fp());
			    	   i.putExtra("title", cf.getFood_name());
			    	   startActivityForResult(i,0);
		    	   }
				}
 	           
			});
 	       

 	       try {
			// Called last so keywordsFlow and the view context are ready when the response
			// arrives.
			getCloudTag();
 	       } catch (JSONException e) {
			e.printStackTrace();
 	       }
 	       
   	return mView;
   }

	//获得云标签
    private void getCloudTag() throws JSONException{
		// The body holds only app_key and uuid; it is encrypted before sending.
		String realJsonValue=new JSONStringer()
				.object()
					.key("app_key").value(QingbiRestClient.appkey())
					.key("uuid").value(QingbiRestClient.getMyUUID(mView.getContext()))
				.endObject().toString();
		// If encryption throws, liparam stays null and the request below goes ahead with it.
		RequestParams liparam=null;
		try {
			liparam=new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		// Runs asynchronously; the failure handler is empty, so on failure no tags appear and no
		// reshuffle thread starts.
		QingbiRestClient.get("/query/hot?", liparam,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);	
				try {
					String responseString=AesUtil.decrypt(response);
					
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					
					// Any decryption or parse error lands in the catch below and leaves the cloud
					// empty.
					JSONObject jsonobj=new JSONObject(responseString);
					String statuscode= jsonobj.getString("status");
					
					if(statuscode.equals("ok")){
						JSONArray resultarray=jsonobj.getJSONArray("result");
						for(int i=0;i<resultarray.length();i++){
							String name=resultarray.getJSONObject(i).getString("name");
							String finger=resultarray.getJSONObject(i).getString("fingerprint");
							int fat_sign=resultarray.getJSONObject(i).getInt("fat_sign");
							// Name, fingerprint and fat_sign share index i, so keywords and
							// keywords_colors stay aligned and the map links text to fingerprint.
							fingerprintMap.put(name, finger);
							keywords[i]=name;
							keywords_colors[i]=fat_sign;
						}
						
					    // The click listener reads the tapped view's text, so it depends on
					    // CloudTagManager passing TextViews.
					    keywordsFlow.setDuration(800);
					    keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
					    	@Override
					    	public void onClick(View v) {
					    		String name=((TextView)v).getText().toString();
					    		Intent i = new Intent(mActivity, FoodDetailsActivity.class);
					    		i.putExtra("food_fp", fingerprintMap.get(name));
					    		i.putExtra("title", name);
					    		startActivity(i);
					    	}
					    });
					    // Each successful reply starts a new thread that posts message 2 every
					    // four seconds.
					    isshowkeyflower=true;
	        		    thread=new showThread();
	        		    thread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}//json解密解码	
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error){

				}
			});
    }
    
	/**
	 * feed流特数据方法
	 */
	private static void feedKeywordsFlow(CloudTagManager keywordsFlow,String[] arr,int[] arrcolor) {
		// Feeds each keyword with the color at the same index; slots after the last reply entry
		// keep null and 0 and are fed too.
		for (int i = 0; i < arr.length; i++) {
			keywordsFlow.feedKeyword(arr[i],arrcolor[i]);
		}
	}

	/**
	 * Clears and refeeds the same data each time, differing from flyOut only in passing 1 to
	 * go2Show.
	 */
	private void flyIn() {
		keywordsFlow.rubKeywords();// 重新写数据前清空数据源
		feedKeywordsFlow(keywordsFlow,keywords,keywords_colors);
		keywordsFlow.go2Show(1);
	}

	private void flyOut() {
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow,keywords,keywords_colors);
		keywordsFlow.go2Show(2);
	}

	/*
	 * OnTouch=>action=0 滑动开始
	 * OnTouch=>action=2 滑动过程
	 * OnTouch=>action=1 滑动中止
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
    	// The computed coordinates go unused; returning false leaves the event to the view.
    	if(event.getAction()==MotionEvent.ACTION_MOVE){
    		int x=(int)event.getX();
    		int y=(int)event.getY();
    	}
		return false;
	}
	
	private void checkPinPai(int btnId){
		Intent i=new Intent(mActivity,CommonFoodListActivity.class);
  		  // Brand ids start at 1, hence the minus one; foodtype "1" marks a brand list and btnid
  		  // is passed as "0".
  		  i.putExtra("title", pinpaiStrArray[btnId-1]);
  		  i.putExtra("foodtype","1");
  		  i.putExtra("btnid","0");
  		  startActivity(i);
	}
	
	private void foodtype(int btnId){
		Intent i=new Intent(mActivity,CommonFoodListActivity.class);
  		  // foodtype "2" marks a category; btnid is sent as the id plus one as an int, so button 0
  		  // sends 1.
  		  i.putExtra("title", foodtypeStrArray[btnId]);
  		  i.putExtra("foodtype","2");
  		  i.putExtra("btnid",(btnId+1));
  		  startActivity(i);
	}
    /**
     * foodtype "3" marks a recipe list, titled by the pressed button's text.
     */
    private void cookfood(int btnId,String title){
    	Intent i=new Intent(mActivity,CommonFoodListActivity.class);
  		  i.putExtra("title", title);
  		  i.putExtra("foodtype","3");
  		  i.putExtra("btnid",(btnId));
  		  startActivity(i);
    }
    
    private void bindHotData(){
    	// Jumps back to the top before the list is rebuilt.
    	listView_food.setSelection(0);
		// Re-choosing the calory list while it is showing flips its order; arriving from another
		// tab keeps the previous order.
		if(curTabId==4){
			if(sort_calory.equals("desc")){
				sort_calory="asc";
			}else{
				sort_calory="desc";
			}
		}
		curTabId=4;
		page_num=1;
		// Removing the list from itself empties it, so the new header and rows replace the old
		// ones.
		mMyFoodData.removeAll(mMyFoodData);
		FoodModel item = new FoodModel();
		// Viewtype 0 marks this first row as a notice rather than a food, which the item click
		// handler skips.
		item.setViewtype(0);
		item.setFood_name("*超重的用户需注意");
		mMyFoodData.add(item);
		loadListNetDate("/query/sort/calory?",sort_calory);
    }
    
    private void bindGiData(){
    	listView_food.setSelection(0);
		if(curTabId==5){
			if(sort_gi.equals("desc")){
				sort_gi="asc";
			}else{
				sort_gi="desc";
			}
		}
		curTabId=5;
		page_num=1;
		mMyFoodData.removeAll(mMyFoodData);
		FoodModel item = new FoodModel();
		item.setViewtype(0);
		item.setFood_name("*血糖异常的用户需注意");
		mMyFoodData.add(item);
		loadListNetDate("/query/sort/gi?",sort_gi);
    }
    
    private void bindNaData(){
    	listView_food.setSelection(0);
		if(curTabId==6){
			if(sort_na.equals("desc")){
				sort_na="asc";
			}else{
				sort_na="desc";
			}
		}
		curTabId=6;
		page_num=1;
		mMyFoodData.removeAll(mMyFoodData);
		FoodModel item = new FoodModel();
		item.setViewtype(0);
		item.setFood_name("*血压异常的用户需注意");
		mMyFoodData.add(item);
		loadListNetDate("/query/sort/na?",sort_na);
    }
    
    /**
     * Appends one page of rows for the given endpoint and sort, using page_num as it stands when
     * the call is made.
     */
    private void loadListNetDate(String urlPath,String sort){
		String realJsonValue=null;
		try {
			// If building the JSON fails, realJsonValue stays null and is still handed to
			// encryption.
			realJsonValue = new JSONStringer()
					.object()
						.key("app_key").value(QingbiRestClient.appkey())
						.key("uuid").value(QingbiRestClient.getMyUUID(mView.getContext()))
						.key("sort").value(sort)
						.key("page_num").value(page_num)
					.endObject().toString();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		RequestParams liparam=null;
		try {
			liparam=new RequestParams("data",AesUtil.encrypt(realJsonValue));
			System.out.println("data="+liparam.toString());
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		// On "ok" each result becomes a FoodModel appended after the existing rows, so pages
		// accumulate.
		QingbiRestClient.get(urlPath, liparam,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);	
				try {
					String responseString=AesUtil.decrypt(response);
					
					System.out.println("response="+response);
					System.out.println("responseString="+responseString);
					
					JSONObject jsonobj=new JSONObject(responseString);
					String statuscode= jsonobj.getString("status");
					
					if(statuscode.equals("ok")){  
						JSONArray jsonArray=jsonobj.getJSONArray("result");
			    		   
						for(int i=0;i<jsonArray.length();i++)  
			              {  
			                   JSONObject oj=jsonArray.getJSONObject(i);
			                   FoodModel item = new FoodModel();
			                   // curTabId is read when the reply arrives; 4 gives viewtype 1 with
			                   // calory, unit and cooked fields, 5 gives viewtype 2 with is_cooked
			                   // "0", anything else gives viewtype 3 with unit and cooked fields.
			                   if(curTabId==4){
			                	   item.setViewtype(1);
			                	   item.setUnit_calory(oj.getString("unit_calory"));
			                	   item.setUnit_type(oj.getString("unit_type"));
			                	   item.setIs_cooked(oj.getString("is_cooked"));
			                   }else if(curTabId==5){
			                	   item.setViewtype(2);
			                	   item.setIs_cooked("0");
			                   }else{
			                	   item.setViewtype(3);
			                	   item.setUnit_type(oj.getString("unit_type"));
			                	   item.setIs_cooked(oj.getString("is_cooked"));
			                   }

			                   item.setFood_name(oj.getString("food_name"));
			                   item.setPic_path(oj.getString("pic_path"));
			                   // The compare flag is looked up locally by fingerprint through
			                   // CompareInfo.isCompareInfo.
			                   item.setIs_compare(CompareInfo.isCompareInfo(mActivity, oj.getString("fingerprint")));
			                   mMyFoodData.add(item);
			              }  
						// Example: a reply of 10 rows sets endListNum to 10 and moves page_num
						// from 1 to 2, so scrolling to the end loads again; a reply of 7 leaves
						// page_num unchanged and hides the footer.
						endListNum=jsonArray.length();
						if(jsonArray.length()>=listNum){
							page_num=page_num+1;
						}

	            		curadapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}//json解密解码	
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error){

				}
			});
    }

  	@Override
	public void checkPic(final int position,View v,final String imgpath) {
		Intent i = new Intent(mActivity,BigImgActivity.class);  
 		i.putExtra("imgPath", imgpath);
 		startActivity(i);
	}
	
	@Override
	public void checkCompare(int position) {
		// The position is kept in curSellistId because addCompareFoodSuccess marks that row, not
		// its own argument.
		FoodModel cf=mMyFoodData.get(position);
		cf.getFood_fp();
		curSellistId=position;
		// Removal is local and immediate; an add only registers this fragment and waits for
		// addCompareFoodSuccess before setting the flag.
		if(cf.getIs_compare()==1){
			cf.setIs_compare(0);
			CompareInfo.delCompare(mView.getContext(), cf.getFood_fp());	
			curadapter.notifyDataSetChanged();
		}else{
			CompareInfo.setListener(this);
			CompareInfo.addCompare(mView.getContext(), cf.getFood_fp());
		}
	}
	
	@Override
	public void addCompareFoodSuccess(int position) {
  		// Marks the row remembered by checkCompare, so a second add started before this reply
  		// would move the mark.
  		mMyFoodData.get(curSellistId).setIs_compare(1);
		curadapter.notifyDataSetChanged();
		
	}
	@Override
	public void clearCompareFood() {
		// Clears every compare flag and redraws only if at least one changed.
		int flag=0;
		for(int i=0;i<mMyFoodData.size();i++){
			FoodModel lfm=mMyFoodData.get(i);
			if(lfm.getIs_compare()==1){
				flag=1;
				lfm.setIs_compare(0);
			}
		}
		if(flag>0){
			curadapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }

	
	/**
	 * Starts true and is read by every showThread loop.
	 */
	boolean isshowkeyflower=true;
    class showThread extends Thread {  
        public void run() {
            // Loops while the flag is true, posting one reshuffle per four seconds; an interrupt
            // is printed and the loop goes on.
            while (isshowkeyflower) {
                try {  
                    // Views cannot be touched off the main thread, so the reshuffle goes through
                    // handler as message 2.
                    handler.sendEmptyMessage(2);  
                    sleep(4000);  
                } catch (InterruptedException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
    }  

    private class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {  
        /**
         * A fling refreshes the cloud through flyIn and returns false, leaving the gesture
         * unconsumed.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
            flyIn();  
            return false;  
        }  
    } 
    
    
    /**
     * Builds three text tabs, each one third of the display width; at 1080 px wide each is 360 px.
     */
    private void settabmenu(){
	        hsvlayout1=(LinearLayout)mView.findViewById(R.id.hsvlayout1);

	        //动态获取屏幕宽高
	        DisplayMetrics dm = new DisplayMetrics();  
	        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int width = dm.widthPixels;
	        int btnwidth=width/3;
	        
	        tab1=new Button(mView.getContext());
	        tab1.setTextSize(14);
	        tab1.setBackgroundResource(R.drawable.button_style);
	        tab1.setTextColor(getResources().getColor(R.color.topbarColor));
	        
	        // Each tab shows the scroll view, hides the list, reveals its own panel, then recolors
	        // through selTab and sets curTabId so onClick reads ids the right way.
	        tab1.setOnClickListener(new View.OnClickListener() {
		    	  @Override
		    	  public void onClick(View v) {
		    		  sv.setVisibility(View.VISIBLE);
		    		  listView_food.setVisibility(View.GONE);
		    		  
		    		  layout2.setVisibility(View.VISIBLE);
		    		  layout1.setVisibility(View.GONE);
		    		  layout3.setVisibility(View.GONE);
		    		  v.setSelected(true);
		    		  selTab(1);
		    		  curTabId=1;
		    	  } 
		       });
	        
	        // Tab1 starts selected with the highlight color, matching curTabId starting at 1.
	        tab1.setSelected(true);
	        tab1.setText(R.string.main_tab01);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnwidth, RelativeLayout.LayoutParams.MATCH_PARENT);  
	        
	        hsvlayout1.addView(tab1,lp);
	        
	        
	        
	        tab2=new Button(mView.getContext());
	        tab2.setTextSize(14);
	        tab2.setBackgroundResource(R.drawable.button_style);
	        tab2.setTextColor(getResources().getColor(R.color.fontColor05));
	        tab2.setOnClickListener(new View.OnClickListener() {
		    	  @Override
		    	  public void onClick(View v) {
		    		  sv.setVisibility(View.VISIBLE);
		    		  listView_food.setVisibility(View.GONE);
		    		  
		    		  layout2.setVisibility(View.GONE);
		    		  layout1.setVisibility(View.VISIBLE);
		    		  layout3.setVisibility(View.GONE);
		    		  v.setSelected(true);
		    		  selTab(2);
		    		  curTabId=2;
		    	  } 
		      });
	        tab2.setText(R.string.main_tab02);
	        
	        // The same params object is reused with a larger left margin for the second tab, then
	        // the third.
	        lp.leftMargin =btnwidth;
	        hsvlayout1.addView(tab2,lp);
	        
	        tab3=new Button(mView.getContext());
	        tab3.setTextSize(14);
	        tab3.setBackgroundResource(R.drawable.button_style);
	        tab3.setTextColor(getResources().getColor(R.color.fontColor05));
	        tab3.setOnClickListener(new View.OnClickListener() {
		    	  @Override
		    	  public void onClick(View v) {
		    		  sv.setVisibility(View.VISIBLE);
		    		  listView_food.setVisibility(View.GONE);
		    		  
		    		  layout1.setVisibility(View.GONE);
		    		  layout2.setVisibility(View.GONE);
		    		  layout3.setVisibility(View.VISIBLE);
		    		  v.setSelected(true);
		    		  selTab(3);
		    		  curTabId=3;
		    	  } 
		      });
	        tab3.setText(R.string.main_tab03);
	        
	        lp.leftMargin =btnwidth*2;
	        hsvlayout1.addView(tab3,lp);
    }
    
    private void selTab(int tag){
    	// Clears and greys each tab other than tag and colors tag with the highlight; the clicked
    	// view marks itself selected before this runs.
    	if(tag!=1){
	    	tab1.setSelected(false);
	    	tab1.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
        	tab1.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    	
    	if(tag!=2){
	    	tab2.setSelected(false);
	    	tab2.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
        	tab2.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    	
    	if(tag!=3){
    		tab3.setSelected(false);
    		tab3.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
    		tab3.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    }
    
    /**
     * Lays out the brand icons in rlayout1 to rlayout4, the category grid in layout2 and the six
     * recipe buttons in layout3, placing each by pixel margins worked out from the display width.
     */
    private void initViewPage(){
        sv=(ScrollView)mView.findViewById(R.id.sv);
        
        layout1=(LinearLayout)mView.findViewById(R.id.layout1);
        layout2=(RelativeLayout)mView.findViewById(R.id.layout2);
        layout3=(RelativeLayout)mView.findViewById(R.id.layout3);


        //动态获取屏幕宽
  	    DisplayMetrics dm = new DisplayMetrics();  
  	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
  	    int width = dm.widthPixels;
    	// Four 54 dp icons with five equal gaps; at 1080 px and density 3 the icons take 648 px,
    	// so each gap is (1080-648)/5 = 86 px.
    	int margwidth=(width-dip2px(mView.getContext(), 54*4))/5;
  	    
  	   rlayout1=(RelativeLayout)mView.findViewById(R.id.rlayout1);
 	       //肯德基套餐
	       for(int i=0;i<4;i++){
	    	   ImageButton imgButton=new ImageButton(mView.getContext());
	    	   
	    	    switch(i){  

		        case 0:
		           imgButton.setBackgroundResource(R.drawable.kc_kfc);
		        break;
		        case 1:
		           imgButton.setBackgroundResource(R.drawable.kc_mdl);
		        break;
		        case 2:
		           imgButton.setBackgroundResource(R.drawable.kc_hbw);
		        break;
		        case 3:
		           imgButton.setBackgroundResource(R.drawable.kc_711);
		        break;
		       }
		       
	    	    // Brand ids run 1 to 4 here, 5 to 7, 8 to 11, 12 to 14 and 15 to 18 below,
	    	    // matching pinpaiStrArray indexes plus one.
	    	    imgButton.setId(i+1);
	    	    imgButton.setOnClickListener(this);
	    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		        // Gap plus icon per column; with the example above i=0 to 3 give 86, 334, 582 and
		        // 830 px.
		        lp.leftMargin =(margwidth+dip2px(mView.getContext(), 54))*i+margwidth;
		        lp.topMargin = dip2px(mView.getContext(), 15);
		        rlayout1.addView(imgButton, lp);
	       }
	       
	        for(int i=0;i<3;i++){
		    	   ImageButton imgButton=new ImageButton(mView.getContext());
		    	   
		    	    switch(i){  
		    	    
			        case 0:
			           imgButton.setBackgroundResource(R.drawable.kc_sbw);
			        break;
			        case 1:
			           imgButton.setBackgroundResource(R.drawable.kc_pizza);
			        break;
			        case 2:
			           imgButton.setBackgroundResource(R.drawable.kc_xbk);
			        break;
			       }
			       
		    	    imgButton.setId(i+5);
		    	    imgButton.setOnClickListener(this);
		    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
			        lp.leftMargin =(margwidth+dip2px(mView.getContext(), 54))*i+margwidth;
			        lp.topMargin = dip2px(mView.getContext(), 84);
			        rlayout1.addView(imgButton, lp);
		       }
	        
	        //蒙牛套餐
	        rlayout2=(RelativeLayout)mView.findViewById(R.id.rlayout2);
	       for(int i=0;i<4;i++){
	    	   ImageButton imgButton=new ImageButton(mView.getContext());
	    	   
	    	    switch(i){  

		        case 0:
		           imgButton.setBackgroundResource(R.drawable.bz_mengniu);
		        break;
		        case 1:
		           imgButton.setBackgroundResource(R.drawable.bz_yili);
		        break;
		        case 2:
		           imgButton.setBackgroundResource(R.drawable.bz_sanyuan);
		        break;
		        case 3:
		           imgButton.setBackgroundResource(R.drawable.bz_guangming);
		        break;
		       }
		       
	    	    imgButton.setId(i+8);
	    	    imgButton.setOnClickListener(this);
	    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		        lp.leftMargin =(margwidth+dip2px(mView.getContext(), 54))*i+margwidth;
		        lp.topMargin = dip2px(mView.getContext(), 15);
		        rlayout2.addView(imgButton, lp);
	       }
	       
	       rlayout3=(RelativeLayout)mView.findViewById(R.id.rlayout3);
	        for(int i=0;i<3;i++){
		    	   ImageButton imgButton=new ImageButton(mView.getContext());
		    	   
		    	    switch(i){  
		    	    
			        case 0:
			           imgButton.setBackgroundResource(R.drawable.bz_mankedun);
			        break;
			        case 1:
			           imgButton.setBackgroundResource(R.drawable.bz_yili2);
			        break;
			        case 2:
			           imgButton.setBackgroundResource(R.drawable.bz_binbao);
			        break;
			       }
			       
		    	    imgButton.setId(i+12);
		    	    imgButton.setOnClickListener(this);
		    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
			        lp.leftMargin =(margwidth+dip2px(mView.getContext(), 54))*i+margwidth;
			        lp.topMargin = dip2px(mView.getContext(), 15);
			        rlayout3.addView(imgButton, lp);
		       }
	        rlayout4=(RelativeLayout)mView.findViewById(R.id.rlayout4);
		       
	        for(int i=0;i<4;i++){
		    	   ImageButton imgButton=new ImageButton(mView.getContext());
		    	   
		    	    switch(i){  
		    	    
			        case 0:
			           imgButton.setBackgroundResource(R.drawable.bz_kangshifu);
			        break;
			        case 1:
			           imgButton.setBackgroundResource(R.drawable.bz_yizi);
			        break;
			        case 2:
			           imgButton.setBackgroundResource(R.drawable.bz_gelg);
			        break;
			        case 3:
				       imgButton.setBackgroundResource(R.drawable.bz_guansy);
			        break;
			       }
			       
		    	    imgButton.setId(i+15);
		    	    imgButton.setOnClickListener(this);
		    	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
			        lp.leftMargin =(margwidth+dip2px(mView.getContext(), 54))*i+margwidth;
			        lp.topMargin = dip2px(mView.getContext(), 15);
			        rlayout4.addView(imgButton, lp);
		       }

		    int butid=0;
	    	// Three 90 dp columns with four gaps; at 1080 px and density 3, (1080-810)/4 = 67 px.
	    	int margwidth2=(width-dip2px(mView.getContext(), 90*3))/4;
	    	for(int i=0;i<5;i++){
	    		// 最后一行只放一个按钮
	    		for(int j=0;j<3&&(i!=4||j!=1);j++){
		    			// Rows 0 to 3 hold three buttons and row 4 stops before j=1, so 13 buttons
		    			// get ids 0 to 12, one per foodtypeStrArray entry.
		    			ImageButton imgButton = new ImageButton(mView.getContext());
		 		        switch(butid){
		 		        	case 0:
		 		        		imgButton.setImageResource(R.drawable.main_view1_btn0);
		 		        		break;
		 		        	case 1:
		 		        		imgButton.setImageResource(R.drawable.main_view1_btn1);
	 		        		break;
		 		        	case 2:
		 		        		imgButton.setImageResource(R.drawable.main_view1_btn2);
	 		        		break;
		 		        	case 3:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn3);
	 		        		break;
		 		        	case 4:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn4);
	 		        		break;
		 		        	case 5:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn5);
	 		        		break;
		 		        	case 6:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn6);
	 		        		break;
		 		        	case 7:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn7);
	 		        		break;
		 		        	case 8:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn8);
	 		        		break;
		 		        	case 9:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn9);
	 		        		break;
		 		        	case 10:
		 		        		imgButton.setBackgroundResource(R.drawable.main_view1_btn10);
	 		        		break;
		 		        	case 11:
		 		        		imgButton.setImageResource(R.drawable.main_view1_btn11);
	 		        		break;
		 		        	case 12:
		 		        		imgButton.setImageResource(R.drawable.main_view1_btn12);
	 		        		break;
		 		        }			
		
		 		        imgButton.setId(butid);
		 		        imgButton.setOnClickListener(this);
		 		        imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
		 		       // Width 50 and height 40 are raw pixels, not dp.
		 		       RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(50, 40);  
		 		       lp.leftMargin=(margwidth2+dip2px(mView.getContext(), 90))*j+margwidth2;
		 		       // Row i sits at i*92+15 dp, so rows start at 15, 107, 199, 291 and 383 dp.
		 		       lp.topMargin=dip2px(mView.getContext(), i*92+15);
		 		       
		 		        layout2.addView(imgButton,lp);
		 		        butid++;
	    		}
	    	}
	    	
	       //食疗推荐
	       int butid3=0;
	       int topmarg=30;
	       // Two 149 dp columns with three gaps; at 1080 px and density 3, (1080-894)/3 = 62 px,
	       // and the right column starts at 62*2+447 = 571 px.
	       int margwidth3=(width-dip2px(mView.getContext(), 298))/3;
	       for(int i=0;i<6;i++){
				Button imgButton = new Button(mView.getContext());
		        imgButton.setBackgroundResource(R.drawable.button_style2);
		        imgButton.setTextColor(getResources().getColor(R.color.fontColor01));
		        
		       RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
		       imgButton.setTextSize(16);
		       
		        switch(butid3){
		        	case 0:
		        		lp.leftMargin=margwidth3;
		        		lp.topMargin=dip2px(mView.getContext(), topmarg);
		        		imgButton.setText(R.string.main_tab03_01);
		        		break;
		        	case 1:
		        		lp.leftMargin=margwidth3*2+dip2px(mView.getContext(), 149);
		        		lp.topMargin=dip2px(mView.getContext(), topmarg);
		        		imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_1, 0, 0, 0);
		        		imgButton.setText(R.string.main_tab03_02);
	        		break;
		        	case 2:
		        		lp.leftMargin=margwidth3;
		        		lp.topMargin=dip2px(mView.getContext(), 110);
		        		imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_2, 0, 0, 0);
		        		imgButton.setText(R.string.main_tab03_03);
	        		break;
		        	case 3:
		        		lp.leftMargin=margwidth3*2+dip2px(mView.getContext(), 149);
		        		lp.topMargin=dip2px(mView.getContext(), 110);
		        		imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_3, 0, 0, 0);
		        		imgButton.setText(R.string.main_tab03_04);
	        		break;
		        	case 4:
		        		lp.leftMargin=margwidth3;
		        		lp.topMargin=dip2px(mView.getContext(), 190);
		        		imgButton.setText(R.string.main_tab03_05);
		        		imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_4, 0, 0, 0);
	        		break;
		        	case 5:
		        		lp.leftMargin=margwidth3*2+dip2px(mView.getContext(), 149);
		        		lp.topMargin=dip2px(mView.getContext(), 190);	
		        		imgButton.setText(R.string.main_tab03_06);
		        		imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_5, 0, 0, 0);
	        		break;
		        }			

		        // Ids 0 to 5 overlap the category ids, which is why onClick decides by curTabId.
		        imgButton.setId(butid3);
		        imgButton.setOnClickListener(this);
		        layout3.addView(imgButton,lp);
		        
		        butid3++;
	       }
    }
    
	@Override
	public void onClick(View v) {
		// The same id means a category on tab1, a brand on tab2 and a recipe on tab3; with
		// curTabId 4 to 6 a click does nothing here.
		switch(curTabId){
			case 1:
				foodtype(v.getId());
				break;
			case 2:
				checkPinPai(v.getId());
				break;
			case 3:
				Button b=(Button)v;
				String buttonText = b.getText().toString();
				cookfood(v.getId(),buttonText);
				break;
		}
	}
    
    //滚动数据
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		// Keeps the footer hidden until the last page came back full.
		if(endListNum<listNum){
			moreView.setVisibility(View.GONE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		System.out.println("data="+listView_food.getLastVisiblePosition()+"==="+(listView_food.getCount() - 1));
        // Loads only when scrolling stops with the last row, the footer counted, in view and the
        // last page had exactly listNum rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView_food.getLastVisiblePosition() == listView_food.getCount() - 1 && endListNum==listNum) {
	       pg.setVisibility(View.VISIBLE);
	       // Waits two seconds, sends the next request, and hides the progress bar at once rather
	       // than when the reply arrives.
	       handler2.postDelayed(new Runnable() {
	            public void run() {
	            	loadMoreDate();
	            	pg.setVisibility(View.GONE);
	            }
	       }, 2000);
        }	
	}
	/**
	 * Reuses the current tab's endpoint and sort order; any tab other than 4 or 5 falls to the na
	 * list.
	 */
	private void loadMoreDate(){
		if(curTabId==4){
			loadListNetDate("/query/sort/calory?",sort_calory);
		}else if(curTabId==5){
			loadListNetDate("/query/sort/gi?",sort_gi);
		}else{
			loadListNetDate("/query/sort/na?",sort_na);
		}
	}
	
	//dp 转 像素
	public static int dip2px(Context context, float dpValue) {
		// Scales dp by density and adds 0.5 before truncating, rounding half up; 15 dp at density
		// 1.5 is 22.5, giving 23 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	//像素 转 dp
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding; 100 px at density 1.5 is 66.67, giving 67 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
