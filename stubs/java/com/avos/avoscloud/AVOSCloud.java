/* Stand-in for the AVOS Cloud SDK's AVOSCloud: takes the app's keys; there is no cloud to reach. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static void initialize(Context context, String appId, String key) {
	}
}
