/*
 * Checks the food search. Typing shows suggestions from the server, and tapping one opens its
 * details and records the word in the local search history. A word with no match shows a no-result
 * message, and an empty box shows the history, which can be cleared. Later tests check that only
 * the latest reply is listed and what typing offline does. The history is read through
 * ArticleSearchTest's helpers, and it is shared with the article search, whose entries for the
 * same word must survive.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralvevik.kb.ArticleSearchTest.history;
import static com.ralvevik.kb.ArticleSearchTest.searchedBefore;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.utils.DateUtils;

public class SearchMainActivityTest extends AppTest {

	private static ListView list(SearchMainActivity screen) {
		return (ListView) screen.findViewById(R.id.listview_history);
	}

	/** The rows shown (without the clear-history footer). */
	private static int rows(SearchMainActivity screen) {
		// The list always carries a clear-history footer, so one item is subtracted.
		return list(screen).getAdapter().getCount() - 1;
	}

	private static String name(SearchMainActivity screen, int i) {
		// A freshly built row is read, so positions off screen work too.
		View row = list(screen).getAdapter().getView(i, null, list(screen));
		return ((TextView) row.findViewById(R.id.tv_foodname)).getText().toString();
	}

	@Test
	public void suggestionsATappedWordInTheHistoryNoMatchAndClearing() {
		MainActivity main = FoodDBFragmentTest.foodTab();
		// the article search's history of the same word stays apart
		searchedBefore(main, "5", "面条");
		main.findViewById(R.id.btn_search).performClick();
		SearchMainActivity screen = next(main);
		EditText box = (EditText) screen.findViewById(R.id.edit_text_search);
		// No search has been made in the food search yet, so the history is empty.
		assertEquals(0, rows(screen));

		box.setText("面");
		// 面 matches 5 foods, with 面条 first.
		waitFor(() -> rows(screen) == 5);
		assertEquals("面条", name(screen, 0));
		shot(screen, "fooddb-search");
		// A null view is enough for the item click; position 0 opens fp003.
		list(screen).performItemClick(null, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("fp003", details.getStringExtra("food_fp"));
		// The tap adds the food search's own entry, stamped with today, ahead of the seeded
		// article entry.
		assertEquals(Arrays.asList("1|1|" + DateUtils.getYearMonthDay(), "5|3|20260102"), history(screen, "面条"));

		box.setText("蛋糕");
		// A word with no match shows the no-result panel and hides the list.
		waitFor(() -> screen.findViewById(R.id.rlayout_noinfo).getVisibility() == View.VISIBLE);
		assertEquals("抱歉，没有搜到“蛋糕”", ((TextView) screen.findViewById(R.id.textview_noinfo)).getText().toString());
		assertEquals(View.GONE, list(screen).getVisibility());

		// Emptying the box swaps back to the history at once, without waiting for a reply.
		box.setText("");
		assertEquals(View.GONE, screen.findViewById(R.id.rlayout_noinfo).getVisibility());
		assertEquals(View.VISIBLE, list(screen).getVisibility());
		// The single history row is the word tapped earlier.
		assertEquals(1, rows(screen));
		assertEquals("面条", name(screen, 0));

		// Clearing empties and hides the list, and leaves the article search's entry in place.
		screen.findViewById(R.id.layout_clear).performClick();
		assertEquals(0, rows(screen));
		assertEquals(View.GONE, list(screen).getVisibility());
		assertEquals(Arrays.asList("5|3|20260102"), history(screen, "面条"));
	}

	@Test
	public void onlyTheLatestSuggestionsAreListedAndNoneOnTopOfTheHistory() {
		MainActivity main = FoodDBFragmentTest.foodTab();
		main.findViewById(R.id.btn_search).performClick();
		SearchMainActivity screen = next(main);
		EditText box = (EditText) screen.findViewById(R.id.edit_text_search);
		box.setText("面");
		// 面 is replaced by 面包 before its reply lands.
		box.setText("面包");
		waitFor(() -> rows(screen) >= 3);
		settle();
		// After settling, only 面包's 3 suggestions are shown, never 面's 5.
		assertEquals(3, rows(screen));
		assertEquals("全麦面包", name(screen, 0));

		// the box cleared before the reply lands: only the (empty) history shows
		box.setText("面");
		// The box is emptied while the 面 request is pending.
		box.setText("");
		settle();
		assertEquals(0, rows(screen));

		// offline, typing empties the list shown
		box.setText("面包");
		waitFor(() -> rows(screen) == 3);
		idle();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		box.setText("面包片");
		idle();
		// Only one child view is left in the list, not the three suggestion rows shown before.
		assertEquals(1, list(screen).getChildCount());
	}
}
