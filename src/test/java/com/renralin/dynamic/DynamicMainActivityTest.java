/*
 * Covers the class-feed timeline and holds the view helpers the other feed tests share. openFeed
 * logs in, builds the main screen and opens the feed from the record tab. seen dumps every
 * visible, non-empty text under a view, one per line, so assertions compare what a user would
 * read. row, described and text find views by shown text, content description or exact text, and
 * answer fills the latest comment dialog. The stub server's Store holds the data the server
 * replies with, so a test can alter it to force a failure.
 */
package com.renralin.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

import stubserver.Store;

/** The class feed: its timeline, and liking and commenting there. */
public class DynamicMainActivityTest extends AppTest {

	@Test
	public void timelineShowsMessagesSharesAndMore() {
		DynamicMainActivity feed = openFeed("demo@example.com", "123456");
		ListView list = list(feed);
		String top = seen(row(list, "坚持就是胜利"));
		// The pull-to-refresh header's text comes first; the message-count row and the first share
		// follow it.
		assertTrue(seen(list).startsWith("下拉刷新\n"));
		assertTrue(seen(list).contains("\n8与我相关\n周晓梅更新了体重记录\n更新\n体重64.2kg\n"));
		assertTrue(top.endsWith("\n林浩\n林浩:坚持就是胜利！\n周晓梅回复林浩:谢谢，一起加油\n删除\n"));
		shot(feed, "feed");

		TextView more = (TextView) feed.findViewById(R.id.tv_load_more);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		// Row counts from the stub data: 13 adapter rows after the first page, 23 after one more
		// page and 24 after the last, when the button switches to its no-more text.
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("没有更多了", more.getText().toString());
		// seen reads only laid-out rows, so the last position is selected and laid out before its
		// text is checked.
		list.setSelection(23);
		idle();
		assertTrue(seen(list).contains("周晓梅更新了饮食、运动、体重记录\n更新\n饮食摄入1350千卡\n运动消耗160千卡\n体重68.2kg\n"));

		list.setSelection(0);
		idle();
		// A pull from the top refreshes the list back to its first page of 13 rows, and the button
		// offers more again.
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("查看更多", more.getText().toString());
	}

	@Test
	public void likeCommentReplyAndDeleteInTimeline() {
		ListView list = list(openFeed("demo@example.com", "123456"));
		// The like and comment buttons show no text, so described finds them by content
		// description.
		described(row(list, "坚持就是胜利"), "赞").performClick();
		waitFor(() -> seen(row(list, "坚持就是胜利")).contains("\n林浩、周晓梅\n"));

		described(row(list, "坚持就是胜利"), "评论").performClick();
		answer("评论", "");
		assertEquals("评论内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		described(row(list, "坚持就是胜利"), "评论").performClick();
		answer("评论", "今天走了六千步");
		waitFor(() -> seen(row(list, "坚持就是胜利")).contains("\n周晓梅:今天走了六千步\n删除\n"));

		// Tapping another member's comment opens a reply dialog whose hint names that member.
		text(row(list, "坚持就是胜利"), "林浩:坚持就是胜利！").performClick();
		answer("回复林浩:", "一起加油");
		waitFor(() -> seen(row(list, "坚持就是胜利")).endsWith("\n周晓梅:今天走了六千步\n删除\n周晓梅回复林浩:一起加油\n删除\n"));

		// Only one's own comments can be deleted: others' have no delete button.
		assertFalse(seen((View) text(row(list, "坚持就是胜利"), "林浩:坚持就是胜利！").getParent()).contains("删除"));
		deleteButton(text(row(list, "坚持就是胜利"), "周晓梅:今天走了六千步")).performClick();
		waitFor(() -> !seen(row(list, "坚持就是胜利")).contains("六千步"));

		// A second like tap takes the member's like away, leaving only the other member on the
		// like line.
		described(row(list, "坚持就是胜利"), "赞").performClick();
		waitFor(() -> seen(row(list, "坚持就是胜利")).contains("\n林浩\n"));
	}

	@Test
	public void likeRedrawsTheTopVisibleRow() {
		ListView list = list(openFeed("demo@example.com", "123456"));
		// The header and the message row scrolled off: the first share is the top row.
		list.setSelection(2);
		idle();
		assertEquals(2, list.getFirstVisiblePosition());
		// getChildAt(0) is the top laid-out row, adapter position 2 here, so the like must redraw
		// the row at that screen slot.
		described(list.getChildAt(0), "赞").performClick();
		waitFor(() -> seen(list.getChildAt(0)).contains("\n林浩、周晓梅\n"));
	}

	@Test
	public void likeStaysAfterTheNextPage() {
		DynamicMainActivity feed = openFeed("demo@example.com", "123456");
		ListView list = list(feed);
		described(row(list, "坚持就是胜利"), "赞").performClick();
		waitFor(() -> seen(row(list, "坚持就是胜利")).contains("\n林浩、周晓梅\n"));
		// The next page rebuilds the list from the rows staged so far.
		feed.findViewById(R.id.tv_load_more).performClick();
		waitFor(() -> list.getAdapter().getCount() == 23);
		// Asserted without waiting, because the page has already arrived and the list has been
		// rebuilt.
		assertTrue(seen(row(list, "坚持就是胜利")).contains("\n林浩、周晓梅\n"));
	}

	/** A comment deletion the server fails on is reported, also once the timeline has its first page. */
	@Test
	public void aFailedCommentDeletionIsReported() throws Exception {
		ListView list = list(openFeed("demo@example.com", "123456"));
		// Changes the stub server's record for share 21 by emptying its comments, so the server
		// fails the deletion and the screen must show the network-failure alert.
		Store.find("shares", "share_id", "21").put("comments", "");
		deleteButton(text(row(list, "坚持就是胜利"), "周晓梅回复林浩:谢谢，一起加油")).performClick();
		waitFor(() -> alert().equals("网络连接失败"));
	}

	@Test
	public void shareOfTheDayOnlyWhenItsSwitchIsOn() {
		login("demo@example.com", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		switchWeight(main, R.drawable.new_set_no);
		saveWeight(main, "63.8");
		// With the switch off, saving a weight adds nothing about that weight to the feed.
		assertFalse(seen(list(feed(main))).contains("63.8"));
		switchWeight(main, R.drawable.new_set_yes);
		saveWeight(main, "63.6");
		// With the switch on, the day's share shows the newly saved weight.
		assertTrue(seen(list(feed(main))).contains("\n8与我相关\n周晓梅更新了体重记录\n更新\n体重63.6kg\n"));
	}

	/** Flips the weight switch in 我的, 动态设置, and waits until it shows the new state. */
	private static void switchWeight(MainActivity main, int shows) {
		main.findViewById(R.id.tab_rb_5).performClick();
		idle();
		main.findViewById(R.id.layout_05).performClick();
		Activity set = next(main);
		// The switch is tapped only once the settings screen's loading dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View button = set.findViewById(R.id.imgbtn_fs_noyes);
		button.performClick();
		// The switch shows its state only through its background drawable, so the resource id that
		// drawable was created from is compared with shows.
		waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == shows);
	}

	/** Adds today's weight from the weight tab's top-right button. */
	static void saveWeight(MainActivity main, String kg) {
		main.findViewById(R.id.tab_rb_4).performClick();
		idle();
		main.findViewById(R.id.imgbtn_top_right).performClick();
		Activity add = next(main);
		((EditText) add.findViewById(R.id.edit_weight)).setText(kg);
		add.findViewById(R.id.btn_top_right).performClick();
		// Saving is complete once the add screen finishes.
		waitFor(add::isFinishing);
	}

	/** Logs in and opens the class feed as a member does. */
	static DynamicMainActivity openFeed(String email, String password) {
		login(email, password);
		return feed(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** The class feed, from the record tab's top-left button, once its first page is in. */
	static DynamicMainActivity feed(MainActivity main) {
		main.findViewById(R.id.tab_rb_3).performClick();
		idle();
		main.findViewById(R.id.btn_top_left).performClick();
		DynamicMainActivity feed = next(main);
		// More than two rows means the first page has arrived, beyond the header and message rows
		// at positions 0 and 1.
		waitFor(() -> list(feed).getAdapter().getCount() > 2);
		return feed;
	}

	/** Taps a row of a list. */
	static void tap(ListView list, View row) {
		// performItemClick needs an adapter position and id, so the row view is mapped back to its
		// position; this works only for a row that is currently laid out.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview_qingbi);
	}

	/** The texts shown under this view, a line each. */
	static String seen(View view) {
		StringBuilder out = new StringBuilder();
		// A view adds its own text only when it is visible, is a TextView and is not empty;
		// buttons extend TextView, so labels such as the delete text are included.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// The loop also tests visibility, so a hidden or gone group hides its whole subtree.
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(seen(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** The list row on the screen that shows this text. */
	static View row(ListView list, String text) {
		// Only laid-out children are searched and the first match wins; a row scrolled off screen
		// is not found, and the helper throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (seen(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The button described so (赞, 评论) under this view. */
	static View described(View root, String description) {
		ArrayList<View> found = new ArrayList<View>();
		// The content-description search can also return views that are not buttons, so only the
		// first ImageButton is taken.
		root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View view : found) {
			if (view instanceof ImageButton) {
				return view;
			}
		}
		throw new AssertionError("no button " + description);
	}

	/** The text view under this view that shows exactly this text. */
	static TextView text(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the string, ignoring case, so the
		// exact text is checked again; otherwise a reply that quotes a comment would also match
		// it.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				return (TextView) view;
			}
		}
		throw new AssertionError("no text " + text);
	}

	/** The delete button on a comment's line. */
	static View deleteButton(TextView comment) {
		// The delete text sits in the same parent as its comment, so it is searched there; a
		// comment without one makes text throw.
		return text((View) comment.getParent(), "删除");
	}

	/** Types into the comment dialog with this hint and presses OK. */
	static void answer(String hint, String text) {
		// Always the most recently shown alert dialog; its custom view must be the EditText
		// itself, and the hint check confirms that a comment or a reply dialog was opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals(hint, input.getHint().toString());
		input.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the posted work so that sending has started before the caller waits for the
		// result.
		idle();
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// All events share one timestamp; the moves go from y 150 to 600 in steps of 50, about a
		// 500-pixel pull from the touch at 100, and the release comes at 600.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
