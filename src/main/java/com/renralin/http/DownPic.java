/*
 * Downloads one image off the main thread and shows it in an ImageView. doInBackground keeps the
 * view, fetches the URL and decodes the stream. AsyncTask then runs onPostExecute on the main
 * thread, which sets the bitmap only when decoding produced one.
 */
package com.renralin.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 后台下载图片，完成后显示在ImageView上。
 * 用法：new DownPic().execute(imageView, url)
 */
public class DownPic extends AsyncTask<Object, Void, Bitmap> {
	private ImageView imageView;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// params[0] must be the ImageView; it is stored in a field because onPostExecute receives
		// only the bitmap.
		imageView = (ImageView) params[0];
		try {
			// params[1] must be the URL as a String.
			HttpURLConnection conn = (HttpURLConnection) new URL((String) params[1]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a 10-second connect or read timeout, gives null, and the view
			// keeps its current image.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
