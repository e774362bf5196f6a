/*
 * Draws a drawable as a square centred in the view, with zoomControler as half its side, and
 * resizes it with the D-pad. It starts with a placeholder image; a path containing "http" is
 * handed with that drawable to DownPic.
 */
package com.renralin.fooddb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.ralvevik.R;
import com.renralin.http.DownPic;

public class Zoom extends View{
	private Drawable image;
	/**
	 * Half the square's side in pixels: it starts at 20 (a 40-pixel square), changes by 10 per key
	 * press and never drops below 10.
	 */
	private int zoomControler = 20;
	public Zoom(Context context, String imgPath) {
		super(context);				
		image = context.getResources().getDrawable(R.drawable.ico_nopic_what);
		setFocusable(true);
		if(imgPath.indexOf("http")>-1){
			DownPic downpic=new DownPic();
			downpic.execute(image,imgPath);
		}		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		image.setBounds(getWidth() / 2 - zoomControler,
				getHeight() / 2 - zoomControler, getWidth() / 2 + zoomControler,
				getHeight() / 2 + zoomControler);
		image.draw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed (true is returned), and the view is redrawn even for keys that
		// change nothing.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			zoomControler += 10;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			zoomControler -= 10;
		}
		if (zoomControler < 10) {
			zoomControler = 10;
		}
		invalidate(); // 重新绘制
		return true;
	}
}
