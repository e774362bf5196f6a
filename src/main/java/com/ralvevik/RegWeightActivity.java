/*
 * Shows the activity_reg_weight layout and adds no behaviour of its own.
 */
package com.ralvevik;

import android.app.Activity;
import android.os.Bundle;

public class RegWeightActivity extends Activity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reg_weight);
	}
}
