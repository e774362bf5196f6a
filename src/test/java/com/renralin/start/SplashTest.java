/*
 * Checks the launcher's first and later runs. With no saved flag, Splash opens GuideActivity, and
 * the button on the guide's last page opens SelUserActivity and stores isFirstIn as false in
 * first_pref.
 */
package com.renralin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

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

	@Test
	public void firstRunShowsTheGuideThenTheChoiceAndLaterRunsTheTabs() {
		Activity guide = fromSplash(null);
		assertEquals(GuideActivity.class, guide.getClass());

		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// The start button is pressed from the last page, so the pager is moved there first.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(SelUserActivity.class, next(guide).getClass());
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		// This second run depends on the flag stored above, which sends it to MainActivity and its
		// tabs.
		Activity main = fromSplash(null);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("记录", ((RadioButton) main.findViewById(R.id.tab_rb_3)).getText().toString());
	}
}
