/*
 * Inflates four guide pages up front and shows them through a ViewPager whose adapter adds and
 * removes those same View objects, so a page keeps its state when swiped away and back. Only the
 * last page's start button leaves the guide: goHome writes the flag, opens the selection screen
 * and finishes this activity.
 */
package com.renralin.fooddb;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvevik.R;
import com.renralin.SelUserActivity;

/**
 * 第一次运行时的引导页。最后一页的按钮记下已引导过（first_pref的isFirstIn为false），
 * 然后进入会员/体验的选择。
 */
public class GuideActivity extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		LayoutInflater inflater = getLayoutInflater();
		final List<View> views = new ArrayList<View>();
		int[] pages = { R.layout.what_new_one, R.layout.what_new_two, R.layout.what_new_three, R.layout.what_new_sixsix };
		for (int page : pages) {
			views.add(inflater.inflate(page, null));
		}
		// The button is looked up on the last inflated page, so whichever layout ends the array
		// must contain iv_start_weibo.
		views.get(views.size() - 1).findViewById(R.id.iv_start_weibo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view serves as its own key, which is why instantiateItem returns the
				// view it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The same views are added again when a page comes back, and a view that still had
				// a parent could not be added, so removal here is required.
				container.removeView((View) object);
			}
		});
	}

	private void goHome() {
		// commit writes before the next screen starts, so the flag is saved even if the process
		// ends right after.
		getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, SelUserActivity.class));
		finish();
	}
}
