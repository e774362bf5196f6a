/*
 * Hosts two fragments in one layout: the content area starts with MainFragment and the menu area
 * with LeftBottomFragment. The menu view's visibility is the only state kept here. toggle flips
 * it, and switchContent swaps the content fragment and hides the menu.
 */
package com.renralin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.ralvevik.R;
import com.renralin.fooddb.LeftBottomFragment;
import com.renralin.fooddb.MainFragment;

/**
 * 食物库主界面：内容区与侧边菜单，菜单切换内容区的Fragment。
 */
public class Main2Activity extends FragmentActivity {
	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_frame);
		menuFrame = findViewById(R.id.menu_frame);
		// Both replacements go in one transaction, so the two fragments are attached together.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_frame, new MainFragment())
				.replace(R.id.menu_frame, new LeftBottomFragment())
				.commit();
	}

	// 显示或隐藏侧边菜单
	public void toggle() {
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
		menuFrame.setVisibility(View.GONE);
	}
}
