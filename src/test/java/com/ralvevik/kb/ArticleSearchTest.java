/*
 * Tests the article search screen, KBSearchMainActivity, and its "more" lists in
 * KBSrarch2Activity: hot words, the first results, pages of ten, the empty result and the saved
 * search history. The history lives in the app database table t_search_words. searchedBefore()
 * seeds a row under another source before the screen opens, and history() reads the rows back, so
 * the tests can show that the screen touches only its own source's rows. search() and focus()
 * drive the search box as a keyboard would.
 */
package com.ralvevik.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.db.DBHelper;
import com.renralin.utils.DateUtils;

import stubserver.Store;

/** The article search: hot words, history, the first results and the paged "more" lists. */
public class ArticleSearchTest extends ArticleTest {

	@Test
	public void searchShowsHotWordsFoodsAndArticlesWithMoreAndAClearableHistory() throws Exception {
		MainActivity main = main();
		// The seeded row belongs to source 1, while this screen saves under another source.
		searchedBefore(main, "1", "面");
		// With the picture path blank, 面条 shows the placeholder both in the results and in the
		// "more" list.
		Store.find("foods", "food_fp", "fp003").put("pic_path", "");
		main.findViewById(R.id.imgbtn_top_right).performClick();
		KBSearchMainActivity search = next(main);
		View list = search.findViewById(R.id.listview_history);
		// Hot words show as bt1 buttons once they have loaded; 减肥 marks that they are there.
		waitFor(() -> find(list, R.id.bt1, "减肥") != null);
		search(search, "面");
		waitFor(() -> rows(list) > 0);
		assertEquals(Arrays.asList("相关食物", "相关文章"), texts(list, R.id.textv_title));
		assertEquals(Arrays.asList("面条", "全麦面包", "切片面包"), texts(list, R.id.tv_foodname));
		assertTrue(placeholder(find(list, R.id.tv_foodname, "面条")));
		assertEquals(3, texts(list, R.id.tv_title).size());
		assertEquals(Arrays.asList("查看更多相关食物", "查看更多相关文章"), texts(list, R.id.textv_foodname));
		// The seeded row is untouched, and the search added its own row under source 5 with count
		// 1 and today's day.
		assertEquals(Arrays.asList("1|3|20260102", "5|1|" + DateUtils.getYearMonthDay()), history(search, "面"));
		shot(search, "articles-search");

		tap(list, R.id.textv_foodname, "查看更多相关食物");
		KBSrarch2Activity foods = next(search);
		waitFor(() -> rows(foods.findViewById(R.id.listview_history)) == 5);
		assertTrue(placeholder(find(foods.findViewById(R.id.listview_history), R.id.tv_foodname, "面条")));
		tap(list, R.id.textv_foodname, "查看更多相关文章");
		KBSrarch2Activity articles = next(search);
		waitFor(() -> rows(articles.findViewById(R.id.listview_history)) == 5);
		// The five rows include a heading, so only four carry an article title.
		assertEquals(4, texts(articles.findViewById(R.id.listview_history), R.id.tv_title).size());

		// A fresh screen lists this screen's saved words with the hot words.
		KBSearchMainActivity again = Robolectric.buildActivity(KBSearchMainActivity.class).setup().get();
		View history = again.findViewById(R.id.listview_history);
		waitFor(() -> find(history, R.id.textv_foodname, "面") != null);
		again.findViewById(R.id.layout_clear).performClick();
		waitFor(() -> find(history, R.id.bt1, "减肥") != null);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertTrue(texts(history, R.id.textv_foodname).isEmpty());
		// Clearing removes only this screen's rows; the seeded source 1 row survives.
		assertEquals(Arrays.asList("1|3|20260102"), history(again, "面"));
	}

	@Test
	public void moreArticlesPageByTenFromPageZeroAndASearchWithoutResultSaysSo() {
		KBSearchMainActivity search = Robolectric.buildActivity(KBSearchMainActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listview_history);
		waitFor(() -> find(list, R.id.bt1, "减肥") != null);
		// The footer is clicked before any search, and the list must still work afterwards.
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		// Hot-word taps read the focused box, so the focus is set before the tap.
		focus(search);
		tap(list, R.id.bt1, "减肥");
		waitFor(() -> rows(list) > 0);
		tap(list, R.id.textv_foodname, "查看更多相关文章");
		KBSrarch2Activity more = next(search);
		ListView rows = (ListView) more.findViewById(R.id.listview_history);
		// Eleven rows: the single heading "相关文章" plus the first ten articles.
		waitFor(() -> rows(rows) == 11);
		scrollToEnd(rows, more);
		// While the next page loads, the footer row's spinner is visible; it hides again once 21
		// rows have landed.
		View spinner = rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.pg);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		scrollToEnd(rows, more);
		later(900);
		waitFor(() -> rows(rows) == 21);
		settle();
		assertEquals(21, rows(rows));
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(Arrays.asList("相关文章"), texts(rows, R.id.textv_title));

		search(search, "不存在的词");
		waitFor(() -> search.findViewById(R.id.rlayout_noinfo).getVisibility() == View.VISIBLE);
		assertEquals("抱歉，没有找到“不存在的词”", text(search, R.id.textview_noinfo));
	}

	/** A search of this word that the screen of this source saved three times on 2 January 2026. */
	public static void searchedBefore(Context context, String source, String word) {
		// All values are stored as strings; search_num and search_day are read back as one string
		// per row by history().
		ContentValues row = new ContentValues();
		row.put("search_source", source);
		row.put("search_words", word);
		row.put("search_day", "20260102");
		row.put("search_num", "3");
		new DBHelper(context).insert(row, "t_search_words");
	}

	/** The stored searches of this word, each as source|count|day, by source. */
	public static List<String> history(Context context, String word) {
		List<String> out = new ArrayList<String>();
		// Three columns per row, ordered by source, so source 1 comes before source 5.
		for (Object[] row : new DBHelper(context).getItemList(
				"select search_source, search_num, search_day from t_search_words where search_words=? order by search_source",
				new String[] { word }, 3)) {
			out.add(row[0] + "|" + row[1] + "|" + row[2]);
		}
		return out;
	}

	/** Types the words into the search box and presses the keyboard's search key. */
	private static void search(KBSearchMainActivity screen, String words) {
		EditText box = focus(screen);
		// setText alone does not search; the editor action is what the screen acts on.
		box.setText(words);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The search box has the focus, as on a device (Robolectric keeps the activity's focus apart). */
	private static EditText focus(KBSearchMainActivity screen) {
		EditText box = (EditText) screen.findViewById(R.id.edit_text_search);
		shadowOf(screen).setCurrentFocus(box);
		return box;
	}
}
