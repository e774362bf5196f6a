/*
 * Callback taking a list position, a view and a URL string.
 */
package com.renralin.http;

import android.view.View;

public interface BigImgListener {
	public void checkBigImg(int position, View v, String url); 
}
