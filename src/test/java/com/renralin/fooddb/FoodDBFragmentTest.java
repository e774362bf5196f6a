/*
 * Drives the food database tab end to end: it opens a category, brand or diet-therapy list from
 * the tab's grids, then checks paging, sorting, header rows and how competing list requests are
 * resolved. The static helpers are shared with FoodDetailsActivityTest and chain together. foodTab
 * gives the shell on the food tab, and openList clicks a tab, then a grid button, and takes the
 * list screen that started. rows, text and name read the adapter rather than the views on screen.
 * scrollToEnd reproduces a user's scroll to the footer so the screen's own idle-scroll handler
 * starts the next page.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.model.FoodModel;

public class FoodDBFragmentTest extends AppTest {

	/** The tab shell on its second tab, the food database. */
	static MainActivity foodTab() {
		// R.id.tab_rb_2 is the second tab's button; get() takes the MainActivity out of what
		// openTab returns.
		return openTab(R.id.tab_rb_2).get();
	}

	/** Clicks tab n (0..2) of the food database, then button i of the grid that shows. */
	static CommonFoodListActivity openList(MainActivity main, int tab, int grid, int i) {
		((LinearLayout) main.findViewById(R.id.hsvlayout1)).getChildAt(tab).performClick();
		((ViewGroup) main.findViewById(grid)).getChildAt(i).performClick();
		// next(main) yields the list screen the grid click started. It is returned only after the
		// waitFor below, so callers can read row 0 at once.
		CommonFoodListActivity list = next(main);
		// rows > 0 means the adapter reports at least 2 items, because the footer is always
		// counted as one.
		waitFor(() -> rows(list) > 0);
		return list;
	}

	static ListView list(CommonFoodListActivity screen) {
		return (ListView) screen.findViewById(R.id.listview_food);
	}

	/** Rows of the list's data, without the footer. */
	static int rows(CommonFoodListActivity screen) {
		// The footer is always counted by the adapter, so a first page of 10 foods reports 11 and
		// this returns 10. On an adapter with no footer this would be one short.
		return list(screen).getAdapter().getCount() - 1;
	}

	/** A text of row i as the list draws it: the food's name or the header's title. */
	static String text(CommonFoodListActivity screen, int i, int id) {
		// Passing a null convertView makes the adapter build a fresh row, so rows that are
		// scrolled off screen can still be read.
		View row = list(screen).getAdapter().getView(i, null, list(screen));
		// The id picks which TextView to read. Header rows carry list_header_title rather than
		// tv_foodname, so asking a row for an id it lacks fails with a NullPointerException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String name(CommonFoodListActivity screen, int i) {
		return text(screen, i, R.id.tv_foodname);
	}

	/** Scrolls to the list's end and lets it stop there, as a user does; then waits for the delayed load. */
	static void scrollToEnd(CommonFoodListActivity screen) {
		ListView list = list(screen);
		// The last position is the footer, so selecting it puts the list at its very end.
		list.setSelection(list.getCount() - 1);
		// Idling the main looper lets the list lay out the new selection, so
		// getLastVisiblePosition below reflects it.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Guards that the footer really is on screen; otherwise the idle event below would not
		// stand for reaching the end.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// Nothing actually scrolls under Robolectric, so the idle state is delivered to the
		// screen's listener by hand.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two seconds covers the delayed load that the idle event starts.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aCategoryPagesOnlyAfterAFullPageAndEachSortTapFlipsItsDirection() {
		// Tab 0 is the category tab; the first button of layout2 opens 谷类薯类、主食.
		CommonFoodListActivity screen = openList(foodTab(), 0, R.id.layout2, 0);
		assertEquals("谷类薯类、主食", ((TextView) screen.findViewById(R.id.tv_top_center)).getText().toString());
		// The first page holds 10 foods.
		assertEquals(10, rows(screen));
		assertEquals("米饭", name(screen, 0));
		assertEquals("116", text(screen, 0, R.id.tv_calory));
		assertEquals("大卡/100克", text(screen, 0, R.id.tv_foodunit));
		shot(screen, "fooddb-category");

		// The first page was full, so reaching the end loads page two.
		scrollToEnd(screen);
		// 19 rows means page two brought 9 foods, fewer than a full page of 10.
		waitFor(() -> rows(screen) == 19);
		assertEquals("燕麦片", name(screen, 10));
		// After a short page, reaching the end again must load nothing, so the count stays at 19
		// once settled.
		scrollToEnd(screen);
		settle();
		assertEquals(19, rows(screen));

		// Child 1 of the header row is the calorie sort button.
		Button calory = (Button) ((LinearLayout) screen.findViewById(R.id.layout_header)).getChildAt(1);
		calory.performClick();
		// The first tap sorts ascending and restarts from one page of 10, with the lowest-calorie
		// food 土豆 on top.
		waitFor(() -> rows(screen) == 10 && name(screen, 0).equals("土豆"));
		assertEquals("热量↑", calory.getText().toString());
		// A second tap on the same button flips to descending, and the arrow in its label flips
		// with it.
		calory.performClick();
		waitFor(() -> rows(screen) == 10 && name(screen, 0).equals("红烧牛肉面"));
		assertEquals("热量↓", calory.getText().toString());
	}

	@Test
	public void aBrandListsItsFoodsUnderCategoryHeaders() {
		// Tab 1 lists brands; the first child of rlayout1 opens 肯德基.
		CommonFoodListActivity screen = openList(foodTab(), 1, R.id.rlayout1, 0);
		assertEquals("肯德基", ((TextView) screen.findViewById(R.id.tv_top_center)).getText().toString());
		// The 8 rows include the category header rows mixed in with the foods.
		assertEquals(8, rows(screen));
		// Row 0 is a header, so its text sits in list_header_title and the first food is at row 1.
		assertEquals("谷类薯类、主食", text(screen, 0, R.id.list_header_title));
		assertEquals("香辣鸡腿堡", name(screen, 1));
		// Row 6 heads the drinks, and row 7 under it uses a per-100-ml unit.
		assertEquals("饮料", text(screen, 6, R.id.list_header_title));
		assertEquals("大卡/100毫升", text(screen, 7, R.id.tv_foodunit));
	}

	@Test
	public void aDietTherapyGroupListsItsThreeSignLevels() {
		MainActivity main = foodTab();
		((LinearLayout) main.findViewById(R.id.hsvlayout1)).getChildAt(2).performClick();
		// The tab is clicked first so that layout3's grid is the one shown before its button is
		// read.
		Button diet = (Button) ((ViewGroup) main.findViewById(R.id.layout3)).getChildAt(1);
		// Index 0 of getCompoundDrawables is the left drawable; the diet button must carry an icon
		// there.
		assertNotNull(diet.getCompoundDrawables()[0]);
		// openList clicks tab 2 again, which leaves the same grid showing.
		CommonFoodListActivity screen = openList(main, 2, R.id.layout3, 1);
		assertEquals("减肥", ((TextView) screen.findViewById(R.id.tv_top_center)).getText().toString());
		assertEquals(10, rows(screen));
		assertEquals("香辣鸡腿堡", name(screen, 0));
		scrollToEnd(screen);
		// The second page is full this time, so there are 20 rows in all.
		waitFor(() -> rows(screen) == 20);

		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.layout_header);
		assertEquals("可多吃", ((Button) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		// Tapping the 可多吃 level reloads from a single page of 10, led by 苹果.
		waitFor(() -> rows(screen) == 10 && name(screen, 0).equals("苹果"));
	}

	@Test
	public void onlyTheLatestListRequestFillsTheList() {
		// the list's end reached twice before the next page lands loads that page once
		CommonFoodListActivity screen = openList(foodTab(), 0, R.id.layout2, 0);
		ListView list = list(screen);
		// The same steps as scrollToEnd, except that the idle event is sent twice before the
		// load's delay passes.
		list.setSelection(list.getCount() - 1);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Two end-of-list events in a row, both before the next page can land.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waiting for at least 19 rows would also accept a doubled page.
		waitFor(() -> rows(screen) >= 19);
		settle();
		// Exactly 19 rows shows page two was added once, not twice.
		assertEquals(19, rows(screen));

		// a second sort tab tapped before the first one's page lands shows only its own page
		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.layout_header);
		// Tab 1 and then tab 0 are tapped back to back, so tab 1's page is still pending when tab
		// 0's is requested.
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		waitFor(() -> rows(screen) >= 10);
		settle();
		// Only tab 0's page of 10 is shown; the earlier reply did not append its 10 rows as well.
		assertEquals(10, rows(screen));

		// a food added to the box while another tab's page loads marks its own row, not the tapped position
		String added = ((FoodModel) list.getAdapter().getItem(0)).getFood_fp();
		// checkCompare(0) adds row 0's food to the comparison box.
		screen.checkCompare(0);
		// A different sort tab is tapped while that add is still in flight, so position 0 will
		// hold another food when the add completes.
		tabs.getChildAt(1).performClick();
		waitFor(() -> rows(screen) == 10);
		settle();
		// The add must not fail with the 添加对比失败 alert.
		assertNotEquals("添加对比失败", alert());
		// Confirms the new page really moved the added food away from position 0.
		assertNotEquals(added, ((FoodModel) list.getAdapter().getItem(0)).getFood_fp());
		for (int i = 0; i < rows(screen); i++) {
			FoodModel row = (FoodModel) list.getAdapter().getItem(i);
			// Each row is marked 1 only when it is the added food and 0 otherwise; the row's name
			// is the assertion message.
			assertEquals(name(screen, i), row.getFood_fp().equals(added) ? 1 : 0, row.getIs_compare());
		}
	}
}
