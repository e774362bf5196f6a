/* Stand-in for the AVOS Cloud SDK's AVInstallation: this device's push installation. Its id is
 * made once per process; saving succeeds at once, and the callback hears it on the main thread. */
package com.avos.avoscloud;

import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

public class AVInstallation {
	private static AVInstallation sCurrent;
	/**
	 * A new id is made at each process start; the AVOS SDK keeps the installation id across app
	 * launches.
	 */
	private final String mInstallationId = UUID.randomUUID().toString().replace("-", "");

	public static synchronized AVInstallation getCurrentInstallation() {
		if (sCurrent == null) {
			sCurrent = new AVInstallation();
		}
		return sCurrent;
	}

	public String getInstallationId() {
		return mInstallationId;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
