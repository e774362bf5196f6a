/*
 * Displays the activity_weight_main layout and adds no behavior or state of its own.
 */
package com.renralin;

import android.app.Activity;
import android.os.Bundle;

import com.ralvevik.R;

public class WeightMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_main);
	}
}
