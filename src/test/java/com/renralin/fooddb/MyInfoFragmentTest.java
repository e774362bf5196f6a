/*
 * Checks the my-info screen and SetHeightActivity, where body data is entered: what is required to
 * save, what is sent to the stub server, and the daily calories, BMI band, healthy weight and meal
 * ranges the summary derives. The helpers enter height and weight through the wheel popups, pick a
 * birthday through the date dialog, and save. After saving, the shell is paused and resumed so my
 * info shows the new data. Other tests reuse myInfo, wheel, birthday, thirty and save to store
 * body data before their own checks.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.Main2Activity;
import com.renralin.SelUserActivityTest;
import com.renralin.common.QingbiCommon;
import com.renralin.wheelview.WheelView;

import stubserver.Account;
import stubserver.Store;

public class MyInfoFragmentTest extends AppTest {

	/** My info from the side menu of a tourist's shell on a first run. */
	static ActivityController<Main2Activity> myInfo() {
		// A tourist on a first run has no body data yet.
		ActivityController<Main2Activity> shell = SelUserActivityTest.tourist(SelUserActivityTest.firstRun().get());
		LeftBottomFragmentTest.menu(shell.get(), R.id.layout_wode);
		return shell;
	}

	/** Picks a value on the height (from 100) or weight (from 40) wheel. */
	static void wheel(SetHeightActivity set, int textId, int value) {
		set.findViewById(textId).performClick();
		// The wheel popup is read from the application's shadow, as the latest popup shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.num_1)).setCurrentItem(value - (textId == R.id.textHeight ? 100 : 40));
		// The wheel's index is the value minus its start, so 165 cm is index 65 and 60 kg is index
		// 20. The OK button commits the pick.
		popup.getContentView().findViewById(R.id.button_ok).performClick();
	}

	static void birthday(SetHeightActivity set, Calendar day) {
		set.findViewById(R.id.btn_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, and updateDate takes them the same way.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A birthday that SetHeightActivity counts as 30 years ago. */
	static Calendar thirty() {
		Calendar day = Calendar.getInstance();
		// Two extra months keep the 30th birthday safely in the past whatever today's date is.
		day.add(Calendar.YEAR, -30);
		day.add(Calendar.MONTH, -2);
		return day;
	}

	/** Saves and comes back to the shell, which resumes. */
	static void save(ActivityController<Main2Activity> shell, SetHeightActivity set) {
		// Saving finishes SetHeightActivity once the data is accepted.
		set.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> set.isFinishing());
		// Pause and resume make my info reload, which refreshes the summary.
		shell.pause().resume();
		idle();
	}

	/** Opens SetHeightActivity again from my info's top-right button. */
	static SetHeightActivity edit(ActivityController<Main2Activity> shell) {
		shell.get().findViewById(R.id.imgbtn_top_right).performClick();
		return next(shell.get());
	}

	private static String alertAfterSave(SetHeightActivity set) {
		// On a validation failure, saving shows an alert instead of finishing, and its message is
		// returned.
		set.findViewById(R.id.btn_top_right).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(ActivityController<Main2Activity> shell, int id) {
		return ((TextView) shell.get().findViewById(id)).getText().toString();
	}

	@Test
	public void noBodyDataAsksForItThenTheSummaryShowsIt() throws Exception {
		ActivityController<Main2Activity> shell = myInfo();
		View noInfo = shell.get().findViewById(R.id.layout_noinfo);
		assertEquals(View.VISIBLE, noInfo.getVisibility());
		shot(shell.get(), "main2-myinfo-empty");
		noInfo.performClick();
		SetHeightActivity set = next(shell.get());
		// The fields are checked in order: height, then weight, then birthday.
		assertEquals("身高不能为空", alertAfterSave(set));
		wheel(set, R.id.textHeight, 165);
		assertEquals("体重不能为空", alertAfterSave(set));
		wheel(set, R.id.textweight, 60);
		assertEquals("生日不能为空", alertAfterSave(set));
		Calendar born = thirty();
		birthday(set, born);
		shot(set, "setheight");
		// This is the first save, so the device record below is created by it.
		save(shell, set);

		JSONObject device = Store.list("devices").getJSONObject(0);
		assertEquals("165", device.getString("height"));
		assertEquals("60", device.getString("weight"));
		// sex is "2" when the sex button was never pressed.
		assertEquals("2", device.getString("sex"));
		// The birthday is sent as yyyyMMdd.
		assertEquals(String.format("%tY%<tm%<td", born), device.getString("birthday"));
		assertEquals(View.GONE, noInfo.getVisibility());
		shot(shell.get(), "main2-myinfo");
		assertEquals("每日可摄入：2156大卡", text(shell, R.id.text_day_calory));
		// 60 / 1.65² = 22.04, shown as 22.0 and banded 正常.
		assertEquals("BMI：22.0(正常)", text(shell, R.id.text_day_bmi));
		// The range matches 18.5 × 1.65² = 50.37 and 23.9 × 1.65² = 65.07, each rounded to one
		// decimal.
		assertEquals("我的健康体重：50.4 ~ 65.1kg", text(shell, R.id.text_day_health_weight));
		// The meal ranges are shares of 2156: breakfast 25–30% gives 539 and 646.8, shown as 647.
		// Lunch and dinner take 30–40%.
		assertEquals("早餐建议：539 ~ 647大卡", text(shell, R.id.text_day_01));
		assertEquals("午餐建议：647 ~ 862大卡", text(shell, R.id.text_day_02));
		assertEquals("晚餐建议：647 ~ 862大卡", text(shell, R.id.text_day_03));
		// The snack is 5–10% of 2156: 107.8 and 215.6, shown as 108 and 216.
		assertEquals("加餐建议：108 ~ 216大卡", text(shell, R.id.text_day_04));
	}

	@Test
	public void bmiBandsRoundFirstAndTheHealthyRangeFollowsTheHeight() {
		ActivityController<Main2Activity> shell = myInfo();
		shell.get().findViewById(R.id.layout_noinfo).performClick();
		SetHeightActivity set = next(shell.get());
		wheel(set, R.id.textHeight, 172);
		wheel(set, R.id.textweight, 53);
		birthday(set, thirty());
		save(shell, set);
		// 53 / 1.72² = 17.9, which falls in 偏瘦.
		assertEquals("BMI：17.9(偏瘦)", text(shell, R.id.text_day_bmi));
		// 18.5 × 1.72² = 54.7 and 23.9 × 1.72² = 70.7.
		assertEquals("我的健康体重：54.7 ~ 70.7kg", text(shell, R.id.text_day_health_weight));
		// 71 kg at 172 cm is 23.9995, shown as 24.0 and banded by the shown number.
		String[] bands = { "71", "BMI：24.0(超重)", "83", "BMI：28.1(肥胖)" };
		// bands holds pairs: the weight to pick, then the BMI text expected.
		for (int i = 0; i < bands.length; i += 2) {
			set = edit(shell);
			wheel(set, R.id.textweight, Integer.parseInt(bands[i]));
			save(shell, set);
			assertEquals(bands[i + 1], text(shell, R.id.text_day_bmi));
		}
	}

	@Test
	public void dailyCaloriesBySexLactationAssistFoodAndTheFloors() {
		ActivityController<Main2Activity> shell = myInfo();
		shell.get().findViewById(R.id.layout_noinfo).performClick();
		SetHeightActivity set = next(shell.get());
		set.findViewById(R.id.imgbtn_nannv).performClick();
		wheel(set, R.id.textHeight, 175);
		wheel(set, R.id.textweight, 70);
		birthday(set, thirty());
		save(shell, set);
		// One press of imgbtn_nannv changes the sex; at 175 cm, 70 kg and 30 years the daily
		// figure is 2672.
		assertEquals("每日可摄入：2672大卡", text(shell, R.id.text_day_calory));

		set = edit(shell);
		set.findViewById(R.id.imgbtn_nannv).performClick();
		// The sex goes back to the default, and imgbtn_br is turned on. The same 165 cm, 60 kg and
		// age that gave 2156 now give 2636, 480 more.
		set.findViewById(R.id.imgbtn_br).performClick();
		wheel(set, R.id.textHeight, 165);
		wheel(set, R.id.textweight, 60);
		save(shell, set);
		assertEquals("每日可摄入：2636大卡", text(shell, R.id.text_day_calory));

		set = edit(shell);
		// layoutfs is shown while imgbtn_br is on.
		assertEquals(View.VISIBLE, set.findViewById(R.id.layoutfs).getVisibility());
		set.findViewById(R.id.imgbtn_fs).performClick();
		save(shell, set);
		// With imgbtn_fs pressed, the figure drops by 240, from 2636 to 2396.
		assertEquals("每日可摄入：2396大卡", text(shell, R.id.text_day_calory));

		set = edit(shell);
		set.findViewById(R.id.imgbtn_br).performClick();
		wheel(set, R.id.textHeight, 100);
		wheel(set, R.id.textweight, 40);
		Calendar old = Calendar.getInstance();
		// Born in 1930, at 100 cm and 40 kg, with the default sex and imgbtn_br off.
		old.set(1930, Calendar.JANUARY, 1);
		birthday(set, old);
		save(shell, set);
		assertEquals("每日可摄入：990大卡", text(shell, R.id.text_day_calory));

		set = edit(shell);
		set.findViewById(R.id.imgbtn_nannv).performClick();
		save(shell, set);
		// Changing only the sex moves the low result from 990 to 1200.
		assertEquals("每日可摄入：1200大卡", text(shell, R.id.text_day_calory));
	}

	@Test
	public void aMemberThenTouristAndATouristThenMemberReadTheSameProfile() throws Exception {
		login("demo@example.com", "123456");
		ActivityController<Main2Activity> shell = myInfo();
		// A member's my info shows the day_calory from the account's stored profile.
		String kcal = Account.profile(Store.user("1")).getString("day_calory");
		assertEquals("每日可摄入：" + kcal + "大卡", text(shell, R.id.text_day_calory));

		SetHeightActivity set = edit(shell);
		wheel(set, R.id.textHeight, 170);
		wheel(set, R.id.textweight, 65);
		birthday(set, thirty());
		save(shell, set);
		// 65 / 1.70² = 22.49, shown as 22.5.
		assertEquals("BMI：22.5(正常)", text(shell, R.id.text_day_bmi));
		// The shared getters read back the saved height and sex, and the BMI for a given weight as
		// the same text.
		assertEquals(170, QingbiCommon.getHeight(shell.get()));
		assertEquals(2, QingbiCommon.getSex(shell.get()));
		assertEquals("22.5", QingbiCommon.getBMI(shell.get(), 65));
	}
}
