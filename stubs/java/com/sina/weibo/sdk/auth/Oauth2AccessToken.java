/* Stand-in for the Weibo SDK's Oauth2AccessToken: a signed-in user's uid, token and expiry time
 * (epoch milliseconds). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid = "";
	private String mAccessToken = "";
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(bundle.getString("uid", ""));
		// No refresh_token is read here, unlike the Weibo SDK's token.
		token.setToken(bundle.getString("access_token", ""));
		try {
			long expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
			token.setExpiresTime(System.currentTimeMillis() + expiresIn * 1000);
		} catch (NumberFormatException e) {
			token.setExpiresTime(0);
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
