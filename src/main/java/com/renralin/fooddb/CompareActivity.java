/*
 * Shows a side-by-side comparison of up to two foods whose data is kept in the "compare_info"
 * preferences file. Each time the screen resumes, onResume reads the stored count and chooses
 * between an empty-state panel, a single row or two rows. loaddate1 and loaddate2 copy a slot's
 * name and six sign values into the views, turning each sign into a coloured dot through
 * getIconInfo. The fingerprint fields hold the foods currently shown, so tapping a name can open
 * that food's details screen. The top-right button opens the screen that adds foods, and the
 * analytics page timer starts in onResume and ends in onPause.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralvevik.R;

public class CompareActivity extends Activity {

	/**
	 * Assigned in onCreate and shown or hidden in onResume, which the Android lifecycle runs after
	 * onCreate, so both are set by the time they are used.
	 */
	private LinearLayout layout_noinfo,layout_list02;

	/**
	 * Fingerprint of the food in the first row, refreshed by loaddate1 from slot 01 or 02 and sent
	 * to the details screen when the first name is tapped; it stays empty until a slot is loaded.
	 */
	private String fingerprint01 = "";
	private String fingerprint02 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, so these
		// two calls must keep this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_compare);

		ImageButton imgbtn_top_left = (ImageButton) findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton imgbtn_top_right = (ImageButton) findViewById(R.id.imgbtn_top_right);
		imgbtn_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CompareActivity.this, AddCompareActivity.class);
				startActivity(i);
			}
		});

		// Kept as fields because onResume changes their visibility on every return to the screen.
		layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
		layout_list02 = (LinearLayout) findViewById(R.id.layout_list02);
	}

	/**
	 * Fills the first row. An isf of 0 reads the keys ending in 01, and any other value reads
	 * those ending in 02, so a single remaining food held in slot 02 can still appear in the first
	 * row. A missing name shows "-" and a missing sign reads as 0, which is the white dot.
	 */
	private void loaddate1(int isf) {
		
        SharedPreferences compare_info=getSharedPreferences("compare_info", Activity.MODE_PRIVATE);
        ImageView view=(ImageView)findViewById(R.id.imgView01);

        TextView tv_foodname1=(TextView)findViewById(R.id.tv_foodname1);
        // The listener reads fingerprint01 at tap time, so it opens whichever food was loaded
        // last; setting it again on each resume replaces the earlier listener.
        tv_foodname1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(CompareActivity.this, FoodDetailsActivity.class);
				i.putExtra("food_fp", fingerprint01);
				i.putExtra("title", ((TextView)v).getText().toString());
				// Request code 0. When the details screen closes, onResume runs again and reloads
				// both rows from preferences.
				startActivityForResult(i, 0);
			}
		});
        
        ImageView imgv01=(ImageView)findViewById(R.id.imgV01);  
        ImageView imgv02=(ImageView)findViewById(R.id.imgV02);  
        ImageView imgv03=(ImageView)findViewById(R.id.imgV03);  
        ImageView imgv04=(ImageView)findViewById(R.id.imgV04);  
        ImageView imgv05=(ImageView)findViewById(R.id.imgV05);  
        ImageView imgv06=(ImageView)findViewById(R.id.imgV06);  

        if(isf==0){
        	fingerprint01=compare_info.getString("foodFingerprint01","");
            tv_foodname1.setText(compare_info.getString("foodname01","-"));
            
            imgv01.setImageResource(getIconInfo(compare_info.getInt("health_sign01", 0)));
            imgv02.setImageResource(getIconInfo(compare_info.getInt("fat_sign01", 0)));
            imgv03.setImageResource(getIconInfo(compare_info.getInt("sugar_sign01", 0)));
            imgv04.setImageResource(getIconInfo(compare_info.getInt("gout_sign01", 0)));
            imgv05.setImageResource(getIconInfo(compare_info.getInt("pressure_sign01", 0)));
            imgv06.setImageResource(getIconInfo(compare_info.getInt("lipid_sign01", 0)));
            
        }else{
        	fingerprint01=compare_info.getString("foodFingerprint02","");
        	tv_foodname1.setText(compare_info.getString("foodname02","-"));
            
            imgv01.setImageResource(getIconInfo(compare_info.getInt("health_sign02", 0)));
            imgv02.setImageResource(getIconInfo(compare_info.getInt("fat_sign02", 0)));
            imgv03.setImageResource(getIconInfo(compare_info.getInt("sugar_sign02", 0)));
            imgv04.setImageResource(getIconInfo(compare_info.getInt("gout_sign02", 0)));
            imgv05.setImageResource(getIconInfo(compare_info.getInt("pressure_sign02", 0)));
            imgv06.setImageResource(getIconInfo(compare_info.getInt("lipid_sign02", 0)));
        }
	}

	/**
	 * Fills the second row, always from the keys ending in 02; onResume calls it only when the
	 * count is neither 0 nor 1.
	 */
	private void loaddate2() {
		
        SharedPreferences compare_info=getSharedPreferences("compare_info", Activity.MODE_PRIVATE);

        TextView tv_foodname2=(TextView)findViewById(R.id.tv_foodname2);
        tv_foodname2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(CompareActivity.this, FoodDetailsActivity.class);
				i.putExtra("food_fp", fingerprint02);
				i.putExtra("title", ((TextView)v).getText().toString());
				// Only this row adds the fromnum extra, with value 2.
				i.putExtra("fromnum",2);
				startActivityForResult(i, 0);
			}
		});
        
        ImageView imgv01=(ImageView)findViewById(R.id.imgV0201);  
        ImageView imgv02=(ImageView)findViewById(R.id.imgV0202);  
        ImageView imgv03=(ImageView)findViewById(R.id.imgV0203);  
        ImageView imgv04=(ImageView)findViewById(R.id.imgV0204);  
        ImageView imgv05=(ImageView)findViewById(R.id.imgV0205);  
        ImageView imgv06=(ImageView)findViewById(R.id.imgV0206);  

        String pic_path02=compare_info.getString("pic_path02","");
        
    	fingerprint02=compare_info.getString("foodFingerprint02","");
    	tv_foodname2.setText(compare_info.getString("foodname02","-"));
        
        imgv01.setImageResource(getIconInfo(compare_info.getInt("health_sign02", 0)));
        imgv02.setImageResource(getIconInfo(compare_info.getInt("fat_sign02", 0)));
        imgv03.setImageResource(getIconInfo(compare_info.getInt("sugar_sign02", 0)));
        imgv04.setImageResource(getIconInfo(compare_info.getInt("gout_sign02", 0)));
        imgv05.setImageResource(getIconInfo(compare_info.getInt("pressure_sign02", 0)));
        imgv06.setImageResource(getIconInfo(compare_info.getInt("lipid_sign02", 0)));
        
	}

	/**
	 * Maps a sign level to a dot drawable: 0 white, 1 green, 2 yellow, 3 red. Any other value
	 * returns 0, which names none of these drawables.
	 */
	private int getIconInfo(int sign){
		
		int rid = 0;
		switch (sign) {
		case 0:
			rid = R.drawable.icon_point_white;
			break;
		case 1:
			rid = R.drawable.icon_point_green;
			break;
		case 2:
			rid = R.drawable.icon_point_yellow;
			break;
		case 3:
			rid = R.drawable.icon_point_red;
			break;
		default:
			break;
		}
		return rid;
	}
	
	@Override
	public void onResume(){
		super.onResume();

		SharedPreferences compare_info = getSharedPreferences("compare_info", Activity.MODE_PRIVATE);
		int comparenum = compare_info.getInt("comparenum", 0);

		// A count of 0 makes only the no-info panel visible, and no row is reloaded.
		if (comparenum == 0) {
			layout_noinfo.setVisibility(View.VISIBLE);
		} else {
			layout_noinfo.setVisibility(View.GONE);
			
			if(comparenum ==1){
				layout_list02.setVisibility(View.GONE);

				// With one food left, it may sit in either slot, because delCompare empties only
				// the fingerprint of the slot it frees. Example: A is in 01 and B in 02, and A is
				// removed; the count becomes 1 and foodFingerprint01 is empty, so loaddate1(1)
				// shows B from the 02 keys.
				if(compare_info.getString("foodFingerprint01", "").length()>0)
				{
					loaddate1(0);	
				}else{
					loaddate1(1);
				}
			}else{
				layout_list02.setVisibility(View.VISIBLE);
				
				loaddate1(0);
				loaddate2();
			}
		}
		// 开始记录统计时长
		StatService.onPageStart(this, "食物库-对比结果页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 结束记录“统计时长”
		StatService.onPageEnd(this, "食物库-对比结果页");
	}

}
