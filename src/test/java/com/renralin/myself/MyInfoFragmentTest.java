/*
 * Logs a user in and opens MainActivity's fifth tab. From there it walks the tab's rows: the
 * account page, the day's recipe, often-used foods, privacy and basic-info switches, password
 * change, calorie unit, help screens and logout. Each screen is checked against the records in
 * Store, and against what it writes back to Store or to the "user_info" preferences. The field
 * main keeps the tab's controller, so back() can resume the tab after a child screen finishes;
 * open() hands back each child's controller the same way. Most expected calorie numbers depend on
 * the birthday written before each test.
 */
package com.renralin.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.AccessTokenKeeper;
import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.BigImgActivity;
import com.renralin.fooddb.FoodDetailsActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

import stubserver.Store;

/** The "my" tab (MainActivity's fifth tab) and the screens it opens. */
public class MyInfoFragmentTest extends AppTest {
	/**
	 * Reassigned by every myTab call, so after a second login it refers to the newer tab.
	 */
	private ActivityController<MainActivity> main;

	/** Demo's birthday 30 years and 6 months ago, so that the day's budget stays the same. */
	@Before
	public void fixAge() throws Exception {
		// Runs before each test, so the age-based budget is the same whatever the run date; user
		// "1" is the account the demo login uses, as the password and diet checks below read it.
		Store.user("1").put("birthday", yearsAgo(30));
	}

	private static String yearsAgo(int years) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -years);
		// Going back the given years and then six more months keeps the age at years plus a half,
		// away from a birthday; the result is an eight-digit yyyyMMdd string, which the birthday
		// test splits at positions 4 and 6.
		cal.add(Calendar.MONTH, -6);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	private MainActivity myTab(String email, String password) {
		login(email, password);
		main = openTab(R.id.tab_rb_5);
		return main.get();
	}

	/** Clicks a view of the screen and opens the screen it starts, keeping its controller. */
	private static <T extends Activity> ActivityController<T> open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return started(from);
	}

	/** Back to a screen after the one it opened has finished. */
	private static <T extends Activity> T back(ActivityController<T> screen) {
		// Replays the lifecycle of a return from a finished child, so code the screen runs on
		// restart or resume (such as reloading the recipe) runs again.
		screen.pause().stop().restart().start().resume();
		return screen.get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		// Gives null for an absent key, which the logout test expects for user_id; an empty string
		// instead means the key was saved empty.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString(key, null);
	}

	/** A list's rows as the user sees them (without its footer). */
	private static int rows(ListView list) {
		// For example, 11 adapter items with one loading footer give 10 rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// out of view can be read too; null means that row's layout lacks the view, which recipe()
		// uses to tell headers from foods.
		TextView view = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** The recipe's meal headers with their totals and the food rows, as "早餐 656大卡" and "- 米饭". */
	private static List<String> recipe(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			String header = row(list, i, R.id.ItemheaderName);
			// A row with ItemheaderName is a meal header and gets its total appended; any other
			// row is a food and gets the "- " prefix.
			out.add(header != null ? header + " " + row(list, i, R.id.ItemheaderCalory) : "- " + row(list, i, R.id.textv_foodname));
		}
		return out;
	}

	private static void awaitAlert(String message) {
		// Polls alert() until it matches, so an earlier different alert does not fail the wait by
		// itself.
		waitFor(() -> alert().equals(message));
	}

	private MyBasieInfoActivity accountPage() throws Exception {
		MyBasieInfoActivity page = (MyBasieInfoActivity) open(main.get(), R.id.layout_01).get();
		// A non-empty BMI line is taken as the sign that the profile has loaded, so the other
		// fields can be read right away.
		waitFor(() -> text(page, R.id.text_day_bmi).length() > 0);
		return page;
	}

	@Test
	public void accountPageShowsTheProfileAndChangesThePassword() throws Exception {
		myTab("demo@example.com", "123456");
		MyBasieInfoActivity page = accountPage();
		assertEquals("周晓梅", text(page, R.id.text_name));
		assertEquals("邮箱地址:demo@example.com", text(page, R.id.text_email));
		assertEquals("手机号:13800000001", text(page, R.id.text_phone));
		// 64.2 kg at 1.62 m: 64.2 / 2.6244 = 24.46, shown as 24.5.
		assertEquals("我的BMI：24.5(超重)", text(page, R.id.text_day_bmi));
		// 48.6 and 62.7 are 18.5 × 2.6244 and 23.9 × 2.6244 rounded to one place.
		assertEquals("我的健康体重：48.6 ~ 62.7kg", text(page, R.id.text_day_health_weight));
		assertEquals("每日可摄入：2186大卡", text(page, R.id.text_day_calory));
		// The bounds equal 25–30%, 30–40%, 30–40% and 5–10% of 2186, rounded: 546.5 → 547, 655.8 →
		// 656, 874.4 → 874, 109.3 → 109, 218.6 → 219.
		assertEquals("早餐建议：547~656", text(page, R.id.text_day_01));
		assertEquals("午餐建议：656~874", text(page, R.id.text_day_02));
		assertEquals("晚餐建议：656~874", text(page, R.id.text_day_03));
		assertEquals("加餐建议：109~219", text(page, R.id.text_day_04));

		ModifyPwdActivity pwd = (ModifyPwdActivity) open(page, R.id.btn_modify).get();
		type(pwd, R.id.edittext_pwd1, "123456");
		type(pwd, R.id.edittext_pwd2, "abc123");
		type(pwd, R.id.edittext_pwd3, "abc123");
		pwd.findViewById(R.id.btn_top_right).performClick();
		// The screen finishes once the change is accepted; logging in again with the new password
		// then proves Store holds it.
		waitFor(() -> pwd.isFinishing());
		login("demo@example.com", "abc123");
		assertTrue(QingbiCommon.isLogin(pwd));
	}

	@Test
	public void todaysRecipeShowsFourMealsGoesIntoTheRecordsAndSwapsAFood() throws Exception {
		myTab("demo@example.com", "123456");
		ActivityController<MyRecipeActivity> screen = open(main.get(), R.id.layout_02);
		ListView list = (ListView) screen.get().findViewById(R.id.listview_food);
		waitFor(() -> rows(list) > 0);
		List<String> recipe = recipe(list);
		int total = 0;
		int meal = 0;
		for (String line : recipe) {
			if (!line.startsWith("- ")) {
				// Headers must come as breakfast, lunch, dinner, snack; meal++ also counts them
				// for the check of four below.
				assertEquals(new String[] { "早餐", "午餐", "晚餐", "加餐" }[meal++], line.split(" ")[0]);
				assertTrue(line, line.endsWith("大卡"));
				total += Integer.parseInt(line.split(" ")[1].replace("大卡", ""));
			}
		}
		assertEquals(4, meal);
		// The four header totals must lie within 3% of 2186: |total − 2186| < 65.58, so 2121 to
		// 2251.
		assertTrue("total " + total, Math.abs(total - 2186) < 2186 * 0.03);
		// Row 1 is the first food, right under the breakfast header at row 0.
		assertTrue(row(list, 1, R.id.textv_calory).matches("\\d+大卡"));

		int before = todaysDiets();
		screen.get().findViewById(R.id.btn_top_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog adds the whole recipe to today's records; the success alert
		// arrives after the server answers.
		awaitAlert("加入记录成功");
		// After adding, the top-right button is hidden, and a freshly opened recipe below keeps it
		// hidden.
		assertEquals(View.GONE, screen.get().findViewById(R.id.btn_top_right).getVisibility());
		// One diet record per food row: the list size minus the four headers.
		assertEquals(recipe.size() - 4, todaysDiets() - before);
		Activity again = open(main.get(), R.id.layout_02).get();
		assertEquals(View.GONE, again.findViewById(R.id.btn_top_right).getVisibility());

		list.performItemClick(null, 1, 1);
		ActivityController<Activity> change = started(screen.get());
		// substring(2) strips the "- " that recipe() put before the food name.
		assertEquals("当前食物:" + recipe.get(1).substring(2), text(change.get(), R.id.textv_foodname));
		ListView similar = (ListView) change.get().findViewById(R.id.listview_food);
		waitFor(() -> rows(similar) > 1);
		// Row 0 of the similar list is not a food, so row 1 is the first alternative offered.
		String picked = row(similar, 1, R.id.textv_foodname);
		similar.performItemClick(null, 1, 1);
		waitFor(() -> change.get().isFinishing());
		// Resuming the recipe screen makes it reload; the wait below ends once row 1 differs from
		// the old food.
		back(screen);
		waitFor(() -> rows(list) > 0 && !recipe(list).get(1).equals(recipe.get(1)));
		assertEquals("- " + picked, recipe(list).get(1));
		// A swap replaces one food, so the number of rows stays the same.
		assertEquals(recipe.size(), recipe(list).size());
	}

	@Test
	public void oftenUsedFoodsSortEitherWayPageAndOpenTheFoodAndItsPicture() throws Exception {
		myTab("demo@example.com", "123456");
		MyFoodActivity screen = (MyFoodActivity) open(main.get(), R.id.layout_03).get();
		ListView list = (ListView) screen.findViewById(R.id.listview_food);
		// With no tap, the first page holds exactly 10 foods, highest calories first.
		waitFor(() -> rows(list) == 10);
		assertSorted(list, R.id.tv_calory, -1);
		assertEquals("大卡/100克", row(list, 0, R.id.tv_foodunit));

		// Tapping bt1 reverses the calorie order to ascending, marked by the arrow in its label.
		screen.findViewById(R.id.bt1).performClick();
		assertEquals("热量↑", ((TextView) screen.findViewById(R.id.bt1)).getText().toString());
		// The old order's rows leave the list at once, not with the new order's answer.
		assertEquals(list.getFooterViewsCount(), list.getCount());
		waitFor(() -> rows(list) == 10);
		assertSorted(list, R.id.tv_calory, 1);
		// bt2 switches to sorting by count: its first tap sorts up, and a second tap turns it
		// down.
		screen.findViewById(R.id.bt2).performClick();
		waitFor(() -> rows(list) == 10);
		assertSorted(list, R.id.tv_num, 1);
		screen.findViewById(R.id.bt2).performClick();
		assertEquals("次数↓", ((TextView) screen.findViewById(R.id.bt2)).getText().toString());
		waitFor(() -> rows(list) == 10);
		assertSorted(list, R.id.tv_num, -1);

		// Row 9 is the last of the ten, so the list rests at its bottom before the idle events.
		list.setSelection(9);
		idle();
		// Idle at the bottom twice within the two seconds: the next page comes once.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// 10 + 3 = 13: the second page brings three rows, and two seconds later the count is still
		// 13, so the second idle event loaded nothing more.
		waitFor(() -> rows(list) >= 13);
		settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(13, rows(list));
		// The appended rows keep the descending count order.
		assertSorted(list, R.id.tv_num, -1);

		list.performItemClick(null, 0, 0);
		// getNextStartedActivity takes the intent off the queue, so the one read after the picture
		// tap is the picture's own.
		Intent food = shadowOf(screen).getNextStartedActivity();
		assertEquals(FoodDetailsActivity.class.getName(), food.getComponent().getClassName());
		assertEquals(row(list, 0, R.id.tv_foodname), food.getStringExtra("title"));
		// The row's picture (its id is replaced by the row's position).
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
		Intent picture = shadowOf(screen).getNextStartedActivity();
		assertEquals(BigImgActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("http://r.foodpics.example/pics/food_960_640.png", picture.getStringExtra("imgPath"));
	}

	/** Demo's diet records of today on the server. */
	private static int todaysDiets() throws Exception {
		int n = 0;
		for (int i = 0; i < Store.list("diets").length(); i++) {
			org.json.JSONObject diet = Store.list("diets").getJSONObject(i);
			// Counts only user "1"'s records dated Store.today(); other users' and other days'
			// records add 0.
			n += diet.getString("user_id").equals("1") && diet.getString("diet_day").equals(Store.today()) ? 1 : 0;
		}
		return n;
	}

	/** The rows' numbers (the text's leading digits) go the given way: 1 up, -1 down. */
	private static void assertSorted(ListView list, int id, int way) {
		for (int i = 1; i < rows(list); i++) {
			// "\\D.*" cuts everything from the first non-digit, so "656大卡" gives 656; a text
			// starting with a non-digit would leave "" and make parseInt throw.
			int a = Integer.parseInt(row(list, i - 1, id).replaceAll("\\D.*", ""));
			int b = Integer.parseInt(row(list, i, id).replaceAll("\\D.*", ""));
			// Integer.compare gives −1, 0 or 1, and the pair fails only when it equals −way; with
			// way −1, a = 120 and b = 95 give −1, not 1, so it passes, and equal neighbours pass
			// either way.
			assertTrue(a + " then " + b, Integer.compare(b, a) != -way);
		}
	}

	@Test
	public void passwordAlertsForEmptyFieldsMismatchAndWrongOldPassword() throws Exception {
		myTab("demo@example.com", "123456");
		ModifyPwdActivity pwd = (ModifyPwdActivity) open(accountPage(), R.id.btn_modify).get();
		View ok = pwd.findViewById(R.id.btn_top_right);
		// Each click reports the first problem in order: empty old password, empty new password,
		// then a repeat that differs.
		ok.performClick();
		assertEquals("原密码不能为空", alert());
		type(pwd, R.id.edittext_pwd1, "111111");
		ok.performClick();
		assertEquals("新密码不能为空", alert());
		type(pwd, R.id.edittext_pwd2, "abc123");
		ok.performClick();
		assertEquals("两次密码不一样", alert());
		type(pwd, R.id.edittext_pwd3, "abc123");
		ok.performClick();
		// Only the old-password check needs the server, so this alert is awaited while the earlier
		// ones are read at once.
		awaitAlert("原密码错误");
		assertFalse(pwd.isFinishing());
		// After the refusal the screen stays open and Store keeps the old password.
		assertEquals("123456", Store.user("1").getString("password"));
	}

	@Test
	public void bmiBandsAreTakenFromTheRoundedValue() throws Exception {
		myTab("demo@example.com", "123456");
		// With 1.62² = 2.6244: 48.3 → 18.40 is underweight; 48.56 → 18.50 is normal; 62.9 → 23.97
		// shows as 24.0 and is banded overweight; 73.5 → 28.01 is obese.
		String[][] cases = { { "48.3", "18.4(偏瘦)" }, { "48.56", "18.5(正常)" }, { "62.9", "24.0(超重)" }, { "73.5", "28.0(肥胖)" } };
		for (String[] c : cases) {
			// Written to Store before each fresh accountPage(), so every page reads the new
			// weight.
			Store.user("1").put("cur_weight_num", c[0]);
			assertEquals("我的BMI：" + c[1], text(accountPage(), R.id.text_day_bmi));
		}
		// No height yet: the page still opens, with a BMI of 0.
		Store.user("1").put("height", "0");
		// A BMI of 0.0 falls into the lowest band.
		assertEquals("我的BMI：0.0(偏瘦)", text(accountPage(), R.id.text_day_bmi));
	}

	@Test
	public void privacySwitchesAreShownForAClassMemberAndEachIsSaved() throws Exception {
		myTab("demo@example.com", "123456");
		// Only switch 2 is saved, as 0; the assertions below show switches 1 and 3 on.
		Store.user("1").put("privacy", new org.json.JSONObject("{\"2\":0}"));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.layout_05).getVisibility());
		DTSetActivity set = (DTSetActivity) open(main.get(), R.id.layout_05).get();
		waitFor(() -> background(set, R.id.imgbtn_noyes) == R.drawable.new_set_yes);
		assertEquals(R.drawable.new_set_no, background(set, R.id.imgbtn_fs_noyes));
		assertEquals(R.drawable.new_set_yes, background(set, R.id.imgbtn_br_yesno));

		set.findViewById(R.id.imgbtn_noyes).performClick();
		waitFor(() -> background(set, R.id.imgbtn_noyes) == R.drawable.new_set_no);
		set.findViewById(R.id.imgbtn_fs_noyes).performClick();
		waitFor(() -> background(set, R.id.imgbtn_fs_noyes) == R.drawable.new_set_yes);
		set.findViewById(R.id.imgbtn_br_yesno).performClick();
		waitFor(() -> background(set, R.id.imgbtn_br_yesno) == R.drawable.new_set_no);
		set.findViewById(R.id.imgbtn_br_yesno).performClick();
		waitFor(() -> background(set, R.id.imgbtn_br_yesno) == R.drawable.new_set_yes);
		org.json.JSONObject privacy = Store.user("1").getJSONObject("privacy");
		// Keys 1, 2 and 3 follow imgbtn_noyes, imgbtn_fs_noyes and imgbtn_br_yesno: on to off
		// gives 0, off to on gives 1, and the third switch's double tap ends at 1 again.
		assertEquals("0 1 1", privacy.getInt("1") + " " + privacy.getInt("2") + " " + privacy.getInt("3"));
		// Two switches tapped before the first answer lands: each flips its own.
		set.findViewById(R.id.imgbtn_noyes).performClick();
		set.findViewById(R.id.imgbtn_fs_noyes).performClick();
		waitFor(() -> background(set, R.id.imgbtn_noyes) == R.drawable.new_set_yes
				&& background(set, R.id.imgbtn_fs_noyes) == R.drawable.new_set_no);

		// Logging in as another account rebuilds main, and that account's tab hides the privacy
		// row.
		myTab("qing@example.com", "111111");
		assertEquals(View.GONE, main.get().findViewById(R.id.layout_05).getVisibility());
	}

	@Test
	public void basicInfoRowsFollowSexAndBreastfeedingAndTheBudgetFollowsThem() throws Exception {
		myTab("demo@example.com", "123456");
		SetBaseieInfoActivity info = (SetBaseieInfoActivity) open(main.get(), R.id.layout_07).get();
		waitFor(() -> text(info, R.id.textv_height).length() > 0);
		assertEquals("162.0厘米", text(info, R.id.textv_height));
		assertEquals("64.2公斤", text(info, R.id.textv_curweight));
		assertEquals("68.5公斤", text(info, R.id.textv_initweight));
		// For sex 2 the breastfeeding row shows, and the extra-food row stays hidden until
		// breastfeeding is on.
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_br).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.layout_fs).getVisibility());

		tap(info, R.id.imgbtn_br_yesno, "is_lactation", "1");
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_fs).getVisibility());
		// Breastfeeding adds 480 (2186 + 480 = 2666); extra food then takes 240 off, giving 2426.
		assertEquals("2666", pref("myCalory"));
		tap(info, R.id.imgbtn_fs_noyes, "has_assist_food", "1");
		assertEquals("2426", pref("myCalory"));
		assertEquals("每日可摄入：2426大卡", text(accountPage(), R.id.text_day_calory));
		tap(info, R.id.imgbtn_br_yesno, "is_lactation", "0");
		assertEquals(View.GONE, info.findViewById(R.id.layout_fs).getVisibility());
		// Turning breastfeeding off hides the extra-food row and brings the budget back to 2186.
		assertEquals("2186", pref("myCalory"));
		tap(info, R.id.imgbtn_br_yesno, "is_lactation", "1");
		// Turning breastfeeding back on starts extra food off again, so the budget is 2666, not
		// 2426.
		assertEquals(R.drawable.new_set_no, background(info, R.id.imgbtn_fs_noyes));
		assertEquals("2666", pref("myCalory"));

		tap(info, R.id.imgbtn_nannv, "sex", "1");
		assertEquals(View.GONE, info.findViewById(R.id.layout_br).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.layout_fs).getVisibility());
		// Sex 1 hides both rows and raises the budget by 320 over sex 2's 2186.
		assertEquals("每日可摄入：2506大卡", text(accountPage(), R.id.text_day_calory));
		tap(info, R.id.imgbtn_nannv, "sex", "2");
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_br).getVisibility());
		// Switching back to sex 2 leaves breastfeeding off, so the budget returns to 2186.
		assertEquals(R.drawable.new_set_no, background(info, R.id.imgbtn_br_yesno));
		assertEquals(View.GONE, info.findViewById(R.id.layout_fs).getVisibility());
		assertEquals("每日可摄入：2186大卡", text(accountPage(), R.id.text_day_calory));
	}

	/** Taps a switch and waits until the saved setting lands in the preferences. */
	private static void tap(Activity screen, int id, String key, String value) {
		screen.findViewById(id).performClick();
		// Polling the saved preference, not the drawable, ensures the save has finished before the
		// next assertion reads myCalory.
		waitFor(() -> value.equals(pref(key)));
	}

	@Test
	public void heightInitialWeightAndBirthdayAreSavedOnTheirScreens() throws Exception {
		myTab("demo@example.com", "123456");
		ActivityController<SetBaseieInfoActivity> info = open(main.get(), R.id.layout_07);
		waitFor(() -> text(info.get(), R.id.textv_height).length() > 0);

		Activity height = open(info.get(), R.id.layout_01).get();
		// The edit field shows the height without the decimal that the summary row adds.
		assertEquals("162", text(height, R.id.edit_text_height));
		type(height, R.id.edit_text_height, "170");
		height.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> height.isFinishing());
		// Resuming the info screen makes it reload; the text is polled because the reload answers
		// later.
		waitFor(() -> text(back(info), R.id.textv_height).equals("170.0厘米"));

		Activity weight = open(info.get(), R.id.layout_03).get();
		assertEquals("68.5", text(weight, R.id.edit_text_weight));
		type(weight, R.id.edit_text_weight, "66.5");
		weight.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> weight.isFinishing());
		waitFor(() -> text(back(info), R.id.textv_initweight).equals("66.5公斤"));
		// The initial weight is also written to Store.
		assertEquals("66.5", Store.user("1").getString("init_weight_num"));

		String born = yearsAgo(40);
		Activity birthday = open(info.get(), R.id.layout_04).get();
		birthday.findViewById(R.id.btn_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so the yyyyMMdd month is lowered by one.
		picker.updateDate(Integer.parseInt(born.substring(0, 4)), Integer.parseInt(born.substring(4, 6)) - 1,
				Integer.parseInt(born.substring(6)));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The birthday button shows the chosen date as yyyy.MM.dd.
		String shown = born.substring(0, 4) + "." + born.substring(4, 6) + "." + born.substring(6);
		assertEquals(shown, text(birthday, R.id.btn_birthday));
		birthday.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> birthday.isFinishing());
		waitFor(() -> text(back(info), R.id.textv_birthday).equals(shown));

		// 170 cm, aged 40: the budget follows height and age, not the initial weight; then the current weight.
		assertEquals("每日可摄入：2173大卡", text(accountPage(), R.id.text_day_calory));
		// Lowering the current weight from 64.2 to 60 kg lowers the budget by 52, to 2121.
		Store.user("1").put("cur_weight_num", "60");
		assertEquals("每日可摄入：2121大卡", text(accountPage(), R.id.text_day_calory));
	}

	@Test
	public void calorieUnitSwitchesTheScreensToCoins() throws Exception {
		myTab("demo@example.com", "123456");
		SetRldwActivity unit = (SetRldwActivity) open(main.get(), R.id.layout_09).get();
		// btn_01 starts selected: kilocalories.
		assertTrue(unit.findViewById(R.id.btn_01).isSelected());
		unit.findViewById(R.id.btn_02).performClick();
		unit.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> unit.isFinishing());
		// The choice is saved as "1" both in the preferences and in Store.
		assertEquals("1", pref("caloric_type"));
		assertEquals("1", Store.user("1").getString("caloric_type"));
		MyBasieInfoActivity page = accountPage();
		// The same 2186 budget shows as 24 coins, and breakfast's 547~656 as 6~7.
		assertEquals("每日可摄入：24轻币", text(page, R.id.text_day_calory));
		assertEquals("早餐建议：6~7", text(page, R.id.text_day_01));
		ListView recipe = (ListView) open(main.get(), R.id.layout_02).get().findViewById(R.id.listview_food);
		waitFor(() -> rows(recipe) > 0);
		assertTrue(row(recipe, 0, R.id.ItemheaderCalory).matches("\\d+轻币"));
		assertTrue(row(recipe, 1, R.id.textv_calory).matches("\\d+轻币"));
		ListView foods = (ListView) open(main.get(), R.id.layout_03).get().findViewById(R.id.listview_food);
		waitFor(() -> rows(foods) > 0);
		assertEquals("轻币/100克", row(foods, 0, R.id.tv_foodunit));
	}

	/** A profile the server sends without a calorie unit is saved empty and shows kilocalories. */
	@Test
	public void noCalorieUnitShowsKilocalories() throws Exception {
		Store.user("1").remove("caloric_type");
		myTab("demo@example.com", "123456");
		// The absent field is saved as an empty string, not left out, and the page falls back to
		// kilocalories.
		assertEquals("", pref("caloric_type"));
		assertEquals("每日可摄入：2186大卡", text(accountPage(), R.id.text_day_calory));
	}

	@Test
	public void aboutTheMembershipAndHelpOpenAndClose() throws Exception {
		myTab("demo@example.com", "123456");
		Activity about = open(main.get(), R.id.layout_06).get();
		assertEquals(AboutMemberActivity.class, about.getClass());
		about.findViewById(R.id.btn_top_left).performClick();
		// btn_top_left finishes each screen at once, with no server wait.
		assertTrue(about.isFinishing());
		Activity help = open(main.get(), R.id.layout_10).get();
		assertEquals(HelpActivity.class, help.getClass());
		help.findViewById(R.id.btn_top_left).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void logOutClearsTheProfileAndSessionsAndLogInAgainFromTheTab() throws Exception {
		MainActivity tab = myTab("demo@example.com", "123456");
		// mTencent is static, so it is set back to null below to keep this session out of later
		// tests.
		MainActivity.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", tab);
		MainActivity.mTencent.login(tab, "all", null);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("1000001");
		token.setToken("token1000001");
		// Expires 3600000 ms (one hour) from now, so the token counts as valid until logout clears
		// it.
		token.setExpiresTime(System.currentTimeMillis() + 3600000);
		AccessTokenKeeper.writeAccessToken(tab, token);

		tab.findViewById(R.id.button_exit).performClick();
		// Logout needs no server answer, so idle() is enough before checking.
		idle();
		assertFalse(QingbiCommon.isLogin(tab));
		assertEquals(null, pref("user_id"));
		assertFalse(MainActivity.mTencent.isSessionValid());
		assertFalse(AccessTokenKeeper.readAccessToken(tab).isSessionValid());
		// Logout also starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, tab.findViewById(R.id.lly_01).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.button_login).getVisibility());
		MainActivity.mTencent = null;

		// The tab's own login button opens the login screen, here for the account whose user_id is
		// "2".
		LoginActivity login = (LoginActivity) open(tab, R.id.button_login).get();
		type(login, R.id.edittext_username, "lin@example.com");
		type(login, R.id.edittext_password, "654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> login.isFinishing());
		// Resuming the tab makes it show the new login's rows again.
		back(main);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lly_01).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.button_exit).getVisibility());
		assertEquals("2", pref("user_id"));
	}
}
