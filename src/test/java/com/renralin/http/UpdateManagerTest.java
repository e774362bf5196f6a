/*
 * Drives the app's update check through MainActivity: a check runs by itself when the activity
 * starts, and the layout_04 row on the fifth tab starts one by hand. The first test leaves Store's
 * version as it is. It expects the automatic check to show nothing, and the manual one to show a
 * progress dialog and then a single toast. The second test raises Store's version_code to 2 so
 * that the automatic check offers an update, then follows the download to the install intent.
 */
package com.renralin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

import stubserver.Store;

public class UpdateManagerTest extends AppTest {

	@Test
	public void theDailyCheckIsSilentAndTheUserCheckSaysTheAppIsCurrent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-empty "update" preference right after setup shows that the automatic check has
		// already run, even though nothing appeared.
		assertFalse(main.getSharedPreferences("user_info", 0).getString("update", "").isEmpty());
		main.findViewById(R.id.tab_rb_5).performClick();
		idle();
		main.findViewById(R.id.layout_04).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking instanceof ProgressDialog && checking.isShowing());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		// Exactly one toast: the automatic check added none of its own.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(checking.isShowing());
		// Every dialog shown since launch was a progress dialog, so no update offer ever appeared.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Raised before the activity is built, so the automatic check already sees version_code 2.
		Store.data().getJSONObject("version").put("version_code", 2).put("version_name", "1.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", String.valueOf(shadowOf(notice).getTitle()));
		assertEquals("检测到新版本，立即更新吗？ 1.1", String.valueOf(shadowOf(notice).getMessage()));
		// Accepting the offer replaces it with the download dialog that holds update_progress.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at holds 64 × 1024 = 65536 bytes.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
		assertEquals(100, progress.getProgress());
		// By the time the install intent starts, the bar reads 100 and the download dialog has
		// closed.
		assertFalse(download.isShowing());
	}
}
