/* Stand-in for the Weibo SDK's WeiboShareSDK: makes the share API. It plays an installed Weibo
 * client: a sent request is recorded, and the next handleWeiboResponse answers it with success. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI();
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private SendMultiMessageToWeiboRequest mPending;

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			mPending = request;
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (mPending == null || handler == null) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.transaction = mPending.transaction;
			resp.errCode = 0;
			resp.errMsg = "";
			mPending = null;
			handler.onResponse(resp);
			return true;
		}
	}
}
