/*
 * Shows the password-recovery result screen without a title bar. The top-left button and the
 * finish button share one listener whose only action is finish(), so both return to the screen
 * beneath this one.
 */
package com.renralin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.ralvevik.R;

/**
 * 找回密码的结果：邮件已发出。关闭后FindPasswordActivity随之关闭。
 */
public class FindResActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_res);
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.btn_top_left).setOnClickListener(close);
		findViewById(R.id.button_finish).setOnClickListener(close);
	}
}
