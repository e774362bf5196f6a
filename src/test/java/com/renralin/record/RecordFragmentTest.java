/*
 * Fills Store with diet and sport records for the demo user, logs in and opens MainActivity's
 * third tab. It checks the pager's day pages, the day list they open, and the add, weigh, swap,
 * sport and high-calorie screens reached from it. Helpers read lists as a user does: rows() joins
 * each row's texts, tapRow() finds a row by that text, menu() presses a button of the latest
 * popup, and awaitRows() waits for the list's last answer. Expected numbers assume the 2186 kcal
 * budget the birthday gives. Each editing screen ends through save(), and its parent is resumed
 * through back() so it reloads.
 */
package com.renralin.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.FoodDetailsActivity;
import com.renralin.wheelview.WheelView;

import stubserver.Foods;
import stubserver.Store;

/**
 * The record tab (MainActivity's third tab) and the screens it opens: the day's balance, the day
 * list, food and sport records, high-calorie foods.
 */
public class RecordFragmentTest extends AppTest {
	/**
	 * Taken once when the class loads, so every record made by eat() and sport() and every check
	 * on "today" share one day string.
	 */
	private static final String TODAY = Store.today();
	/**
	 * Set by recordTab, so tests can resume the tab with back(main) after its child screens
	 * finish.
	 */
	private ActivityController<MainActivity> main;

	/** Demo's birthday 30 years and 6 months ago, so that the day's budget stays 2186 kcal (24 coins). */
	@Before
	public void fixAge() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -30);
		cal.add(Calendar.MONTH, -6);
		Store.user("1").put("birthday", new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
	}

	/** A diet record of demo's: amount num of the measure, grams in all. */
	private static void eat(String day, int slice, String fp, String measure, String num, int grams) throws Exception {
		// Starts from the food's Foods row, then adds the next free diet_id, owner "1", day, meal
		// slice and amounts; slices 1, 2 and 3 show under breakfast, lunch and dinner below.
		Store.list("diets").put(Foods.row(Foods.find(fp)).put("diet_id", Store.nextId("diets", "diet_id")).put("user_id", "1")
				.put("diet_day", day).put("diet_slice", String.valueOf(slice)).put("measure", measure)
				.put("measure_num", num).put("weight_num", String.valueOf(grams)));
	}

	private static void sport(String day, int type, int minutes, int steps) throws Exception {
		// walk_num is the step count; type 0 with 0 minutes shows in the day list as a steps-only
		// row.
		Store.list("sports").put(new JSONObject().put("sport_id", Store.nextId("sports", "sport_id")).put("user_id", "1")
				.put("sport_day", day).put("sport_type_id", type).put("sport_minute_num", minutes).put("walk_num", steps));
	}

	private MainActivity recordTab() {
		login("demo@example.com", "123456");
		main = openTab(R.id.tab_rb_3);
		return main.get();
	}

	/** The pager's page whose title is this, once its balance has come. */
	public static View page(MainActivity main, String title) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// A one-element array, because the lambda can only store its result through an effectively
		// final local.
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// A page still loading shows the bare "预算：" label with no value, so skipping it
				// returns a page whose numbers are final.
				if (text(page, R.id.tv_title).equals(title) && !text(page, R.id.tv_title01).equals("预算：")) {
					found[0] = page;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Back to a screen after the one it opened has finished. */
	private static <T extends Activity> T back(ActivityController<T> screen) {
		screen.pause().stop().restart().start().resume();
		return screen.get();
	}

	private ActivityController<RecordDayActivity> dayList() throws Exception {
		// The tab's top-right button opens the day list for today.
		recordTab().findViewById(R.id.imgbtn_top_right).performClick();
		ActivityController<RecordDayActivity> day = started(main.get());
		awaitRows(day.get());
		return day;
	}

	/** Waits until the day list has its sport header again (the last of its three answers). */
	private static List<String> awaitRows(RecordDayActivity day) {
		// The sport header is the list's last section, so its presence means all three answers
		// have come.
		waitFor(() -> rows(day, R.id.listview_food).stream().anyMatch(r -> r.startsWith("运动 赚取:")));
		return rows(day, R.id.listview_food);
	}

	/** Each row of a list as the user reads it: its texts joined by spaces. */
	private static List<String> rows(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet yields no rows, so waits can poll before the data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Each text ends with one space (buttons and edit fields count, being TextViews), and
			// the caller's trim() drops the last one; other leaf views add nothing.
			return ((TextView) view).getText() + " ";
		}
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	private static void tapRow(Activity screen, int id, String row) {
		ListView list = (ListView) screen.findViewById(id);
		// indexOf takes the first row with exactly this text; the assertion names the row when it
		// is absent.
		int position = rows(screen, id).indexOf(row);
		assertTrue(row, position >= 0);
		list.performItemClick(null, position, position);
	}

	/** Taps a button of the popup menu the screen shows. */
	private static void menu(int id) {
		// Read from the application's shadow, because the menu is a PopupWindow, not a dialog.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static WheelView wheel(Activity screen, int id) {
		return (WheelView) screen.findViewById(id);
	}

	/** The weight screen once its measures have come: the measure wheel's items. */
	private static List<String> measures(Activity screen) {
		// Polls until the measure wheel has an adapter, then copies its items in order.
		waitFor(() -> wheel(screen, R.id.num_unit).getAdapter() != null);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < wheel(screen, R.id.num_unit).getAdapter().getItemsCount(); i++) {
			items.add(wheel(screen, R.id.num_unit).getAdapter().getItem(i));
		}
		return items;
	}

	private static void save(Activity screen) {
		screen.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> screen.isFinishing());
	}

	@Test
	public void theDaysBalanceAndSwipingToTheDayBefore() throws Exception {
		// Pager position 499 is the day before today, as setCurrentItem(499) further down shows.
		String yesterday = QingbiCommon.titleDay(499, 0);
		eat(TODAY, 1, "fp025", "个", "1", 60);
		eat(TODAY, 2, "fp001", "碗", "1", 150);
		sport(TODAY, 1, 30, 2500);
		eat(yesterday, 3, "fp045", "个", "1", 200);
		recordTab();
		View today = page(main.get(), "今天");
		assertEquals("预算：2186大卡", text(today, R.id.tv_title01));
		assertEquals("消耗：260大卡", text(today, R.id.tv_title02));
		assertEquals("赚取：84大卡", text(today, R.id.tv_title03));
		assertEquals("还可消耗", text(today, R.id.tv_title_ts));
		// Eaten 86 + 174 = 260 and earned 84, so 2186 − 260 + 84 = 2010 remain.
		assertEquals("2010", text(today, R.id.tv_calory));
		assertEquals(View.VISIBLE, today.findViewById(R.id.mRootLayout).getVisibility());
		assertEquals(View.GONE, today.findViewById(R.id.mRootLayout_nodata).getVisibility());
		shot(main.get(), "record_balance");
		// Drawn now, to compare once the pager has moved.
		Bitmap todaysChart = chart(today);

		((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(499);
		View before = page(main.get(), yesterday);
		assertEquals("消耗：104大卡", text(before, R.id.tv_title02));
		assertEquals("赚取：0大卡", text(before, R.id.tv_title03));
		// The day before: 2186 − 104 + 0 = 2082.
		assertEquals("2082", text(before, R.id.tv_calory));
		// Today's page, kept beside it, still draws today's meals.
		assertTrue(chart(today).sameAs(todaysChart));
	}

	/** The pie chart of a page as it draws now. */
	private static Bitmap chart(View page) {
		View chart = ((ViewGroup) page.findViewById(R.id.mRootLayout)).getChildAt(0);
		// The chart must already be laid out; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void overTheBudgetInCoins() throws Exception {
		// The coin unit is set in Store before login, so the tab reads it when it loads.
		Store.user("1").put("caloric_type", "1");
		eat(TODAY, 3, "fp027", "g", "600", 600);
		sport(TODAY, 13, 10, 2667);
		recordTab();
		View today = page(main.get(), "今天");
		assertEquals("预算：24轻币", text(today, R.id.tv_title01));
		assertEquals("消耗：38轻币", text(today, R.id.tv_title02));
		assertEquals("赚取：1轻币", text(today, R.id.tv_title03));
		assertEquals("已超出", text(today, R.id.tv_title_ts));
		// 24 − 38 + 1 = −13: over the budget, shown as 13 in red with the 已超出 label.
		assertEquals("13", text(today, R.id.tv_calory));
		assertEquals(Color.RED, ((TextView) today.findViewById(R.id.tv_calory)).getCurrentTextColor());
		assertEquals("轻币", text(today, R.id.tv_unit));
	}

	@Test
	public void theDayListShowsEachMealWithItsFoodsAndTheSports() throws Exception {
		eat(TODAY, 1, "fp025", "个", "1", 60);
		eat(TODAY, 2, "fp001", "碗", "1", 150);
		sport(TODAY, 1, 30, 2500);
		sport(TODAY, 0, 0, 3000);
		recordTab();
		page(main.get(), "今天").findViewById(R.id.rlayout_day).performClick();
		ActivityController<RecordDayActivity> screen = started(main.get());
		RecordDayActivity day = screen.get();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(day, R.id.tv_top_center));
		assertEquals(List.of("早餐 86大卡 + 添加", "鸡蛋 1个(约60克) 86大卡 蛋类", "午餐 174大卡 + 添加",
				"米饭 1碗(约150克) 174大卡 谷薯类", "晚餐 0大卡 + 添加", "加餐 0大卡 + 添加",
				"运动 赚取:185大卡 + 添加", "慢走 30分钟 约2500步", "运动 0分钟 约3000步"), awaitRows(day));
		shot(day, "record_day");
		// Left before any location fix: the location updates stop with the screen.
		LocationManager location = (LocationManager) day.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
	}

	@Test
	public void addAFoodToAMealBySearchAndTheWheels() throws Exception {
		ActivityController<RecordDayActivity> day = dayList();
		tapRow(day.get(), R.id.listview_food, "午餐 0大卡 + 添加");
		AddRecordActivity add = next(day.get());
		// The 13 history rows load before any search.
		waitFor(() -> rows(add, R.id.listview_history).size() == 13);
		assertEquals("纯牛奶 65.0大卡每100克 乳制品", rows(add, R.id.listview_history).get(0));
		assertEquals("自制蔬菜沙拉 60.0大卡每100克 蔬菜", rows(add, R.id.listview_history).get(12));

		EditText search = (EditText) add.findViewById(R.id.edit_text_search);
		search.requestFocus();
		// Focus is set on the view and in the shadow, so the activity sees the search field as
		// focused when the action arrives.
		shadowOf(add).setCurrentFocus(search);
		search.setText("火龙果");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A name with no match shows the no-result panel instead of rows.
		waitFor(() -> add.findViewById(R.id.rlayout_noinfo).getVisibility() == View.VISIBLE);
		assertEquals("抱歉，没有搜到“火龙果”", text(add, R.id.textview_noinfo));
		search.setText("苹果");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(add, R.id.listview_history).size() == 1);
		tapRow(add, R.id.listview_history, "苹果 52.0大卡每100克 水果");

		ChangeWeightActivity weight = next(add);
		assertEquals(List.of("个", "克"), measures(weight));
		assertEquals("100克", text(weight, R.id.edit_text_weight));
		// 100 g of a 52 kcal per 100 g food.
		assertEquals("=52大卡", text(weight, R.id.textv_calory));
		// Index 3 is picked on the piece measure, then again after switching to grams.
		wheel(weight, R.id.num).setCurrentItem(3);
		wheel(weight, R.id.num_unit).setCurrentItem(0);
		wheel(weight, R.id.num).setCurrentItem(3);
		wheel(weight, R.id.num_unit).setCurrentItem(1);
		// Each measure keeps its own number, also when both wheels' rows are the same.
		assertEquals("4克", text(weight, R.id.edit_text_weight));
		wheel(weight, R.id.num_unit).setCurrentItem(0);
		wheel(weight, R.id.num).setCurrentItem(3);
		assertEquals("2个(约400克)", text(weight, R.id.edit_text_weight));
		// Back on pieces the number is 2 again: 400 g × 52 / 100 = 208 kcal.
		assertEquals("=208大卡", text(weight, R.id.textv_calory));
		save(weight);

		assertTrue(awaitRows(back(day)).containsAll(List.of("午餐 208大卡 + 添加", "苹果 2个(约400克) 208大卡 水果")));
		back(main);
		// The resumed tab's page takes in the new lunch record.
		waitFor(() -> text(page(main.get(), "今天"), R.id.tv_title02).equals("消耗：208大卡"));
	}

	@Test
	public void changeAFoodRecordsAmountAndFoodThenViewAndDeleteIt() throws Exception {
		eat(TODAY, 2, "fp001", "碗", "1", 150);
		ActivityController<RecordDayActivity> day = dayList();
		tapRow(day.get(), R.id.listview_food, "米饭 1碗(约150克) 174大卡 谷薯类");
		menu(R.id.btn_changeweight);
		ChangeWeightActivity weight = next(day.get());
		assertEquals(List.of("碗", "两", "克"), measures(weight));
		assertEquals("1碗(约150克)", text(weight, R.id.edit_text_weight));
		wheel(weight, R.id.num_unit).setCurrentItem(1);
		wheel(weight, R.id.num).setCurrentItem(5);
		// 3两 shows as about 150 g, so one 两 is 50 g for rice.
		assertEquals("3两(约150克)", text(weight, R.id.edit_text_weight));
		wheel(weight, R.id.num).setCurrentItem(7);
		save(weight);
		// 4两 is 200 g: at 174 kcal per 150 g, 200 g gives 232.
		assertTrue(awaitRows(back(day)).contains("米饭 4两(约200克) 232大卡 谷薯类"));

		tapRow(day.get(), R.id.listview_food, "米饭 4两(约200克) 232大卡 谷薯类");
		menu(R.id.btn_changefood);
		ChangeFoodActivity swap = next(day.get());
		waitFor(() -> rows(swap, R.id.listview_food).size() > 1);
		// Row 0 names the current food; alternatives start at row 1.
		assertEquals("与米饭相关", rows(swap, R.id.listview_food).get(0));
		// The swap keeps the 200 g and recomputes the calories for potato.
		assertEquals("土豆 200g 152大卡 谷薯类", rows(swap, R.id.listview_food).get(1));
		tapRow(swap, R.id.listview_food, "土豆 200g 152大卡 谷薯类");
		waitFor(() -> swap.isFinishing());
		assertTrue(awaitRows(back(day)).contains("土豆 200g 152大卡 谷薯类"));

		tapRow(day.get(), R.id.listview_food, "土豆 200g 152大卡 谷薯类");
		menu(R.id.btn_viewfood);
		Intent view = shadowOf(day.get()).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), view.getComponent().getClassName());
		// The intent carries the potato's food_fp, not rice's.
		assertEquals("fp008", view.getStringExtra("food_fp"));

		tapRow(day.get(), R.id.listview_food, "土豆 200g 152大卡 谷薯类");
		menu(R.id.btn_del);
		// Deleting the only lunch food leaves lunch at 0.
		waitFor(() -> awaitRows(day.get()).contains("午餐 0大卡 + 添加"));
	}

	@Test
	public void sportRecordsByTypeAndMinutesOrBySteps() throws Exception {
		ActivityController<RecordDayActivity> day = dayList();
		tapRow(day.get(), R.id.listview_food, "运动 赚取:0大卡 + 添加");
		AddSportActivity add = next(day.get());
		add.findViewById(R.id.btn_top_right).performClick();
		// The empty checks come in order: first the type, then the duration.
		assertEquals("活动类型不能为空!", alert());
		add.findViewById(R.id.textv_sporttype).performClick();
		menu(R.id.bt5);
		assertEquals("跑步", text(add, R.id.textv_sporttype));
		add.findViewById(R.id.btn_top_right).performClick();
		assertEquals("活动时长不能为空!", alert());
		((EditText) add.findViewById(R.id.edit_text_time)).setText("0");
		add.findViewById(R.id.btn_top_right).performClick();
		// Zero minutes passes the empty check but is refused later, so this alert is awaited.
		waitFor(() -> alert().equals("运动时长或步数要大于0"));
		((EditText) add.findViewById(R.id.edit_text_time)).setText("30");
		save(add);
		// 30 minutes of running earns 270 and is listed with 8000 steps.
		assertTrue(awaitRows(back(day)).containsAll(List.of("运动 赚取:270大卡 + 添加", "跑步 30分钟 约8000步")));

		tapRow(day.get(), R.id.listview_food, "运动 赚取:270大卡 + 添加");
		AddSportActivity steps = next(day.get());
		// bt2 switches the screen to steps, where the step field is required.
		steps.findViewById(R.id.bt2).performClick();
		steps.findViewById(R.id.btn_top_right).performClick();
		assertEquals("活动步数不能为空!", alert());
		((EditText) steps.findViewById(R.id.edittext_step)).setText("6000");
		save(steps);
		// 6000 steps earn 472 − 270 = 202.
		assertTrue(awaitRows(back(day)).containsAll(List.of("运动 赚取:472大卡 + 添加", "运动 0分钟 约6000步")));

		tapRow(day.get(), R.id.listview_food, "跑步 30分钟 约8000步");
		menu(R.id.btn_editsport);
		AddSportActivity edit = next(day.get());
		assertEquals("30", text(edit, R.id.edit_text_time));
		((EditText) edit.findViewById(R.id.edit_text_time)).setText("45");
		save(edit);
		// 45 minutes of running earns 606 − 202 = 404.
		assertTrue(awaitRows(back(day)).containsAll(List.of("运动 赚取:606大卡 + 添加", "跑步 45分钟 约12000步")));

		tapRow(day.get(), R.id.listview_food, "运动 0分钟 约6000步");
		menu(R.id.btn_del);
		// Removing the steps record leaves the running alone: 606 − 202 = 404.
		waitFor(() -> awaitRows(day.get()).contains("运动 赚取:404大卡 + 添加"));
	}

	@Test
	public void highCalorieFoodsOpenTheFood() throws Exception {
		recordTab().findViewById(R.id.layout_wodegrl2).performClick();
		MyGaoCaloryActivity gao = next(main.get());
		waitFor(() -> rows(gao, R.id.listview_food).size() == 2);
		assertEquals(List.of("105克红烧牛肉面= 497 大卡 2026-11-13", "215克巨无霸= 546 大卡 2026-11-12"),
				rows(gao, R.id.listview_food));
		((ListView) gao.findViewById(R.id.listview_food)).performItemClick(null, 1, 1);
		Intent food = shadowOf(gao).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), food.getComponent().getClassName());
		assertEquals("fp011", food.getStringExtra("food_fp"));
	}

	@Test
	public void aHighCalorieRecordLackingAFieldStillShowsTheRowsBeforeIt() throws Exception {
		eat("20200101", 2, "fp001", "g", "600", 600);
		// The record is 600 g of rice with fat_sign removed; reading it fails partway, and the
		// screen shows the network alert.
		Store.list("diets").getJSONObject(Store.list("diets").length() - 1).remove("fat_sign");
		recordTab().findViewById(R.id.layout_wodegrl2).performClick();
		MyGaoCaloryActivity gao = next(main.get());
		waitFor(() -> alert().equals("网络异常"));
		// Only the two records read before the failing one are shown.
		assertEquals(2, ((ListView) gao.findViewById(R.id.listview_food)).getCount());
	}

	@Test
	public void aFoodWithoutFingerprintIsWeighedInGrams() throws Exception {
		ActivityController<RecordDayActivity> day = dayList();
		tapRow(day.get(), R.id.listview_food, "晚餐 0大卡 + 添加");
		AddRecordActivity add = next(day.get());
		waitFor(() -> rows(add, R.id.listview_history).size() == 13);
		tapRow(add, R.id.listview_history, "自制蔬菜沙拉 60.0大卡每100克 蔬菜");
		ChangeWeightActivity weight = next(add);
		// A food without measures offers grams alone.
		assertEquals(List.of("克"), measures(weight));
		wheel(weight, R.id.num).setCurrentItem(249);
		assertEquals("250克", text(weight, R.id.edit_text_weight));
		// Index 249 is 250 g, and 250 × 60 / 100 = 150 kcal.
		assertEquals("=150大卡", text(weight, R.id.textv_calory));
		save(weight);
		// Gram-only records are listed with "g" instead of a measure.
		assertTrue(awaitRows(back(day)).contains("自制蔬菜沙拉 250g 150大卡 蔬菜"));
	}

	@Test
	public void inCoinsTheSimilarFoodsShowCoins() throws Exception {
		Store.user("1").put("caloric_type", "1");
		eat(TODAY, 2, "fp001", "g", "150", 150);
		ActivityController<RecordDayActivity> day = dayList();
		// 150 g of rice shows as 2 coins.
		tapRow(day.get(), R.id.listview_food, "米饭 150g 2轻币 谷薯类");
		menu(R.id.btn_changefood);
		ChangeFoodActivity swap = next(day.get());
		waitFor(() -> rows(swap, R.id.listview_food).size() > 1);
		// The alternatives keep the 150 g: potato 1 coin, sweet potato 2.
		assertEquals("土豆 150g 1轻币 谷薯类", rows(swap, R.id.listview_food).get(1));
		assertEquals("红薯 150g 2轻币 谷薯类", rows(swap, R.id.listview_food).get(2));
	}
}
