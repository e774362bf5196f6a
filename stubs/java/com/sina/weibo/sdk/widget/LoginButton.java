/* Stand-in for the Weibo SDK's LoginButton: a Button that signs the user in to Weibo. A click
 * tells the external click listener first, then answers the auth listener on the main thread with
 * a fixed test account: uid "1000001", access_token "token1000001", expires_in 30 days. */
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class LoginButton extends Button implements View.OnClickListener {
	public static final String TEST_UID = "1000001";
	private AuthInfo mAuthInfo;
	private WeiboAuthListener mAuthListener;
	private View.OnClickListener mExternalOnClickListener;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener authListener) {
		mAuthInfo = authInfo;
		mAuthListener = authListener;
	}

	public void setExternalOnClickListener(View.OnClickListener listener) {
		mExternalOnClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mExternalOnClickListener != null) {
			mExternalOnClickListener.onClick(v);
		}
		if (mAuthInfo == null || mAuthListener == null) {
			return;
		}
		final WeiboAuthListener listener = mAuthListener;
		final Bundle values = new Bundle();
		values.putString("uid", TEST_UID);
		values.putString("access_token", "token" + TEST_UID);
		// 30 days is 2,592,000 seconds, so parseAccessToken makes the test token valid for a month
		// from the click.
		values.putString("expires_in", String.valueOf(30L * 24 * 60 * 60));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in answers from the click, so no activity result is waited for. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
