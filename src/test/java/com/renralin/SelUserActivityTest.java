/*
 * Holds two shared entry points used by other test classes, plus a member-login test. firstRun
 * goes from Splash through the guide's last page to the user-choice screen. tourist presses the
 * tourist button on that screen and builds the older shell from the intent it starts. The login
 * test first backs out of login and checks that the choice screen survives a pause and resume. It
 * then logs in and expects, after the next resume, a finished choice screen, the stored user ID
 * "2" and a budget on the record tab's today page.
 */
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.GuideActivity;
import com.renralin.fooddb.MainFragment;
import com.renralin.record.RecordFragmentTest;
import com.renralin.start.Splash;

public class SelUserActivityTest extends AppTest {

	/** A first run: Splash, the guide's last page and its button, then the choice. */
	public static ActivityController<SelUserActivity> firstRun() {
		GuideActivity guide = fromSplash(null);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// getCount() - 1 is the index of the guide's last page; the start button is pressed only
		// once that page is current.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		return started(guide);
	}

	/** The choice's 体验: the older shell opens, its home first. */
	public static ActivityController<Main2Activity> tourist(SelUserActivity choice) {
		choice.findViewById(R.id.button_custom).performClick();
		assertTrue(choice.isFinishing());
		assertEquals("tourist", choice.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_type", ""));
		// The shell is built from the very intent the choice screen started, so it receives the
		// same extras.
		ActivityController<Main2Activity> shell = Robolectric.buildActivity(Main2Activity.class, shadowOf(choice).getNextStartedActivity()).setup();
		assertTrue(shell.get().getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof MainFragment);
		return shell;
	}

	@Test
	public void memberLogsInAndGoesOnToTheTabs() {
		ActivityController<SelUserActivity> controller = firstRun();
		SelUserActivity choice = controller.get();
		shot(choice, "sel-user");
		choice.findViewById(R.id.button_member).performClick();
		next(choice).findViewById(R.id.btn_top_left).performClick();
		// Backing out of login and then pausing and resuming must leave the choice screen open;
		// only a completed login finishes it, which is checked after the second resume.
		controller.pause().resume();
		assertFalse(choice.isFinishing());
		choice.findViewById(R.id.button_member).performClick();
		LoginActivity login = next(choice);
		((EditText) login.findViewById(R.id.edittext_username)).setText("lin@example.com");
		((EditText) login.findViewById(R.id.edittext_password)).setText("654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> login.isFinishing());
		controller.pause().resume();
		assertTrue(choice.isFinishing());
		assertEquals("2", QingbiCommon.getMyUserID(choice));
		MainActivity main = next(choice);
		main.findViewById(R.id.tab_rb_3).performClick();
		idle();
		View today = RecordFragmentTest.page(main, "今天");
		// The budget amount is not fixed, so only its shape is matched: one or more digits between
		// the fixed prefix and suffix.
		assertTrue(((TextView) today.findViewById(R.id.tv_title01)).getText().toString().matches("预算：\\d+轻币"));
	}
}
