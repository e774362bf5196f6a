/* Stand-in for the bitmapfun ImageFetcher: keeps the settings the app gives it. Nothing is loaded
 * through it. */
package com.llq.bitmapfun.util;

import android.content.Context;

public class ImageFetcher {
	private final Context mContext;
	private final int mImageSize;
	private int mLoadingImage;
	private boolean mExitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}
}
