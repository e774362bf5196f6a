/*
 * Shows the activity_kbmain layout that KBFragment also inflates, without wiring its search view
 * or filling its tag rows.
 */
package com.ralvevik.kb;

import android.app.Activity;
import android.os.Bundle;

import com.ralvevik.R;

public class KBMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kbmain);
		

	}

}
