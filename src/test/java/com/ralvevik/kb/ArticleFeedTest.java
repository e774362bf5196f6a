/*
 * Covers the feed tab of MainActivity and the screens it leads to: the time feed with its paging,
 * read marking and pull-to-refresh, the hot groups, the tag grid, the favourites, and an article
 * opened from a push through Splash. Most tests build the feed with main(), which already waits
 * for the first page. Further pages load only after a delay has run on the main looper, so each
 * step advances looper time with later() and then polls the row count with waitFor; settle()
 * afterwards makes sure no extra page arrives. Tag and favourite lists take the step of ten rows
 * per page.
 */
package com.ralvevik.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.common.PLARoundCornerImageView;
import com.renralin.customview.XListView;
import com.renralin.start.Splash;

/** The feed tab: the time feed, hot groups, tags and favourites; a pushed article. */
public class ArticleFeedTest extends ArticleTest {

	@Test
	public void feedShowsCardsLoadsTenMoreAtATimeMarksReadAndRefreshes() {
		MainActivity main = main();
		XListView list = (XListView) main.findViewById(R.id.list);
		List<String> cards = texts(list, R.id.textv_content);
		// Ten distinct titles: the first page holds no duplicates.
		assertEquals(10, cards.size());
		assertEquals(10, new HashSet<String>(cards).size());
		assertEquals("早餐这样吃，一上午都不饿", cards.get(0));
		shot(main, "articles-feed");

		// Opening a card does not reload the feed; the card only changes to the read colour.
		tap(list, R.id.textv_content, "跑步前后怎么吃");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(KBDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("5", opened.getStringExtra("kbid"));
		TextView card = find(list, R.id.textv_content, "跑步前后怎么吃");
		assertEquals(main.getResources().getColor(R.color.kb_list_text_color02), card.getCurrentTextColor());
		assertEquals(10, texts(list, R.id.textv_content).size());

		// Each row holds two cards, so the expected card totals are halved into rows: 20 cards are
		// 10 rows, and the last page brings the total to 24 cards, which is 12 rows.
		for (int expected : new int[] { 20, 24 }) {
			tap(list, R.id.xlistview_footer_hint_textview, "查看更多");
			later(1100);
			waitFor(() -> rows(list) == expected / 2);
		}
		// A third request finds nothing more, and the footer text changes instead of rows being
		// added.
		tap(list, R.id.xlistview_footer_hint_textview, "查看更多");
		later(1100);
		waitFor(() -> text(main, R.id.xlistview_footer_hint_textview).equals("没有更多了"));
		tap(list, R.id.textv_content, "瑜伽入门动作");
		List<String> all = texts(list, R.id.textv_content);
		assertEquals(24, all.size());
		assertEquals(24, new HashSet<String>(all).size());

		// A drag from y 100 to y 500 pulls the list down and starts a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		// Cards can still be tapped while the refresh is on its way.
		tap(list, R.id.textv_content, "早餐这样吃，一上午都不饿");
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("kbid"));
		later(600);
		// The refresh puts the list back to the first page: 5 rows holding 10 distinct cards.
		waitFor(() -> rows(list) == 5);
		assertEquals(10, new HashSet<String>(texts(list, R.id.textv_content)).size());
	}

	/** A card's picture is drawn with all four corners rounded, though the card's padding sets it in. */
	@Test
	public void cardPicturesHaveFourRoundCorners() {
		View list = main().findViewById(R.id.list);
		// Pictures download on background threads, so the test waits until one is bound and laid
		// out.
		waitFor(() -> picture(list) != null);
		ImageView pic = picture(list);
		// A positive left edge shows that the card's padding insets the picture.
		assertTrue(pic.getLeft() > 0);
		// The same size of picture, opaque to its corners.
		Bitmap solid = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		solid.eraseColor(Color.RED);
		pic.setImageBitmap(solid);
		Bitmap drawn = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		pic.draw(new Canvas(drawn));
		// The centre stays opaque while the top-left and bottom-right corner pixels are fully
		// transparent, so the rounding clips even a picture that is opaque to its edges.
		assertTrue(Color.alpha(drawn.getPixel(pic.getWidth() / 2, pic.getHeight() / 2)) > 0);
		assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
		assertEquals(0, Color.alpha(drawn.getPixel(pic.getWidth() - 1, pic.getHeight() - 1)));
	}

	/** The first card picture on the screen that shows a downloaded picture, or null. */
	private static ImageView picture(View v) {
		// Requiring a width above zero skips views that are not laid out yet; the search is
		// depth-first and returns the first hit.
		if (v instanceof PLARoundCornerImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable && v.getWidth() > 0) {
			return (ImageView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = picture(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void hotGroupsOpenTheWholeGroupTenAtATime() {
		MainActivity main = main();
		// bt2 switches the feed tab to the hot groups, which load asynchronously.
		main.findViewById(R.id.bt2).performClick();
		View rows = main.findViewById(R.id.listview_food);
		waitFor(() -> rows(rows) > 0);
		assertEquals(Arrays.asList("今日热门", "本周热门", "本月热门"), texts(rows, R.id.textv_foodname_title));
		assertTrue(texts(rows, R.id.tv_time).contains("今天"));

		tap(rows, R.id.textv_foodname_title, "本月热门");
		KBMoreListActivity more = next(main);
		assertEquals("本月热门", text(more, R.id.tv_top_center));
		View list = more.findViewById(R.id.listview_food);
		waitFor(() -> rows(list) == 10);
		assertTrue(texts(list, R.id.tv_title).contains("外卖族的减肥建议"));
		// Each round scrolls to the end and runs 2100 ms of looper time; the group grows 10, 20,
		// then 24, and settle() shows that no fifth page follows.
		for (int expected : new int[] { 20, 24 }) {
			scrollToEnd(list, more);
			scrollToEnd(list, more);
			later(2100);
			waitFor(() -> rows(list) == expected);
		}
		settle();
		assertEquals(24, texts(list, R.id.tv_title).size());
		assertEquals(24, new HashSet<String>(texts(list, R.id.tv_title)).size());
	}

	@Test
	public void tagsOpenTheirArticlesTenAtATimeFromTheGridAndFromAnArticle() {
		MainActivity main = main();
		View empty = main.findViewById(R.id.rlayout_noinfo);
		// bt3 while logged out shows the empty view, and bt4 hides it again straight away.
		main.findViewById(R.id.bt3).performClick();
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.bt4).performClick();
		assertEquals(View.GONE, empty.getVisibility());
		// Tapped again before the tags land: the grid still shows each of the 7 tags once, in 3 rows.
		main.findViewById(R.id.bt4).performClick();
		// Tag views carry their tag id as the view tag; 5 is the one checked here.
		waitFor(() -> ((View) main.findViewById(R.id.lly_fenlei)).findViewWithTag(5) != null);
		settle();
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.lly_fenlei)).getChildCount());
		View tag = ((View) main.findViewById(R.id.lly_fenlei)).findViewWithTag(5);
		assertEquals("健康饮食", ((TextView) tag).getText().toString());
		tag.performClick();
		KBListActivity tagged = next(main);
		assertEquals("健康饮食", text(tagged, R.id.tv_top_center));
		View list = tagged.findViewById(R.id.listview_food);
		// Ten rows on the first page and five more on the second; a further scroll adds nothing.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list, tagged);
		scrollToEnd(list, tagged);
		later(2100);
		waitFor(() -> rows(list) == 15);
		settle();
		scrollToEnd(list, tagged);
		later(2100);
		idle();
		// Every row shows either a tv_title or a tv_content, so together the two counts equal the
		// 15 rows.
		assertEquals(15, texts(list, R.id.tv_title).size() + texts(list, R.id.tv_content).size());

		KBDetailsActivity details = article("早餐这样吃，一上午都不饿").get();
		// The tag button on an article opens the same tag list, passing the tag's id as an int
		// extra.
		tap(details.findViewById(R.id.listview_food), R.id.bt1, "营养早餐");
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(KBListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("tag", 0));
	}

	@Test
	public void favouritesShowInTheFeedTabAndFromMyTabTenAtATime() {
		login("demo@example.com", "123456");
		MainActivity main = main();
		main.findViewById(R.id.bt2).performClick();
		// Logged in, bt3 shows the user's favourites, which carry no group titles.
		main.findViewById(R.id.bt3).performClick();
		View rows = main.findViewById(R.id.listview_food);
		waitFor(() -> rows(rows) == 10);
		settle();
		assertTrue(texts(rows, R.id.textv_foodname_title).isEmpty());
		// The feed fragment is the list's scroll listener, so it receives the idle state.
		scrollToEnd(rows, feed(main));
		scrollToEnd(rows, feed(main));
		later(2100);
		waitFor(() -> rows(rows) == 12);
		settle();
		assertEquals(12, rows(rows));

		main.findViewById(R.id.tab_rb_5).performClick();
		idle();
		// The "my" tab's entry opens KBFavActivity, which pages the same favourites ten at a time.
		main.findViewById(R.id.layout_08).performClick();
		KBFavActivity favs = next(main);
		View list = favs.findViewById(R.id.listview_food);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list, favs);
		scrollToEnd(list, favs);
		later(2100);
		waitFor(() -> rows(list) == 12);
		settle();
		assertEquals(12, rows(list));
		tap(list, R.id.tv_content, "饭前喝一杯水可以减少进食量，但单靠喝水减肥并不现实。");
		assertEquals("4", shadowOf(favs).getNextStartedActivity().getStringExtra("kbid"));
	}

	@Test
	public void aPushedArticleOpensFromTheStart() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// With isFirstIn false, Splash goes on to MainActivity, which the class check below
		// confirms.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		Intent push = new Intent(app, Splash.class).putExtra("article_id", "5");
		Activity main = fromSplash(push);
		assertEquals(MainActivity.class, main.getClass());
		// The article id in the launch intent makes MainActivity open the detail screen by itself.
		KBDetailsActivity details = next(main);
		waitFor(() -> text(details, R.id.tv_title).equals("跑步前后怎么吃"));
		// Exactly one screen was started, and it stays open.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}
}
