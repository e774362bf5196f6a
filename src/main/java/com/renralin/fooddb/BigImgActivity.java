/*
 * Shows one food image full screen and closes on a tap. The image path comes from the "imgPath"
 * extra: a path containing "http" is downloaded by DownPic into the DragImageView, any other path
 * gets a placeholder. Taps on the image or its background finish the activity.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralvevik.R;
import com.renralin.http.DownPic;

public class BigImgActivity extends Activity {
	

	private ViewTreeObserver viewTreeObserver;
	private int state_height;
	private int window_width;
	private int window_height;
	private DragImageView dragImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String imgPath = getIntent().getStringExtra("imgPath");
		setContentView(R.layout.activity_big_img);


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		window_width = dm.widthPixels;
		window_height = dm.heightPixels;


		dragImageView = (DragImageView) findViewById(R.id.div_main);
		dragImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The DragImageView handles the touch itself; when it reports the event unhandled,
				// the activity closes. Returning false lets the click listener still see the
				// touch.
				if (!dragImageView.onTouchEvent(event))
					BigImgActivity.this.finish();
				return false;
			}
		});
		dragImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigImgActivity.this.finish();
			}
		});

		// Matches "http" anywhere in the path, which also covers https addresses.
		if(imgPath.indexOf("http")>-1){
			DownPic downpic = new DownPic();
			downpic.execute(dragImageView,imgPath);
		}else{
			dragImageView.setImageResource(R.drawable.ico_nopic_what);
		}
		dragImageView.setmActivity(BigImgActivity.this);
		LinearLayout layoutBgView = (LinearLayout) findViewById(R.id.layout_bgid);
		layoutBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigImgActivity.this.finish();
			}
		});
	}

}
