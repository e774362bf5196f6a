package com.renralin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.SelUserActivity;
import com.renralin.fooddb.GuideActivity;

public class SplashTest extends AppTest {

	private Activity startSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return next(splash);
	}

	@Test
	public void firstRunShowsTheGuideThenTheChoiceAndLaterRunsTheTabs() {
		Activity guide = startSplash();
		assertEquals(GuideActivity.class, guide.getClass());

		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(SelUserActivity.class, next(guide).getClass());
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		Activity main = startSplash();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("记录", ((RadioButton) main.findViewById(R.id.tab_rb_3)).getText().toString());
	}
}
