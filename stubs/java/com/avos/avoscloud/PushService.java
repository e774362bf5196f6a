/* Stand-in for the AVOS Cloud SDK's PushService: records the push target and channels. No
 * pushes arrive. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class PushService {
	static Class<?> defaultPushCallback;
	static final List<String> channels = new ArrayList<String>();

	public static void setDefaultPushCallback(Context context, Class<?> cls) {
		defaultPushCallback = cls;
	}

	public static synchronized void subscribe(Context context, String channel, Class<?> cls) {
		if (!channels.contains(channel)) {
			channels.add(channel);
		}
	}
}
