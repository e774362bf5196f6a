/*
 * Opens the class rankings from the feed's top-right button. The first test saves a weight, then
 * reads the default attendance table: a header row and one row per lesson with each group's
 * percentage. It then switches to the weight-lost tab and checks both members in order. The second
 * test taps the weight tab twice while attendance is still loading. It expects only that tab's two
 * rows and every progress dialog closed.
 */
package com.renralin.dynamic;

import static com.renralin.dynamic.DynamicMainActivityTest.feed;
import static com.renralin.dynamic.DynamicMainActivityTest.saveWeight;
import static com.renralin.dynamic.DynamicMainActivityTest.seen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.ListView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

/** The class rankings, from the timeline's top-right button. */
public class RankIngActivityTest extends AppTest {

	@Test
	public void attendanceByLessonAndMembersByWeightLost() {
		login("lin@example.com", "654321");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saving 79 makes the member's latest weight 6.6 below the 85.6 that the ranking comment
		// below starts from.
		saveWeight(main, "79");
		DynamicMainActivity feed = feed(main);
		feed.findViewById(R.id.imgbtn_top_right).performClick();
		RankIngActivity rank = next(feed);
		ListView list = (ListView) rank.findViewById(R.id.listview_food);
		// Seven laid-out children: the header row and six lesson rows.
		waitFor(() -> list.getChildCount() == 7);
		assertEquals("课次\n第一组\n第二组\n", seen(list.getChildAt(0)));
		assertEquals("第1课\n100%\n100%\n", seen(list.getChildAt(1)));
		assertEquals("第4课\n100%\n0%\n", seen(list.getChildAt(4)));
		shot(rank, "rank-attendance");

		rank.findViewById(R.id.bt3).performClick();
		waitFor(() -> list.getChildCount() == 2 && seen(list).contains("%"));
		// Best first: 林浩 lost 6.6 of 85.6 kg, 周晓梅 4.3 of 68.5 kg.
		assertEquals("林浩\n7.71%\n周晓梅\n6.28%\n", seen(list));
		shot(rank, "rank-weight");
	}

	@Test
	public void quickTapsShowOnlyTheChosenTabOnce() throws Exception {
		login("lin@example.com", "654321");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DynamicMainActivity feed = feed(main);
		feed.findViewById(R.id.imgbtn_top_right).performClick();
		RankIngActivity rank = next(feed);
		// Attendance is still on its way when the percentage tab is tapped twice.
		rank.findViewById(R.id.bt3).performClick();
		rank.findViewById(R.id.bt3).performClick();
		ListView list = (ListView) rank.findViewById(R.id.listview_food);
		waitFor(() -> seen(list).contains("%"));
		// settle lets any late replies arrive, so a second or stale result would show up as extra
		// rows.
		settle();
		assertEquals(2, list.getCount());
		// Each tap's progress dialog has closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}
}
