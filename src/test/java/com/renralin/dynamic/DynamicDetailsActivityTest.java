/*
 * Opens a share from the timeline and exercises its details screen. The like button adds and then
 * removes the member on the like line. An empty comment is refused with an alert. A comment, and a
 * reply to another member's comment, are appended to the comment block, and deleting removes the
 * member's own comment. The row lookup, text dump, dialog and delete-button helpers come from
 * DynamicMainActivityTest, so every expected string is the comment block's visible text, one line
 * per view.
 */
package com.renralin.dynamic;

import static com.renralin.dynamic.DynamicMainActivityTest.answer;
import static com.renralin.dynamic.DynamicMainActivityTest.deleteButton;
import static com.renralin.dynamic.DynamicMainActivityTest.list;
import static com.renralin.dynamic.DynamicMainActivityTest.openFeed;
import static com.renralin.dynamic.DynamicMainActivityTest.row;
import static com.renralin.dynamic.DynamicMainActivityTest.seen;
import static com.renralin.dynamic.DynamicMainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.AppTest;

/** A share's details, opened from the timeline: liking, commenting, replying and deleting there. */
public class DynamicDetailsActivityTest extends AppTest {

	@Test
	public void likeCommentReplyAndDeleteInDetails() {
		DynamicMainActivity feed = openFeed("demo@example.com", "123456");
		ListView list = list(feed);
		tap(list, row(list, "坚持就是胜利"));
		DynamicDetailsActivity details = next(feed);
		View comments = details.findViewById(R.id.layout_comment1);
		// The details load in the background; waiting until the comment block shows any text
		// ensures the asserts below read the loaded share.
		waitFor(() -> seen(comments).length() > 0);
		assertEquals("周晓梅更新了体重记录", ((TextView) details.findViewById(R.id.textv_content)).getText().toString());
		assertEquals("体重64.2kg", ((TextView) details.findViewById(R.id.textv_calory)).getText().toString());
		assertEquals("林浩\n林浩:坚持就是胜利！\n周晓梅回复林浩:谢谢，一起加油\n删除\n", seen(comments));
		shot(details, "share-details");

		details.findViewById(R.id.imgbtn_zan).performClick();
		// Each tap is followed by a wait for the server's reply: the first tap adds the logged-in
		// member to the like line, the second removes them again.
		waitFor(() -> seen(comments).startsWith("林浩、周晓梅\n"));
		details.findViewById(R.id.imgbtn_zan).performClick();
		waitFor(() -> seen(comments).startsWith("林浩\n"));

		details.findViewById(R.id.imgbtn_comment).performClick();
		answer("评论", "");
		// An empty comment is not sent; the screen shows this alert instead.
		assertEquals("评论内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		details.findViewById(R.id.imgbtn_comment).performClick();
		answer("评论", "明天继续");
		waitFor(() -> seen(comments).endsWith("\n周晓梅:明天继续\n删除\n"));

		DynamicMainActivityTest.text(comments, "林浩:坚持就是胜利！").performClick();
		answer("回复林浩:", "好的");
		waitFor(() -> seen(comments).endsWith("\n周晓梅:明天继续\n删除\n周晓梅回复林浩:好的\n删除\n"));

		// Only the member's own comments carry a delete text, so the other member's comment line
		// must not show one.
		assertFalse(seen((View) DynamicMainActivityTest.text(comments, "林浩:坚持就是胜利！").getParent()).contains("删除"));
		deleteButton(DynamicMainActivityTest.text(comments, "周晓梅:明天继续")).performClick();
		waitFor(() -> !seen(comments).contains("明天继续"));
	}
}
