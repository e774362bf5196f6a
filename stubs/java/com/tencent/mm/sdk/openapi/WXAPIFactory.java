/* Stand-in for the WeChat SDK's WXAPIFactory: makes the WeChat API. It plays an installed WeChat:
 * registering and sending succeed, and the last request sent is kept. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(appId);
	}

	private static class WXAPI implements IWXAPI {
		private final String mAppId;
		private boolean mRegistered;
		private SendMessageToWX.Req mLastReq;

		WXAPI(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mRegistered = true;
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			mLastReq = req;
			return true;
		}
	}
}
