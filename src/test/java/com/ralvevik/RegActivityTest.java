/*
 * Tests registration end to end as well as its input checks. The full flow runs from RegActivity
 * to RegSetBaseInfoActivity to SetRldwActivity, with each finished screen's result handed back
 * through back(). It ends by checking the stored preferences, the selected tab and the user saved
 * in the stub server's Store. Other tests cover field validation, an email already taken, and the
 * base-info screen's toggles and weight dialog.
 */
package com.ralvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;
import com.renralin.myself.SetRldwActivity;

import stubserver.Store;

public class RegActivityTest extends AppTest {

	@Test
	public void registerFromTheRecordTabEndsLoggedInOnTheRecordTab() throws Exception {
		MainActivity main = openTab(R.id.tab_rb_3).get();
		main.findViewById(R.id.button_reguser).performClick();
		RegActivity reg = next(main);
		fill(reg, "new@example.com", "小新", "abcdef");
		shot(reg, "reg");
		reg.findViewById(R.id.button_next).performClick();
		// RegActivity finishes once the server accepts the account; its result then reaches
		// MainActivity, which starts the base-info screen.
		waitFor(() -> reg.isFinishing());
		back(main, reg);

		RegSetBaseInfoActivity base = next(main);
		base.findViewById(R.id.layout_03).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The weight dialog's only view is the EditText that receives the key events.
		EditText weight = (EditText) shadowOf(dialog).getView();
		// Typed on the keyboard: the weight field takes a decimal number and refuses the letter.
		for (int key : new int[] { KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5,
				KeyEvent.KEYCODE_A }) {
			weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Shown with the unit appended after the number.
		assertEquals("62.5公斤", ((TextView) base.findViewById(R.id.textv_initweight)).getText().toString());
		shot(base, "reg-base-info");
		base.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> shadowOf(base).peekNextStartedActivity() != null);

		SetRldwActivity rldw = next(base);
		rldw.findViewById(R.id.btn_02).performClick();
		shot(rldw, "reg-set-rldw");
		rldw.findViewById(R.id.btn_top_right).performClick();
		waitFor(() -> rldw.isFinishing());
		back(base, rldw);
		// Finishing SetRldwActivity also finishes the base-info screen once its result is
		// delivered.
		assertTrue(base.isFinishing());
		back(main, base);
		idle();

		SharedPreferences info = main.getSharedPreferences("user_info", 0);
		assertTrue(QingbiCommon.isLogin(main));
		assertEquals("new@example.com", info.getString("email", ""));
		assertEquals("62.5", info.getString("weight_init", ""));
		// Follows from the btn_02 choice on the unit screen.
		assertEquals("1", info.getString("caloric_type", ""));
		// Registering from the tab_rb_3 tab ends on tab 2.
		assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		JSONObject user = Store.find("users", "email", "new@example.com");
		// The stub server keeps the password exactly as sent.
		assertEquals("abcdef", user.getString("password"));
		assertEquals("小新", user.getString("nickname"));
		shot(main, "reg-done");
	}

	@Test
	public void badInputIsAlertedAndNothingIsSent() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Each row holds the email, nickname, password and expected alert. A 17-character nickname
		// fails, and passwords must be 6 to 16 characters, so lengths 5 and 17 both fail.
		String[][] cases = { { "", "小新", "abcdef", "邮箱不能为空" }, { "new@example", "小新", "abcdef", "请输入正确的邮箱格式" },
				{ "new@example.com", "", "abcdef", "昵称不能为空" }, { "new@example.com", "小新", "", "密码不能为空" },
				{ "new@example.com", "一二三四五六七八九十一二三四五六七", "abcdef", "昵称不能大于16位" },
				{ "new@example.com", "小新", "abcde", "密码不能小于6位大于16位" },
				{ "new@example.com", "小新", "abcdefghijklmnopq", "密码不能小于6位大于16位" } };
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2]);
			reg.findViewById(R.id.button_next).performClick();
			assertEquals(c[3], alert());
		}
		assertFalse(reg.isFinishing());
		// Every case fails before sending, so no account is created.
		assertEquals(null, Store.find("users", "email", "new@example.com"));
	}

	@Test
	public void aTakenEmailShowsTheServersMessage() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		fill(reg, "demo@example.com", "小新", "abcdef");
		reg.findViewById(R.id.button_next).performClick();
		// The alert text comes from the server's reply, so it is awaited.
		waitFor(() -> "该邮箱已注册".equals(alert()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void feedingRowsFollowTheSexAndAWeightThatIsNoNumberIsAlerted() {
		RegSetBaseInfoActivity base = Robolectric.buildActivity(RegSetBaseInfoActivity.class).setup().get();
		base.findViewById(R.id.imgbtn_br_yesno).performClick();
		base.findViewById(R.id.imgbtn_fs_noyes).performClick();
		// Two taps switch the sex to male and back to female.
		base.findViewById(R.id.imgbtn_nannv).performClick();
		base.findViewById(R.id.imgbtn_nannv).performClick();
		// Male cleared both flags: back as female they show "no", as they are sent.
		assertEquals(R.drawable.new_set_no, background(base, R.id.imgbtn_br_yesno));
		base.findViewById(R.id.imgbtn_br_yesno).performClick();
		assertEquals(R.drawable.new_set_no, background(base, R.id.imgbtn_fs_noyes));

		base.findViewById(R.id.layout_03).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(".");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("请输入正确的数字", alert());
		assertEquals("45.0公斤", ((TextView) base.findViewById(R.id.textv_initweight)).getText().toString());
	}

	private static void fill(Activity reg, String email, String nickname, String password) {
		((EditText) reg.findViewById(R.id.edittext_username)).setText(email);
		((EditText) reg.findViewById(R.id.edittext_nickname)).setText(nickname);
		((EditText) reg.findViewById(R.id.edittext_pwd)).setText(password);
	}

	/** Hands the finished screen's result to the screen that started it, as the system does. */
	static void back(Activity parent, Activity child) {
		// child.getIntent() tells the parent which earlier start this result answers, and idle
		// lets its result handling run.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}
}
