/*
 * Shared helpers for the article tests, built on AppTest's looper control. main() and article()
 * open screens the way the app does and wait for their first data. rows(), texts(), find() and
 * tap() read and click list rows the way a user sees them, by building each row through the
 * adapter and walking its views with collect(). scrollToEnd() stands in for a user's scroll by
 * reporting the idle scroll state to the screen's listener, and later() advances looper time for
 * loads that the screens post with a delay.
 */
package com.ralvevik.kb;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

/** The articles area's helpers: the feed as the app opens it, list rows as a user sees and taps them. */
public abstract class ArticleTest extends AppTest {

	/** Lets the main looper's clock run on: the screens post their loads with delays. */
	static void later(long ms) {
		// Runs every task posted to the main looper within the next ms of its clock, including
		// delayed ones.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Whether the picture of the list row holding this view shows the no-picture placeholder. */
	static boolean placeholder(View inRow) {
		// A row built by the adapter is not attached, so its root view is the row itself, and the
		// picture found is that row's own.
		Drawable image = ((ImageView) inRow.getRootView().findViewById(R.id.imgView_food)).getDrawable();
		return image != null && shadowOf(image).getCreatedFromResId() == R.drawable.ico_nopic_what;
	}

	/** The tab shell on its first tab, the feed, once the feed's first page has landed. */
	static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The feed posts its first load with a delay, so 600 ms of looper time run before the rows
		// are polled.
		later(600);
		waitFor(() -> rows(main.findViewById(R.id.list)) > 0);
		return main;
	}

	static PLAFragment feed(MainActivity main) {
		// The feed tab's fragment is added under the tag "0"; tests use it as the scroll listener.
		return (PLAFragment) main.getSupportFragmentManager().findFragmentByTag("0");
	}

	/** Opens the article shown on the feed's first page under this title, as a tap on its card does. */
	static ActivityController<KBDetailsActivity> article(String title) {
		// Builds a fresh MainActivity on every call, so the title must appear on the first page.
		MainActivity main = main();
		tap(main.findViewById(R.id.list), R.id.textv_content, title);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The screen is built from the started intent, so extras such as kbid reach it unchanged.
		ActivityController<KBDetailsActivity> details = Robolectric.buildActivity(KBDetailsActivity.class, intent).setup();
		waitFor(() -> ((TextView) details.get().findViewById(R.id.tv_title)).getText().toString().equals(title));
		return details;
	}

	/**
	 * The list's rows, without its header and footer rows; cheap to ask again and again, unlike the
	 * texts, whose row views start their picture downloads.
	 */
	static int rows(View list) {
		ListAdapter adapter = ((AbsListView) list).getAdapter();
		// Only the wrapped count is taken: a list of ten rows with a footer reports 11 from
		// getCount but 10 here.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	/** The texts of all views with this id in the list's rows, top to bottom, as scrolling through shows them. */
	static List<String> texts(View list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = ((AbsListView) list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate and bind a new row on every call.
			collect(adapter.getView(i, null, (ViewGroup) list), id, out, null);
		}
		return out;
	}

	/** The view with this id showing this text in the list's rows, or null. */
	static TextView find(View list, int id, String text) {
		ListAdapter adapter = ((AbsListView) list).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<TextView> found = new ArrayList<TextView>();
			collect(adapter.getView(i, null, (ViewGroup) list), id, new ArrayList<String>(), found);
			for (TextView v : found) {
				if (v.getText().toString().equals(text)) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the row, or the card within a row, that shows this text: its click listener or the list's item click. */
	static void tap(View list, int id, String text) {
		AbsListView listView = (AbsListView) list;
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			List<TextView> found = new ArrayList<TextView>();
			collect(row, id, new ArrayList<String>(), found);
			for (TextView v : found) {
				if (v.getText().toString().equals(text)) {
					// Climbs from the matched text toward the list and clicks the first view with
					// its own listener, so one card of a two-card row opens its own article.
					for (View up = v; up != null && up != listView; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
						if (up.hasOnClickListeners()) {
							up.performClick();
							return;
						}
					}
					// Only without any listener does it fall back to the list's item click, at
					// adapter position i, which counts header rows.
					listView.performItemClick(row, i, adapter.getItemId(i));
					return;
				}
			}
		}
		// A missing text fails the test at once instead of tapping nothing.
		throw new AssertionError("no row shows " + text);
	}

	/** Scrolls the list to its end and lets it come to rest there, as a user's scroll does. */
	static void scrollToEnd(View list, AbsListView.OnScrollListener screen) {
		AbsListView listView = (AbsListView) list;
		// The selection moves to the last position, and a measure and layout at the current size
		// put the rows there.
		listView.setSelection(listView.getCount() - 1);
		listView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY));
		listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
		// The screen is told directly that scrolling has stopped, because no real fling ever runs.
		screen.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The screen a screen started last, opened with its controller (for screens the test resumes). */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the latest started intent targets this class; the intent is consumed either
		// way.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError(cls.getSimpleName() + " was not started");
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static void collect(View v, int id, List<String> texts, List<TextView> views) {
		// Only visible text views count, so hidden views in a row are skipped; texts is always
		// filled, while views is filled only when it is not null.
		if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) v).getText().toString());
			if (views != null) {
				views.add((TextView) v);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, texts, views);
			}
		}
	}
}
