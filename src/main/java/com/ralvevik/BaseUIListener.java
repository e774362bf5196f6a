/*
 * Adapts IUiListener so subclasses override only doComplete. A completed call's response is cast
 * to JSONObject and passed on, and errors and cancels do nothing.
 */
package com.ralvevik;

import org.json.JSONObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ接口的回调：把返回的JSONObject交给doComplete。
 */
public class BaseUIListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		doComplete((JSONObject) response);
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}
}
