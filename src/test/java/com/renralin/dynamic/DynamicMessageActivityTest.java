/*
 * Opens the about-me messages from the feed row that shows their count, then checks the list of 8
 * messages and their like icons. Tapping a message opens that share's details. Reading the
 * messages clears the count from the feed. After another member logs in and comments, logging back
 * in shows a count of 1 again. The same main screen is reused throughout, so the feed is reopened
 * after each login.
 */
package com.renralin.dynamic;

import static com.renralin.dynamic.DynamicMainActivityTest.described;
import static com.renralin.dynamic.DynamicMainActivityTest.feed;
import static com.renralin.dynamic.DynamicMainActivityTest.list;
import static com.renralin.dynamic.DynamicMainActivityTest.row;
import static com.renralin.dynamic.DynamicMainActivityTest.seen;
import static com.renralin.dynamic.DynamicMainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.ListView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

/** Messages about me: from the timeline's "N与我相关" row; a tap opens the share; reading clears the count. */
public class DynamicMessageActivityTest extends AppTest {

	@Test
	public void messagesOpenTheShareAndClearTheCount() {
		login("demo@example.com", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DynamicMainActivity feed = feed(main);
		tap(list(feed), row(list(feed), "8与我相关"));
		DynamicMessageActivity messages = next(feed);
		ListView list = list(messages);
		waitFor(() -> list.getAdapter().getCount() == 8);
		shot(messages, "messages");
		View first = list.getChildAt(0);
		assertTrue(seen(first).startsWith("林浩\n坚持就是胜利！\n"));
		assertTrue(seen(first).endsWith("\n周晓梅更新了体重记录\n"));
		// The like icon is hidden on the first message and shown on the second.
		assertEquals(View.GONE, first.findViewById(R.id.imgV_zan).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgV_zan).getVisibility());

		tap(list, first);
		DynamicDetailsActivity details = next(messages);
		waitFor(() -> seen(details.findViewById(R.id.layout_comment1)).contains("林浩:坚持就是胜利！"));

		// Reopening the feed after the messages were read shows no count row.
		assertFalse(seen(list(feed(main))).contains("与我相关"));
		// login switches accounts; the other member's comment on the share then counts as one new
		// message for the first member.
		login("lin@example.com", "654321");
		DynamicMainActivity other = feed(Robolectric.buildActivity(MainActivity.class).setup().get());
		described(row(list(other), "坚持就是胜利"), "评论").performClick();
		DynamicMainActivityTest.answer("评论", "加油");
		waitFor(() -> seen(row(list(other), "坚持就是胜利")).contains("林浩:加油"));
		login("demo@example.com", "123456");
		assertTrue(seen(list(feed(main))).contains("\n1与我相关\n"));
	}
}
