package com.renralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ralvevik.LoginActivity;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.GuideActivity;
import com.renralin.fooddb.MainFragment;
import com.renralin.start.Splash;

public class SelUserActivityTest extends AppTest {

	/** A first run: Splash, the guide's last page and its button, then the choice. */
	public static SelUserActivity firstRun() {
		GuideActivity guide = fromSplash(null);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		return next(guide);
	}

	/** The choice's 体验: the older shell opens, its home first. */
	public static ActivityController<Main2Activity> tourist(SelUserActivity choice) {
		choice.findViewById(R.id.button_custom).performClick();
		assertTrue(choice.isFinishing());
		return Robolectric.buildActivity(Main2Activity.class, shadowOf(choice).getNextStartedActivity()).setup();
	}

	@Test
	public void memberLogsInAndComesBackTouristOpensTheShell() {
		SelUserActivity choice = firstRun();
		shot(choice, "sel-user");
		choice.findViewById(R.id.button_member).performClick();
		LoginActivity login = next(choice);
		((EditText) login.findViewById(R.id.edittext_username)).setText("lin@example.com");
		((EditText) login.findViewById(R.id.edittext_password)).setText("654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> login.isFinishing());
		assertFalse(choice.isFinishing());
		assertEquals("2", QingbiCommon.getMyUserID(choice));

		Main2Activity shell = tourist(choice).get();
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof MainFragment);
		assertEquals("tourist", shell.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_type", ""));
	}
}
