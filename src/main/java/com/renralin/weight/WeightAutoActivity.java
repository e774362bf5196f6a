/*
 * Screen without a title bar that only shows the activity_weight_auto layout; it has no other
 * behaviour.
 */
package com.renralin.weight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.ralvevik.R;

/**
 * 添加体重--自动
 * 
 */
public class WeightAutoActivity extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weight_auto);
	}

}
