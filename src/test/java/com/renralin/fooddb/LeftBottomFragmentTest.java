/*
 * Checks the side menu of the Main2Activity shell. Each menu row swaps the fragment in main_frame
 * and hides the menu again, one row runs a version check with a progress dialog, and exit clears
 * the stored user data and returns to the user picker. menu is the shared helper other tests use
 * to reach a screen. It assumes the menu starts closed, because its first click must open it.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.Main2Activity;
import com.renralin.SelUserActivity;
import com.renralin.SelUserActivityTest;

public class LeftBottomFragmentTest extends AppTest {

	/** Opens the side menu from the content's top-left button and picks a row. */
	static Object menu(Main2Activity shell, int row) {
		// The top-left button toggles the menu, so it has to be closed when menu is called.
		shell.findViewById(R.id.imgbtn_top_left).performClick();
		// Fails early if the click closed the menu instead of opening it.
		assertEquals(View.VISIBLE, shell.findViewById(R.id.menu_frame).getVisibility());
		shell.findViewById(row).performClick();
		idle();
		// The result is typed as Object because callers only test it with instanceof or ignore it.
		return shell.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	@Test
	public void menuSwapsTheContentChecksTheVersionAndExits() {
		login("demo@example.com", "123456");
		Main2Activity shell = SelUserActivityTest.tourist(SelUserActivityTest.firstRun().get()).get();
		// The first click opens the menu for the screenshot.
		shell.findViewById(R.id.imgbtn_top_left).performClick();
		idle();
		shot(shell, "main2-menu");
		// The second click closes it again, so menu() below finds it closed.
		shell.findViewById(R.id.imgbtn_top_left).performClick();
		assertTrue(menu(shell, R.id.layout_wode) instanceof MyInfoFragment);
		// Picking a row hides the menu frame.
		assertEquals(View.GONE, shell.findViewById(R.id.menu_frame).getVisibility());
		assertTrue(menu(shell, R.id.layout_sport) instanceof SportFragment);
		assertTrue(menu(shell, R.id.layout_about) instanceof AboutFragment);
		assertTrue(menu(shell, R.id.layout_main) instanceof MainFragment);

		// The fragment this row leaves in main_frame is not checked; the row only starts the
		// version check.
		menu(shell, R.id.layout_check_ver);
		ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在检查版本...", shadowOf(checking).getMessage().toString());
		// The progress dialog closes once the check is done, and a toast then reports the result.
		waitFor(() -> !checking.isShowing());
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		shell.findViewById(R.id.imgbtn_top_left).performClick();
		// Exit finishes the shell and starts SelUserActivity.
		shell.findViewById(R.id.button_exit).performClick();
		assertTrue(shell.isFinishing());
		assertEquals(SelUserActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		// The shell stores its login under these keys in user_info; exit removes all three.
		SharedPreferences info = shell.getSharedPreferences("user_info", 0);
		assertFalse(info.contains("user_type"));
		assertFalse(info.contains("user_id"));
		assertFalse(info.contains("myCalory"));
	}
}
