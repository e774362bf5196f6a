/* Stand-in for the bitmapfun ImageFetcher: takes the settings the app gives it. Nothing is loaded
 * through it. */
package com.llq.bitmapfun.util;

import android.content.Context;

public class ImageFetcher {

	public ImageFetcher(Context context, int imageSize) {
	}

	public void setLoadingImage(int resId) {
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
	}
}
