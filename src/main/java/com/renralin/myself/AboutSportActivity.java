/*
 * Builds a list of eighteen activities, each with an estimated calorie figure for the user's
 * current weight, which is read from the user_info preferences. Each row pairs a name with the MET
 * value at the same index of a parallel array. The rows go to a SimpleAdapter under a header that
 * shows the weight used.
 */
package com.renralin.myself;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvevik.R;

import java.util.ArrayList;
import java.util.HashMap;

//关于运动
public class AboutSportActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_sport);
		ImageButton imgbtn_top_left=(ImageButton)findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		View sportheadView = View.inflate(this, R.layout.list_header_sport, null);
		ListView listview_sport=(ListView) this.findViewById(R.id.listview_sport);
		// Passing false makes the header row unselectable, so it shows the weight but takes no
		// clicks.
		listview_sport.addHeaderView(sportheadView, null, false);
		SharedPreferences userInfo = this.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		float weight_cur=0;
		try {
			// A missing key or non-numeric text makes parsing throw, which leaves weight_cur at 0.
			weight_cur=Float.valueOf(userInfo.getString("weight_cur", ""));
		} catch (NumberFormatException e) {
			// 未设置体重时使用默认值
		}
		// A stored 0 falls back to 60 kg just like a missing value.
		if(weight_cur==0) weight_cur=60; 
		TextView titlesport=(TextView)sportheadView.findViewById(R.id.title_textview);
		titlesport.setText("以下为你在当前体重（"+weight_cur+"KG）下");
		
		String []sportNames={"慢走","中速走","自行车(慢速)","家务","快走","乒乓球","亲子游戏","上楼","自行车(中速)","舞蹈","网球","塑形练习","篮球","慢跑","游泳","跑步","滑雪","跳绳"};
		// This array matches sportNames by index, so both arrays must keep the same length and order.
		float []sportMets={2.5F,3.0F,3.0F,3.3F,3.3F,4.0F,4.0F,4.0F,4.0F,4.5F,5.0F,5.5F,6.0F,7.0F,8.0F,8.0F,8.0F,10.0F};
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<sportNames.length;i++){			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemSportName", sportNames[i]);
			// Calories are 0.0175 × MET × kg, scaled by ten; with 60 kg and slow walking's 2.5 MET
			// this gives 26.25.
			float sport_calories=(float) (0.0175*sportMets[i]*weight_cur*10);
			// Adding 0.5 before the int cast rounds half up for these positive values, so 26.25
			// becomes 26 and 26.5 would become 27.
			int sport_calories_int=(int)(sport_calories+0.5);
			map.put("calories", Integer.toString(sport_calories_int)+"大卡");
			listItem.add(map);
		}
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_item_sport, new String[] { "ItemSportName",
						"calories" },new int[] {R.id.ItemSportName,
						R.id.calories });
		listview_sport.setAdapter(listItemAdapter);
	}
	
}
