/* Stand-in for the WeChat SDK's WXAPIFactory: makes the WeChat API. It plays an installed WeChat:
 * registering and sending succeed. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI();
	}

	private static class WXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			// The request is dropped here; the WeChat SDK hands it to WeChat.
			return true;
		}
	}
}
