/*
 * Launch screen that waits one second and then opens either the guide screen or the main screen.
 * onCreate sets up the layout and registers this screen with PushService as the target for pushes
 * on the "public" channel. It also saves the current AVInstallation in the background, then starts
 * a thread that posts a delayed HOME message. The handler reads the "isFirstIn" flag from the
 * "first_pref" preferences, which defaults to true, picks the next activity and finishes this one.
 */
package com.renralin.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.fooddb.GuideActivity;

/**
 * 启动页
 * 
 */
public class Splash extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	// 判断程序是否第一次运行
	boolean isFirstIn = false;
	Context mContext = this;

	Splash splash = this;
	public final int HOME = 1;

	// Handler:跳转到不同界面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOME:
				// 读取SharedPreferences中需要的数据
				SharedPreferences spf = getSharedPreferences(SHAREDPREFERENCES_NAME,MODE_PRIVATE);
				isFirstIn = spf.getBoolean("isFirstIn", true);
				Intent intent = new Intent();
				// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
				if (!isFirstIn) {
					intent.setClass(mContext, MainActivity.class);
				} else {
					intent.setClass(mContext, GuideActivity.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Copies the extras of the intent that launched Splash onto the outgoing intent,
				// so they reach the next screen.
				intent.putExtras(getIntent());
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();

				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		PushService.setDefaultPushCallback(this, Splash.class);
		PushService.subscribe(this, "public", Splash.class);
		
		AVInstallation.getCurrentInstallation().getInstallationId();
		
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {

		      @Override
		      public void done(AVException e) {
		    	  AVInstallation.getCurrentInstallation().saveInBackground();
		        
		    	 
		      }
		    });
		
		// 延时1秒后跳转
		new Thread(new Runnable() {

			public void run() {

				try {
					// Only queues the message; the one-second wait happens in the handler's queue,
					// not in this thread.
					handler.sendEmptyMessageDelayed(HOME, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
