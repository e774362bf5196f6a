/* Stand-in for the QQ connect SDK's UserInfo: the signed-in QQ user's profile. getUserInfo answers
 * on the main thread with a JSONObject holding "nickname" ("QQ用户" plus the openid's last four
 * characters). */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String openId = mToken == null ? null : mToken.getOpenId();
				// Here no server is asked. Any openid of four or more characters gives a nickname,
				// and anything shorter gives the error with code -1.
				if (openId == null || openId.length() < 4) {
					listener.onError(new UiError(-1, "未登录", null));
					return;
				}
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(values);
			}
		});
	}
}
