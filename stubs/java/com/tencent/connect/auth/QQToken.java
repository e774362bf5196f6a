/* Stand-in for the QQ connect SDK's QQToken: the signed-in user's openid, access token and expiry
 * time (epoch milliseconds). */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
	private String mOpenId;
	private String mAccessToken;
	private long mExpireTime;

	/**
	 * The app id is dropped here; the QQ SDK's QQToken keeps it.
	 */
	public QQToken(String appId) {
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** expiresIn is in seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTime = 0;
		try {
			mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mAccessToken = null;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpireTime;
	}
}
