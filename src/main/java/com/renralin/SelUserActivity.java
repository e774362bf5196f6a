/*
 * Start screen offering member login or tourist mode. The member button opens LoginActivity and
 * leaves this screen on the stack. On return, onResume sends a logged-in user to MainActivity and
 * closes this screen. The tourist button opens Main2Activity, records user_type "tourist" in the
 * user_info preferences and finishes.
 */
package com.renralin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.ralvevik.LoginActivity;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.common.SysApplication;

/**
 * 选择会员或者体验模式
 */
public class SelUserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sel_user);
		// Registers this screen in the app-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this);
		
		Button button_member = (Button) findViewById(R.id.button_member);
		button_member.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelUserActivity.this,
						LoginActivity.class);
				SelUserActivity.this.startActivity(intent);
			}
		});
		
		Button button_custom = (Button) findViewById(R.id.button_custom);
		button_custom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelUserActivity.this, Main2Activity.class);
				SelUserActivity.this.startActivity(intent);
				SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before this activity
				// finishes.
				userInfo.edit().putString("user_type", "tourist").commit();
				SelUserActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a good login from 会员登录 the member goes on to the tab shell, as every later start does.
		if (QingbiCommon.isLogin(this)) {
			// Also runs on the first resume, so a user already logged in passes straight through
			// without seeing the choice.
			startActivity(new Intent(this, com.ralvevik.MainActivity.class));
			finish();
		}
	}
}
