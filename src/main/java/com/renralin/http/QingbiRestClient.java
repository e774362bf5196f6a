/*
 * Sends every HTTP call through one shared asynchronous client and prefixes relative paths with a
 * server root. get, post, put and delete use the main root, getold and postold use the older query
 * root, and get2 uses the address exactly as given. The class also hands out fixed values read
 * elsewhere (the app key, the share root and a third root) and builds a per-device identifier from
 * telephony and Android IDs.
 */
package com.renralin.http;

import java.util.UUID;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renralin.common.QingbiCommon;

/**
 * 与服务器通讯：新接口(BASE_URL)与旧的食物查询接口(BASE_URL_OLD)。
 */
public class QingbiRestClient {
	private static final String BASE_URL = "http://api.foodapp.example";
	private static final String BASE_URL_OLD = "http://query.foodapp.example";
	private static final String BASE_SHARE_URL = "http://share.foodapp.example";
	private static final String BASE_URL3 = "http://www.foodapp.example";
	private static final String APP_KEY = "android_8pang";

	/**
	 * A single static client serves every request, so any setting changed on it affects all calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// url is appended as is, so it must carry its own leading slash, as "/version?" does in
		// UpdateManager.
		client.get(BASE_URL + url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}

	public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.put(BASE_URL + url, params, responseHandler);
	}

	public static void delete(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// This overload takes a context and headers before the params; both are passed as null.
		client.delete(null, BASE_URL + url, null, params, responseHandler);
	}

	public static void getold(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(BASE_URL_OLD + url, params, responseHandler);
	}

	public static void postold(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL_OLD + url, params, responseHandler);
	}

	// 完整地址，不加参数
	public static void get2(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}

	public static String getMyUserId(Context context) {
		return QingbiCommon.getMyUserID(context);
	}

	public static String getMyUUID(Context context) {
		// Both values start empty, so if the telephony lookup throws they still hash without
		// error.
		String tmDevice = "", tmSerial = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Prefixing "" turns a null result into the text "null", so hashCode below never runs
			// on null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidId = "" + Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		// The Android ID hash fills the high 64 bits, and the device-ID and SIM-serial hashes
		// share the low 64. The same device inputs always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		// Dropping the four dashes leaves 32 hex digits.
		return deviceUuid.toString().replace("-", "");
	}

	public static String appkey() {
		return APP_KEY;
	}

	public static String getBaseShareUrl() {
		return BASE_SHARE_URL;
	}

	public static String getBaseUrl3() {
		return BASE_URL3;
	}
}
