/* Stand-in for the AVOS Cloud SDK's AVOSCloud: keeps the app's keys; there is no cloud to reach. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	static Context applicationContext;
	static String applicationId;
	static String clientKey;

	public static void initialize(Context context, String appId, String key) {
		applicationContext = context.getApplicationContext();
		applicationId = appId;
		clientKey = key;
	}
}
