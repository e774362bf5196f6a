/*
 * Displays the activity_record_main layout, keeping the default window title, with no further
 * behavior.
 */
package com.renralin;

import android.app.Activity;
import android.os.Bundle;

import com.ralvevik.R;

/**
 * 记录首页
 */
public class RecordMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_main);
	}
}
