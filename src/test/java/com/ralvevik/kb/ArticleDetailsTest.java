/*
 * Drives the article detail screen and the comment list it opens, checking each against the
 * records in Store. Every test opens its article the way a user does: ArticleTest's article()
 * builds the feed, taps the card whose text matches the title and builds KBDetailsActivity from
 * the intent that tap started. Store edits such as a blanked pic_path must happen before that
 * call, because the screen reads them while it loads. Assertions then poll with waitFor, since
 * every load lands on the main looper only after a background answer.
 */
package com.ralvevik.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.fooddb.FoodDetailsActivity;

import stubserver.Store;

/** One article: reading it, liking and favouriting, sharing, and its comments. */
public class ArticleDetailsTest extends ArticleTest {
	/**
	 * The title must match the card text on the feed's first page exactly, or article() finds no
	 * card to tap.
	 */
	private static final String BREAKFAST = "早餐这样吃，一上午都不饿";

	@Test
	public void anArticleShowsItsBodyTagsRelatedFoodsAndRelatedArticles() throws Exception {
		// With fp006's picture path blank, its food row shows the no-picture placeholder, which
		// the check on 燕麦片 below relies on.
		Store.find("foods", "food_fp", "fp006").put("pic_path", "");
		KBDetailsActivity details = article(BREAKFAST).get();
		ListView list = (ListView) details.findViewById(R.id.listview_food);
		// texts() walks every adapter row, so each list holds all visible views with that id
		// across the header, food and related-article rows, top to bottom.
		assertEquals(Arrays.asList("来源：营养学堂"), texts(list, R.id.textv_source));
		// Each tag button id appears in one row only, so the first match of each is taken.
		assertEquals(Arrays.asList("营养早餐", "健康饮食"), Arrays.asList(texts(list, R.id.bt1).get(0), texts(list, R.id.bt2).get(0)));
		assertEquals(Arrays.asList("推荐早餐食物", "早餐少吃"), texts(list, R.id.textv_foodname_title));
		assertEquals(Arrays.asList("燕麦片", "鸡蛋", "纯牛奶", "油条", "果子面包"), texts(list, R.id.tv_foodname));
		assertEquals(Arrays.asList("晚餐吃多少才不长胖", "水果热量排行榜", "外卖族的减肥建议"), texts(list, R.id.tv_content));
		assertTrue(placeholder(find(list, R.id.tv_foodname, "燕麦片")));
		shot(details, "articles-details");

		WebView body = (WebView) details.findViewById(R.id.webv_content);
		// The food name in the article body is a link; its href is taken from the HTML last loaded
		// into the WebView and handed to the WebViewClient as a tap would hand it.
		Matcher link = Pattern.compile("href=\"([^\"]+)\">燕麦片").matcher(shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link.group(1));
		assertEquals("fp006", shadowOf(details).getNextStartedActivity().getStringExtra("food_fp"));
		// A link outside the app is claimed, since the call returns true, yet it starts no screen.
		assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://www.foodapp.example/about"));
		assertNull(shadowOf(details).getNextStartedActivity());

		// The header row and the "相关文章" heading open nothing when tapped.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		tap(list, R.id.textv_foodname_01, "相关文章");
		assertNull(shadowOf(details).getNextStartedActivity());

		tap(list, R.id.tv_foodname, "纯牛奶");
		Intent food = shadowOf(details).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), food.getComponent().getClassName());
		assertEquals("fp040", food.getStringExtra("food_fp"));
		// The group title opens the food-type list under that title; its rows arrive later, so the
		// count of five is polled.
		tap(list, R.id.textv_foodname_title, "推荐早餐食物");
		KBFoodTypeListActivity foods = next(details);
		assertEquals("推荐早餐食物", text(foods, R.id.tv_top_center));
		waitFor(() -> rows(foods.findViewById(R.id.listview_food)) == 5);
		assertEquals("豆浆", texts(foods.findViewById(R.id.listview_food), R.id.tv_foodname).get(4));
		assertTrue(placeholder(find(foods.findViewById(R.id.listview_food), R.id.tv_foodname, "燕麦片")));
		tap(list, R.id.tv_content, "晚餐吃多少才不长胖");
		// A related article opens another detail screen, picked by its kbid.
		assertEquals("2", shadowOf(details).getNextStartedActivity().getStringExtra("kbid"));
	}

	@Test
	public void likeAndFavouriteAskForLoginThenToggleTheUsersOwnState() {
		// The controller is kept so that the screen can be paused and resumed after the login.
		ActivityController<KBDetailsActivity> screen = article(BREAKFAST);
		KBDetailsActivity details = screen.get();
		assertEquals("2", text(details, R.id.tv_upnum));
		assertEquals(R.drawable.kb_details_ico03, icon(details, R.id.bt4));
		// Liking while logged out opens LoginActivity, and the login is done on that screen.
		details.findViewById(R.id.bt4).performClick();
		LoginActivity login = next(details);
		((EditText) login.findViewById(R.id.edittext_username)).setText("lin@example.com");
		((EditText) login.findViewById(R.id.edittext_password)).setText("654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> login.isFinishing());
		// Pausing and resuming makes the screen fetch the user's own state; in Store this user
		// already likes and favours the article, so both icons turn on.
		screen.pause().resume();
		waitFor(() -> icon(details, R.id.bt4) == R.drawable.kb_details_ico03_on);
		assertEquals(R.drawable.kb_details_ico04_on, icon(details, R.id.bt5));

		details.findViewById(R.id.bt4).performClick();
		waitFor(() -> icon(details, R.id.bt4) == R.drawable.kb_details_ico03);
		// Unliking drops the count from 2 to 1.
		assertEquals("1", text(details, R.id.tv_upnum));
		details.findViewById(R.id.bt5).performClick();
		waitFor(() -> icon(details, R.id.bt5) == R.drawable.kb_details_ico04);
		// Unfavouriting leaves no favourites, and the count view is hidden rather than showing 0;
		// favouriting again shows 1.
		assertEquals(View.GONE, details.findViewById(R.id.tv_favnum).getVisibility());
		details.findViewById(R.id.bt5).performClick();
		waitFor(() -> icon(details, R.id.bt5) == R.drawable.kb_details_ico04_on);
		assertEquals("1", text(details, R.id.tv_favnum));
	}

	@Test
	public void loggedOutFavouriteAndCommentsOpenTheLoginScreen() {
		// Opened without a login, so every action that needs a user has to divert to
		// LoginActivity.
		KBDetailsActivity details = article(BREAKFAST).get();
		details.findViewById(R.id.bt5).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		details.findViewById(R.id.bt2).performClick();
		KBCommentListActivity comments = next(details);
		View list = comments.findViewById(R.id.listview_food);
		// The comment list can still be read without a login.
		waitFor(() -> rows(list) == 10);
		comments.findViewById(R.id.btn_top_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		tap(list, R.id.tv_content, "感谢分享！");
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		// Article 1 still has exactly one favourite, so the logged-out taps changed nothing in
		// Store.
		assertEquals(1, Store.find("articles", "article_id", "1").optJSONArray("favs").length());
	}

	@Test
	public void sharesGoToEachStandInAndAreCounted() {
		// The field is static and is reset before the screen is built, so the share path never
		// starts with a value left by an earlier test in the same run.
		MainActivity.mTencent = null;
		KBDetailsActivity details = article(BREAKFAST).get();
		// Sharing starts only once the article's picture has shown.
		waitFor(() -> ((ImageView) details.findViewById(R.id.imagev_food)).getDrawable() != null);
		for (int button : new int[] { R.id.btn_wx, R.id.btn_pyq, R.id.btn_sina }) {
			share(details, button);
		}
		// An empty intent passed to onNewIntent stands for the return from a share and brings up
		// the share-success toast.
		details.onNewIntent(new Intent());
		assertEquals(details.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		share(details, R.id.btn_qqkj);
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Each of the four buttons is counted once under its own key; btn_sina counts under "3",
		// as the second article shows.
		waitFor(() -> shares("1").equals("{\"1\":1,\"2\":1,\"3\":1,\"4\":1}"));

		// An article with no earlier shares gains just the one key.
		KBDetailsActivity plain = article("外卖族的减肥建议").get();
		share(plain, R.id.btn_sina);
		waitFor(() -> shares("7").equals("{\"3\":1}"));
	}

	@Test
	public void commentsPageByTenAndTheUserPostsRepliesAndDeletesOnlyOwnComments() {
		// Logged in as the author of some of the comments, which decides which comments offer
		// deletion.
		login("demo@example.com", "123456");
		KBDetailsActivity details = article(BREAKFAST).get();
		assertEquals("12", text(details, R.id.tv_commentnum));
		details.findViewById(R.id.bt2).performClick();
		// The intent is peeked before next() consumes it, so it can be handed back as the result
		// at the end of the test.
		Intent opened = shadowOf(details).peekNextStartedActivity();
		KBCommentListActivity comments = next(details);
		assertEquals("评论(12)", text(comments, R.id.tv_top_center));
		ListView list = (ListView) comments.findViewById(R.id.listview_food);
		waitFor(() -> rows(list) == 10);
		assertEquals("回复阿浩:豆浆当然可以，蛋白质也不少。", texts(list, R.id.tv_content).get(0));
		// The last position is the footer, because getCount includes header and footer views; a
		// click on it must leave the list as it was.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		scrollToEnd(list, comments);
		scrollToEnd(list, comments);
		// Looper time is advanced so that the delayed page load runs; 12 comments mean a second
		// page of two after the first ten.
		later(2100);
		waitFor(() -> rows(list) == 12);
		settle();
		assertEquals(12, texts(list, R.id.tv_content).size());
		shot(comments, "articles-comments");

		tap(list, R.id.tv_content, "小米粥也不错。");
		// Another user's comment opens no menu, only a reply box that names that user.
		assertNull(comments.menuWindow);
		answer("回复阿浩", "同意，小米粥很养胃。");
		waitFor(() -> text(comments, R.id.tv_top_center).equals("评论(13)"));
		// After a post the list reloads from page one, with the newest comment at the top.
		waitFor(() -> rows(list) == 10 && texts(list, R.id.tv_content).get(0).equals("回复阿浩:同意，小米粥很养胃。"));

		comments.findViewById(R.id.btn_top_right).performClick();
		answer("请输入评论内容", "明天试试燕麦。");
		waitFor(() -> text(comments, R.id.tv_top_center).equals("评论(14)"));
		waitFor(() -> rows(list) == 10 && texts(list, R.id.tv_content).get(0).equals("明天试试燕麦。"));

		// The user's own comment opens the menu that offers deletion, and the deletion needs a
		// confirmation.
		tap(list, R.id.tv_content, "我每天都吃燕麦，推荐！");
		comments.menuWindow.getContentView().findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(comments, R.id.tv_top_center).equals("评论(13)"));
		waitFor(() -> rows(list) == 10 && !texts(list, R.id.tv_content).contains("我每天都吃燕麦，推荐！"));

		// The comment screen's result, with code 2, makes the detail screen show the new count.
		shadowOf(details).receiveResult(opened, 2, null);
		waitFor(() -> text(details, R.id.tv_commentnum).equals("13"));
	}

	/** Fills the comment box that the last tap opened and presses its OK button. */
	private static void answer(String hint, String words) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = (EditText) shadowOf(dialog).getView();
		// The hint tells the reply box from the new-comment box, so a wrong box fails here instead
		// of posting.
		assertEquals(hint, box.getHint().toString());
		box.setText(words);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Opens the share popup with bt3 and taps the button inside the popup; menuWindow exists only
	 * after that first click.
	 */
	private static void share(KBDetailsActivity details, int button) {
		details.findViewById(R.id.bt3).performClick();
		details.menuWindow.getContentView().findViewById(button).performClick();
	}

	private static String shares(String articleId) {
		// String.valueOf turns a missing shares object into "null", which matches no expected
		// string, so waitFor keeps polling.
		JSONObject shares = Store.find("articles", "article_id", articleId).optJSONObject("shares");
		return String.valueOf(shares);
	}

	private static int icon(KBDetailsActivity details, int button) {
		// Returns the drawable resource id the button's image was made from, so on and off states
		// can be compared as R.drawable ids.
		return shadowOf(((ImageButton) details.findViewById(button)).getDrawable()).getCreatedFromResId();
	}
}
