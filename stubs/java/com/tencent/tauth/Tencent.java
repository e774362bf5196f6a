/* Stand-in for the QQ connect SDK's Tencent: QQ sign-in and QZone sharing. Sign-in answers on the
 * main thread with a fixed test account (openid "00000000000000000000000001000001"); a QZone share
 * answers success on the main thread. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String TEST_OPENID = "00000000000000000000000001000001";
	private static final String EXPIRES_IN = "7776000";
	private final QQToken mToken;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", TEST_OPENID);
			values.put("access_token", "token" + TEST_OPENID);
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mToken.setOpenId(TEST_OPENID);
		mToken.setAccessToken("token" + TEST_OPENID, EXPIRES_IN);
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(values);
				}
			});
		}
		return 0;
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, "0");
		mToken.setOpenId(null);
	}

	/**
	 * The params are ignored here; the QQ SDK builds the QZone share from them.
	 */
	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
