/*
 * Shows one reference image with no title bar, chosen by the caller through the img_cankao int
 * extra and defaulting to R.drawable.m_bmi; a tap on the image closes the screen.
 */
package com.renralin.weight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.ralvevik.R;

public class WeightPopCanKaoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weight_pop_can_kao);
		ImageView imgv_cankao = (ImageView)findViewById(R.id.imgv_cankao);
		int img_c = getIntent().getIntExtra("img_cankao", R.drawable.m_bmi);
		imgv_cankao.setImageResource(img_c);
		imgv_cankao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
 
	}

}
