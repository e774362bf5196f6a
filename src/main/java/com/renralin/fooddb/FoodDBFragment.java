/*
 * Builds the food-database home screen as a fragment with three tabs, each showing a panel of
 * buttons that opens a food list. onCreateView inflates the layout, initViewPage creates the
 * button grids in code, and settabmenu adds three tab buttons whose handlers switch the visible
 * panel and record curTabId. Every panel button shares this fragment's onClick, which dispatches
 * on curTabId rather than on the view, because button ids repeat across panels. The chosen helper
 * then starts CommonFoodListActivity with a title, a foodtype code and a btnid. Positions are
 * computed from the screen width through dip2px, and onResume/onPause bracket the page for
 * StatService.
 */
package com.renralin.fooddb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.adapter.MainListAdapter;
import com.renralin.model.FoodModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every generated panel button and as the touch listener for the
 * horizontal tab strip.
 */
public class FoodDBFragment extends Fragment implements OnClickListener, OnTouchListener{
	
	/**
	 * Cast from getActivity() in onCreateView and used for window metrics and as the Intent
	 * context, so it must be set before initViewPage and settabmenu run.
	 */
	private MainActivity mActivity;
	private View fragmentView;
	
    private HorizontalScrollView hsv;
    private LinearLayout hsvlayout1;
    private Button tab1,tab2,tab3;
    private ScrollView sv;
    private LinearLayout layout1;
    private RelativeLayout layout2,layout3;
    private RelativeLayout rlayout1,rlayout2,rlayout3,rlayout4;
    /**
     * The same list instance is given to MainListAdapter and read by position in the item click
     * handler, so its contents must change in place for the two to stay in step.
     */
    protected List<FoodModel> mMyFoodData = new ArrayList<FoodModel>();
    private ListView listView_food;
    private MainListAdapter curadapter;
    private Handler handler2; 
    /**
     * Indexed by brand button id minus one: ids 1 to 18 built in initViewPage map in order onto
     * these 18 entries.
     */
    private String[] pinpaiStrArray = {"肯德基", "麦当劳", "汉堡王","711","赛百味","必胜客","星巴克","蒙牛","伊利","三元","光明","曼可顿","义利","宾堡","康师傅","亿滋","格力高","冠生园"};
    /**
     * Indexed directly by the food-type button id, 0 to 12, with one entry per button generated in
     * the tab-1 grid.
     */
    private String[] foodtypeStrArray = {"谷类薯类、主食","蔬菜、菌类","肉蛋、鱼虾蟹贝","豆制品","汤羹","调味品","乳制品","水果","零食点心","冲泡型","冷饮","饮料","酒"};
    /**
     * Starts at 1 to match tab1 being selected when built; onClick reads it to decide which helper
     * a button id is passed to.
     */
    private int curTabId = 1;
    private int curSellistId = 0;
    
    //handler
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 1:
	            	break;
            }
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	fragmentView = inflater.inflate(R.layout.activity_food_dbmain,container,false);
    	// Assigned before initViewPage and settabmenu because both read display metrics through
    	// mActivity's window manager.
    	mActivity = (MainActivity) getActivity();
    	    	
    	Button imgbtn_top_right = (Button) fragmentView.findViewById(R.id.btn_top_right);
		imgbtn_top_right.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CompareActivity.class);
                intent.putExtra("request_text_for_main","从Main传递到SecondActivity");
                // Starts CompareActivity with request code 1, which distinguishes it from the
                // detail screen's request code 0.
                startActivityForResult(intent, 1);
            }           
        });
		
		Button btn_search = (Button) fragmentView.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	Intent i = new Intent(getActivity(),SearchMainActivity.class);
     			// With CLEAR_TOP, an existing SearchMainActivity in the task is brought forward
     			// and the activities above it are removed, instead of a second copy being stacked.
     			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     			startActivity(i);
            }           
        });
		
		
        hsv = (HorizontalScrollView) fragmentView.findViewById(R.id.hsv);
        // onTouch always returns false, so the scroll view still handles every gesture itself.
        hsv.setOnTouchListener(this);            
        handler.sendEmptyMessage(1);
        // initViewPage must run before settabmenu: settabmenu makes layout2 visible, and its tab
        // handlers use sv and the layouts that initViewPage looks up.
        initViewPage();
        settabmenu();
        
        // Looked up after settabmenu, but only the tab click handlers read it, and those run after
        // this method returns.
        listView_food = (ListView) fragmentView.findViewById(R.id.listview_common);
        handler2 = new Handler(); 
        curadapter = new MainListAdapter(fragmentView.getContext(), mMyFoodData);
        listView_food.setAdapter(curadapter);
        listView_food.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight onto mMyFoodData because the adapter was built over this
				// same list.
				FoodModel cf = mMyFoodData.get(position);
				// Rows with view type 0 open nothing; every other row opens the detail screen with
				// the food's fp and name.
				if(cf.getViewtype()!=0){
					Intent i = new Intent(mActivity,FoodDetailsActivity.class);
					i.putExtra("food_fp", cf.getFood_fp());
					i.putExtra("title", cf.getFood_name());
					startActivityForResult(i,0);
				}
			}
		});
        
        
        return fragmentView;
    }
    
    private void settabmenu(){
    	hsvlayout1 = (LinearLayout)fragmentView.findViewById(R.id.hsvlayout1);     
    	DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);         
        int width = dm.widthPixels;
        // Three tabs share the screen width equally, e.g. a 1080 px wide screen gives 360 px per
        // tab.
        int btnwidth = width/3;

        tab1=new Button(fragmentView.getContext());
        tab1.setTextSize(14);
        tab1.setBackgroundResource(R.drawable.button_style);
        tab1.setTextColor(getResources().getColor(R.color.topbarColor));
        tab1.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {  
            	// Each tab handler shows the scroll view, hides the food list, shows only its own
            	// panel and then sets curTabId, so later panel clicks are read against the right
            	// panel.
            	sv.setVisibility(View.VISIBLE);
            	listView_food.setVisibility(View.GONE);
	            layout2.setVisibility(View.VISIBLE); 
	            layout1.setVisibility(View.GONE); 
	            layout3.setVisibility(View.GONE);
	            // The clicked tab is marked selected here, and selTab clears only the other two,
	            // so exactly one tab stays selected.
	            v.setSelected(true);
	            selTab(1);
	            curTabId = 1;
	            // Returns to the top so the newly shown panel is not opened at the previous
	            // panel's scroll offset.
	            sv.smoothScrollTo(0, 0);//滚动置顶
            }           
        });
        // tab1 starts selected with its panel layout2 visible, matching the initial curTabId of 1
        // and tab1's highlight colour.
        tab1.setSelected(true);
        layout2.setVisibility(View.VISIBLE); 
        tab1.setText(R.string.main_tab01);                 
        // The same params object is reused for all three tabs, with leftMargin set to 0, btnwidth
        // and then 2 × btnwidth before each addView.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnwidth, LayoutParams.MATCH_PARENT);
        hsvlayout1.addView(tab1, lp);
        tab2=new Button(fragmentView.getContext());
        tab2.setTextSize(14);
        tab2.setBackgroundResource(R.drawable.button_style);
        tab2.setTextColor(getResources().getColor(R.color.fontColor05));
        tab2.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {      
            	sv.setVisibility(View.VISIBLE);
            	listView_food.setVisibility(View.GONE);
	            layout2.setVisibility(View.GONE); 
	            layout1.setVisibility(View.VISIBLE); 
	            layout3.setVisibility(View.GONE);
	            v.setSelected(true);
	            selTab(2);
	            curTabId = 2;
	            sv.smoothScrollTo(0, 0);//滚动置顶
            }           
        });
        tab2.setText(R.string.main_tab02);                 
        lp.leftMargin = btnwidth;
        hsvlayout1.addView(tab2, lp);
        tab3=new Button(fragmentView.getContext());
        tab3.setTextSize(14);
        tab3.setBackgroundResource(R.drawable.button_style);
        tab3.setTextColor(getResources().getColor(R.color.fontColor05));
        tab3.setOnClickListener(new OnClickListener(){
            public void onClick(View v) { 
            	sv.setVisibility(View.VISIBLE);
            	listView_food.setVisibility(View.GONE);
	            layout1.setVisibility(View.GONE); 
	            layout2.setVisibility(View.GONE); 
	            layout3.setVisibility(View.VISIBLE);
	            v.setSelected(true);
	            selTab(3);
	            curTabId = 3;
	            sv.smoothScrollTo(0, 0);//滚动置顶
            }           
        });
        tab3.setText(R.string.main_tab03);                 
        lp.leftMargin = btnwidth*2;
        hsvlayout1.addView(tab3, lp);
    }
    
    //Highlight the selected tab button
    private void selTab(int tag){
    	// Only unchosen tabs are deselected and greyed; the chosen tab gets the highlight colour,
    	// and its selected state comes from the caller.
    	if(tag!=1) {
    		tab1.setSelected(false);
    		tab1.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
    		tab1.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    	if(tag!=2) {
    		tab2.setSelected(false);
    		tab2.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
    		tab2.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    	if(tag!=3) {
    		tab3.setSelected(false);
    		tab3.setTextColor(getResources().getColor(R.color.fontColor05));
    	}else{
    		tab3.setTextColor(getResources().getColor(R.color.topbarColor));
    	}
    }
    
  //触摸事件
    public boolean onTouch(View v, MotionEvent event) {
    	// The touch coordinates are read only on move events and nothing is consumed, so the
    	// return value of false leaves scrolling to the view.
    	if(event.getAction() == MotionEvent.ACTION_MOVE){
    		int x=(int) event.getX();
            int y=(int) event.getY();
    	}
        return false;
    }
    
    //导航页
    private void initViewPage(){
    	// Requires fragmentView to be inflated, because every panel and row container is found
    	// inside it.
    	sv =(ScrollView) fragmentView.findViewById(R.id.sv);
    	layout1 =(LinearLayout) fragmentView.findViewById(R.id.layout1);
    	layout2 =(RelativeLayout) fragmentView.findViewById(R.id.layout2);
    	layout3 =(RelativeLayout) fragmentView.findViewById(R.id.layout3);
    	DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
    	int imgbutwidth = 54;
    	// Four 54 dp buttons share a row with five equal gaps; e.g. width 1080 px at density 3
    	// gives (1080 − 648) / 5 = 86 px per gap.
    	int margwidth = (width-dip2px(fragmentView.getContext(),(imgbutwidth*4)))/5;

        //------------------------------------肯德基/麦当劳
        int i=0;
        rlayout1 =(RelativeLayout) fragmentView.findViewById(R.id.rlayout1);
        for (i=0;i<4;i++){
        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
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
        	// Brand ids start at 1 because checkPinPai subtracts one; this row takes ids 1 to 4.
        	imgButton.setId(i+1);
        	imgButton.setOnClickListener(this);
        	imgButton.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), imgbutwidth));
            // Gap, then (button + gap) × column; with the 86 px example the fourth button starts
            // at 86 + 248 × 3 = 830 px and ends at 992 px.
            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*i;
            // With 54 dp buttons, top margins of 15 dp here and 84 dp in the next row leave a 15
            // dp gap between the two rows.
            lp.topMargin =  dip2px(fragmentView.getContext(), 15);
            rlayout1.addView(imgButton, lp);
        }
        for (i=0;i<3;i++){
        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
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
        	// Continues the brand numbering with ids 5 to 7, so the index into pinpaiStrArray
        	// follows button order.
        	imgButton.setId(5+i);
        	imgButton.setOnClickListener(this);
        	imgButton.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), imgbutwidth));
            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*i;
            lp.topMargin =  dip2px(fragmentView.getContext(), 84);
            rlayout1.addView(imgButton, lp);
        }
        //------------------------------------伊利/三元
        rlayout2 =(RelativeLayout) fragmentView.findViewById(R.id.rlayout2);
        for (i=0;i<4;i++){
        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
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
        	// Ids 8 to 11 follow on from the first container's seven buttons.
        	imgButton.setId(8+i);
        	imgButton.setOnClickListener(this);
        	imgButton.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), imgbutwidth));
            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*i;
            lp.topMargin =  dip2px(fragmentView.getContext(), 15);
            rlayout2.addView(imgButton, lp);
        }
        //------------------------------------曼可顿/义利/宾堡
        rlayout3 =(RelativeLayout) fragmentView.findViewById(R.id.rlayout3);
        for (i=0;i<3;i++){
        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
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
        	// Ids 12 to 14.
        	imgButton.setId(12+i);
        	imgButton.setOnClickListener(this);
        	imgButton.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), imgbutwidth));
            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*i;
            lp.topMargin =  dip2px(fragmentView.getContext(), 15);
            rlayout3.addView(imgButton, lp);
        }
        //------------------------------------格力高/亿滋
        rlayout4 =(RelativeLayout) fragmentView.findViewById(R.id.rlayout4);
        for (i=0;i<4;i++){
        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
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
        	// Ids 15 to 18, the last brand ids, matching the final four pinpaiStrArray entries.
        	imgButton.setId(15+i);
        	imgButton.setOnClickListener(this);
        	imgButton.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), imgbutwidth));
            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*i;
            lp.topMargin =  dip2px(fragmentView.getContext(), 15);
            rlayout4.addView(imgButton, lp);
        }
        
        imgbutwidth = 90;
        int butid =0;
        // Three 90 dp columns with four gaps; at 1080 px and density 3, (1080 − 810) / 4 = 67 px
        // per gap.
        margwidth = (width-dip2px(fragmentView.getContext(),(imgbutwidth*3)))/4;
        for (i=0;i<5;i++){
        	for (int j=0;j<3;j++){
        		// last row holds a single button
        		if(i!=4 || j!=1){
		        	ImageButton imgButton = new ImageButton(fragmentView.getContext());
		        	// butid rises only when a button is made, so the break on row 4 leaves exactly
		        	// 13 buttons, ids 0 to 12, one per foodtypeStrArray entry.
		        	switch(butid){
		        		case 0:
		        			imgButton.setBackgroundResource(R.drawable.main_view1_btn0);
		        			break;
		        		case 1:
		        			imgButton.setBackgroundResource(R.drawable.main_view1_btn1);
		        			break;
		        		case 2:
		        			imgButton.setBackgroundResource(R.drawable.main_view1_btn2);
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
		        			imgButton.setBackgroundResource(R.drawable.main_view1_btn11);
		        			break;
		        		case 12:
		        			imgButton.setBackgroundResource(R.drawable.main_view1_btn12);
		        			break;
		        	}	        	
		        	// These ids overlap the brand ids and the tab-3 ids, which is why onClick
		        	// dispatches on curTabId and not on the id alone.
		        	imgButton.setId(butid);
		        	imgButton.setOnClickListener(this);
		        	imgButton.setScaleType(ScaleType.FIT_XY);
		            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(fragmentView.getContext(), imgbutwidth), dip2px(fragmentView.getContext(), 76));
		            lp.leftMargin = margwidth+(dip2px(fragmentView.getContext(), imgbutwidth)+margwidth)*j;
		            // Rows step by 92 dp while buttons are 76 dp tall, leaving 16 dp between rows;
		            // row 4 sits at 15 + 368 = 383 dp.
		            lp.topMargin =  dip2px(fragmentView.getContext(), 15+(i*92));
		            layout2.addView(imgButton, lp);
		            butid++;
        		}else{
        			break;
        		}
        	}
        }
        
        int butid3 =0;
        int marginlayout2 =30;
        // Reserves 298 dp for two columns of 149 dp with three gaps; at 1080 px and density 3,
        // (1080 − 894) / 3 = 62 px, so the right column starts at 124 + 447 = 571 px.
        margwidth = (width-(dip2px(fragmentView.getContext(),298)))/3;
        for (i=0;i<6;i++){
        	Button imgButton = new Button(fragmentView.getContext());
        	imgButton.setBackgroundResource(R.drawable.button_style2);
        	imgButton.setTextColor(getResources().getColor(R.color.fontColor01));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgButton.setTextSize(16);
        	// Even ids go in the left column and odd ids in the right, with rows at 30, 110 and
        	// 190 dp; id 0 alone has no leading icon.
        	if(butid3==0) {
        		lp.leftMargin = margwidth;
                lp.topMargin =  dip2px(fragmentView.getContext(), marginlayout2);
                imgButton.setText(R.string.main_tab03_01);
        	}else if(butid3==1){
        		lp.leftMargin = margwidth*2+ dip2px(fragmentView.getContext(),(149));
                lp.topMargin =  dip2px(fragmentView.getContext(), marginlayout2);
                imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_1, 0, 0, 0);
                imgButton.setText(R.string.main_tab03_02);
        	}else if(butid3==2){
        		lp.leftMargin = margwidth;
                lp.topMargin =  dip2px(fragmentView.getContext(), 110);
                imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_2, 0, 0, 0);
                imgButton.setText(R.string.main_tab03_03);
        	}else if(butid3==3){
        		lp.leftMargin = margwidth*2+ dip2px(fragmentView.getContext(),(149));
                lp.topMargin =  dip2px(fragmentView.getContext(), 110);
                imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_3, 0, 0, 0);
                imgButton.setText(R.string.main_tab03_04);
        	}else if(butid3==4){
        		lp.leftMargin = margwidth;
                lp.topMargin =  dip2px(fragmentView.getContext(), 190);
                imgButton.setText(R.string.main_tab03_05);
                imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_4, 0, 0, 0);
        	}else if(butid3==5){
        		lp.leftMargin = margwidth*2+ dip2px(fragmentView.getContext(),(149));
                lp.topMargin =  dip2px(fragmentView.getContext(), 190);
                imgButton.setText(R.string.main_tab03_06);
                imgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view2_ico_5, 0, 0, 0);
        	}
        	
        	// Ids 0 to 5 reach cookfood together with the button's own text, which serves as the
        	// list title.
        	imgButton.setId(butid3);
        	imgButton.setOnClickListener(this);
            layout3.addView(imgButton, lp);
            butid3++;
        }
        
        
    }

    @Override
    public void onClick(View v) {
    	// The id is read according to the tab last chosen: tab 1 as a food-type index, tab 2 as a
    	// brand number starting at 1, tab 3 as a cooking button whose text is also needed.
    	switch(curTabId){
    	case 1:
    			foodtype(v.getId());
    			break;
    	case 2:
    			checkPinPai(v.getId());
    			break;    			
    	case 3:
    			try{
    				// Only tab-3 panel buttons are plain Buttons with text; any exception from the
    				// cast or text read is printed and the click opens nothing.
    				Button b = (Button)v;
    		    	String buttonText = b.getText().toString();    	    	
    		    	cookfood(v.getId(),buttonText);
    			}catch (Exception e){
    				e.printStackTrace();
    			}
    	        break;
    	}
    }
    
    private void checkPinPai(int btnId) {   	    	
    	Intent i = new Intent(mActivity,CommonFoodListActivity.class);
    	// foodtype "1" marks a brand list; btnid is the String "0" here, while the other two
    	// helpers put an int.
    	i.putExtra("title", pinpaiStrArray[btnId-1]);
    	i.putExtra("foodtype", "1");
    	i.putExtra("btnid", "0");
    	startActivity(i);
    }
    private void foodtype(int btnId) {
    	Intent i = new Intent(mActivity,CommonFoodListActivity.class);
    	// A food-type id of 0 to 12 selects its title, and btnid is sent one higher, so the first
    	// type goes out as 1.
    	i.putExtra("title", foodtypeStrArray[btnId]);
    	i.putExtra("foodtype", "2");
    	i.putExtra("btnid", btnId+1);
    	startActivity(i);
    }
    private void cookfood(int btnId,String title) {
    	Intent i = new Intent(mActivity,CommonFoodListActivity.class);
    	// foodtype "3" with the button's own text as title and its 0-based id as btnid.
    	i.putExtra("title", title);
    	i.putExtra("foodtype", "3");
    	i.putExtra("btnid", btnId);
    	startActivity(i);
    }
    
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 54 dp at density 2.625
        // gives 141.75 + 0.5, which becomes 142.
        return (int) (dpValue * scale + 0.5f);
    }
 
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse, e.g. 142 px at density 2.625 gives 54.1 + 0.5, which
        // becomes 54.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts StatService page timing for this screen each time it resumes.
        StatService.onPageStart(getActivity(), "食物库-首页");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Ends the timing under the same page name as onResume, so each resume/pause pair counts
        // as one visit.
        StatService.onPageEnd(getActivity(), "食物库-首页");
    }
    
}
