/* Stand-in for the AVOS Cloud SDK's PushService: takes the push target and channels. No pushes
 * arrive. */
package com.avos.avoscloud;

import android.content.Context;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<?> cls) {
	}

	public static void subscribe(Context context, String channel, Class<?> cls) {
	}
}
