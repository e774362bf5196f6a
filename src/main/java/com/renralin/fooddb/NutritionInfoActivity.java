/*
 * Shows a food's name and six coloured indicator dots, all taken from the Intent that started the
 * activity. Each integer extra (health, fat, sugar, gout, pressure, lipid) is mapped to a drawable
 * by getIconInfo. The top-right button only finishes the activity.
 */
package com.renralin.fooddb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevik.R;

/**
 * 查看食材营养成分信息的Activity
 *
 */
public class NutritionInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView; requesting a window feature after the content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nutrition_info);
		
		//顶部条的显示与处理
		//B.右边区图标：关闭
		Button btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭当前Activity
				NutritionInfoActivity.this.finish();
			}
		});
		//用于接收起上一个Activity的Intent传输的数据
		Intent intent=getIntent();
		//A.显示食物名
		TextView tv_foodname=(TextView)findViewById(R.id.tv_top_center);
		//设置标题是食材名称
		tv_foodname.setText(intent.getStringExtra("n_food_name"));
		
		ImageView imgv01=(ImageView) findViewById(R.id.imgV01);
		ImageView imgv02=(ImageView) findViewById(R.id.imgV02);
		ImageView imgv03=(ImageView) findViewById(R.id.imgV03);
		ImageView imgv04=(ImageView) findViewById(R.id.imgV04);
		ImageView imgv05=(ImageView) findViewById(R.id.imgV05);
		ImageView imgv06=(ImageView) findViewById(R.id.imgV06);		
		// A missing extra defaults to 0 and so shows the white dot.
		imgv01.setImageResource(getIconInfo(intent.getIntExtra("health_sign", 0)));
		imgv02.setImageResource(getIconInfo(intent.getIntExtra("fat_sign", 0)));
		imgv03.setImageResource(getIconInfo(intent.getIntExtra("sugar_sign", 0)));
		imgv04.setImageResource(getIconInfo(intent.getIntExtra("gout_sign", 0)));
		imgv05.setImageResource(getIconInfo(intent.getIntExtra("pressure_sign", 0)));
		imgv06.setImageResource(getIconInfo(intent.getIntExtra("lipid_sign", 0)));
	}
	/**
	 * Maps sign levels 0 to 3 to white, green, yellow and red dots; any other value falls through
	 * to default and returns 0, which is not a drawable id.
	 */
	private int getIconInfo(int sign){
		int rid=0;
		switch (sign) {
			case 0:
				rid=R.drawable.icon_point_white;
				break;
			case 1:
				rid=R.drawable.icon_point_green;
				break;
			case 2:
				rid=R.drawable.icon_point_yellow;
				break;
			case 3:
				rid=R.drawable.icon_point_red;
				break;
			default:
				break;
		}
		return rid;
	}
}
