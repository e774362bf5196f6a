/*
 * Shows a list of exercises, each with its calories worked out from the weight stored in
 * "user_info" as 0.0175 × MET × kg × 10, rounded half up. The top-left button calls toggle on the
 * host, so the fragment must be attached to a Main2Activity. sportNames and sportMets are matched
 * by index.
 */
package com.renralin.fooddb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.Main2Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class SportFragment extends Fragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.activity_sport, null);
		
		ImageButton imgbtn_top_left = (ImageButton) view.findViewById(R.id.imgbtn_top_left);
		imgbtn_top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Main2Activity fca =  (Main2Activity)getActivity();
				fca.toggle();
			}			
		});
		
		Main2Activity fca =  (Main2Activity)
				getActivity();
		View sportheadView = inflater.inflate(R.layout.list_header_sport, null);
		ListView listview_sport = (ListView) view.findViewById(R.id.listview_sport);
		// With isSelectable set to false, the header row showing the weight cannot be clicked or
		// selected.
		listview_sport.addHeaderView(sportheadView,null,false);
		
		SharedPreferences userInfo = fca.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// A missing or zero stored weight falls back to 60 kg, for both the header text and the
		// calorie figures.
		float weight_cur = userInfo.getFloat("weight", 0);
		if(weight_cur==0){
			weight_cur=60;
		}	
		
		TextView titlesport = (TextView) sportheadView.findViewById(R.id.title_textview);
		titlesport.setText("以下为你在当前体重（"+weight_cur+"KG）下");		

		String[] sportNames = new String[] { "慢走", "中速走", "自行车(慢速)", "家务", "快走", "乒乓球",
				"亲子游戏", "上楼", "自行车(中速)", "舞蹈", "网球", "塑形练习", "篮球", "慢跑", "游泳", "跑步",
				"滑雪", "跳绳" };
		// Parallel to sportNames by index, and both must stay the same length and order.
		float[] sportMets = new float[] { 2.5f, 3, 3, 3.3f, 3.3f, 4, 4, 4, 4,
				4.5f, 5, 5.5f, 6, 7, 8, 8, 8, 10 };
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < sportNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemSportName", sportNames[i]);
			// For example, 60 kg and MET 2.5 give 0.0175 × 2.5 × 60 × 10 = 26.25; adding 0.5 and
			// truncating yields 26.
			float sport_calories = (float) (0.0175 * sportMets[i] * weight_cur * 10);
			int sport_calories_int = (int) (sport_calories + 0.5);
			map.put("calories", Integer.toString(sport_calories_int) + "大卡");
			listItem.add(map);
		}

		// The two key arrays are paired by position, so "ItemSportName" fills R.id.ItemSportName
		// and "calories" fills R.id.calories.
		SimpleAdapter listItemAdapter = new SimpleAdapter(view.getContext(),listItem,
				R.layout.list_item_sport,
				new String[] { "ItemSportName", "calories" }, new int[] { R.id.ItemSportName,
						R.id.calories });
		listview_sport.setAdapter(listItemAdapter);

		return view;
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
