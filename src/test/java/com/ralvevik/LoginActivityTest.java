/*
 * Robolectric tests of the login activity, built on AppTest's helpers and the app's stored login
 * state. One checks that a correct email login marks the app logged in with user ID 1. The other
 * walks through the empty-field alerts and a wrong password, then checks the hidden controls and
 * the forgotten-password link.
 */
package com.ralvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.EditText;

import com.renralin.AppTest;
import com.renralin.FindPasswordActivity;
import com.renralin.common.QingbiCommon;

public class LoginActivityTest extends AppTest {

	@Test
	public void loginActivityLogsInByEmail() {
		login("demo@example.com", "123456");
		assertTrue(QingbiCommon.isLogin(org.robolectric.RuntimeEnvironment.getApplication()));
		assertEquals("1", QingbiCommon.getMyUserID(org.robolectric.RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreAlertedTheScreenStaysAndItsForgottenPasswordOpens() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) screen.findViewById(R.id.edittext_username);
		EditText password = (EditText) screen.findViewById(R.id.edittext_password);
		screen.findViewById(R.id.button_login).performClick();
		// Empty-field alerts are checked straight after the click, while the wrong-password alert
		// is awaited, because it depends on the reply.
		assertEquals("用户名不能为空", alert());
		user.setText("demo@example.com");
		screen.findViewById(R.id.button_login).performClick();
		assertEquals("密码不能为空", alert());
		password.setText("000000");
		screen.findViewById(R.id.button_login).performClick();
		waitFor(() -> "邮箱或密码错误".equals(alert()));
		// A failed login keeps the screen open and the app logged out.
		assertFalse(screen.isFinishing());
		assertFalse(QingbiCommon.isLogin(screen));

		// The registration and third-party sign-in controls must all be hidden on this screen.
		for (int id : new int[] { R.id.button_reguser, R.id.textview_other_login, R.id.button_qq, R.id.login_button_default }) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		screen.findViewById(R.id.button_forgetpwd).performClick();
		// Checks only which activity the click asked to start; Robolectric records the intent but
		// does not launch it.
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
