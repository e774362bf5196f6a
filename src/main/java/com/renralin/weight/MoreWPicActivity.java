/*
 * Screen that only shows the activity_more_wpic layout.
 */
package com.renralin.weight;

import android.app.Activity;
import android.os.Bundle;

import com.ralvevik.R;

/**
 * 全部图片展示页面
 * 
 */
public class MoreWPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_wpic);
	}

}
