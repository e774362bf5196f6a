/*
 * Tests the login form that MainActivity shows on a tab while no one is logged in. The tests cover
 * an email login, the validation alerts, and sign-in through the two third-party buttons. They
 * check which tab ends up selected, the user_info preferences and, for a new account, the user
 * held in the stub server's Store.
 */
package com.ralvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TabHost;

import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;

import stubserver.Store;

public class LoginFragmentTest extends AppTest {

	/** MainActivity with the weight tab clicked while logged out: LoginFragment shows. */
	private static MainActivity weightTab() {
		// Clicking tab_rb_4 while logged out selects tab index 5, where the form shows, as the
		// first test asserts.
		return openTab(R.id.tab_rb_4).get();
	}

	/**
	 * Fills and submits the form inside MainActivity itself rather than in a separate activity.
	 */
	private static void login(MainActivity main, String email, String password) {
		EditText user = (EditText) main.findViewById(R.id.edittext_username);
		// The tap into the field focuses it (Robolectric keeps an activity's focus itself).
		shadowOf(main).setCurrentFocus(user);
		user.setText(email);
		((EditText) main.findViewById(R.id.edittext_password)).setText(password);
		main.findViewById(R.id.button_login).performClick();
	}

	private static int tab(MainActivity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	@Test
	public void emailLoginOnTheWeightTabGoesToTheWeightTab() {
		MainActivity main = weightTab();
		assertEquals(5, tab(main));
		shot(main, "login-fragment");
		login(main, "demo@example.com", "123456");
		waitFor(() -> QingbiCommon.isLogin(main));
		idle();
		// A successful login from the weight tab switches to tab 3.
		assertEquals(3, tab(main));
		SharedPreferences info = main.getSharedPreferences("user_info", 0);
		// user_info stores the logged-in user's ID and profile fields as strings.
		assertEquals("1", info.getString("user_id", ""));
		assertEquals("周晓梅", info.getString("realname", ""));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreAlerted() {
		MainActivity main = weightTab();
		login(main, "", "123456");
		assertEquals("用户名不能为空", alert());
		login(main, "demo@example.com", "");
		assertEquals("密码不能为空", alert());
		login(main, "demo@example.com", "654321");
		waitFor(() -> "邮箱或密码错误".equals(alert()));
		assertFalse(QingbiCommon.isLogin(main));
		// A failed login leaves the form showing on tab 5.
		assertEquals(5, tab(main));
	}

	@Test
	public void qqSignInOfANewAccountAsksForTheBaseInfo() throws Exception {
		MainActivity main = weightTab();
		main.findViewById(R.id.button_qq).performClick();
		// The sign-in completes asynchronously, so the test waits for the next activity to be
		// requested.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(RegSetBaseInfoActivity.class, next(main).getClass());
		// A new account's ID is already stored while base info is still asked for, yet isLogin
		// stays false.
		String id = main.getSharedPreferences("user_info", 0).getString("user_id", "");
		assertEquals("QQ用户0001", Store.user(id).getString("nickname"));
		assertFalse(QingbiCommon.isLogin(main));
	}

	@Test
	public void weiboSignInOfABoundAccountGoesStraightIn() {
		MainActivity main = openTab(R.id.tab_rb_3).get();
		main.findViewById(R.id.login_button_default).performClick();
		waitFor(() -> QingbiCommon.isLogin(main));
		idle();
		// Started from tab_rb_3, a bound account lands on tab 2 with no extra screen, and its
		// current weight is stored.
		assertEquals(2, tab(main));
		SharedPreferences info = main.getSharedPreferences("user_info", 0);
		assertEquals("2", info.getString("user_id", ""));
		assertEquals("80.5", info.getString("weight_cur", ""));
		assertTrue(shadowOf(main).peekNextStartedActivity() == null);
	}
}
