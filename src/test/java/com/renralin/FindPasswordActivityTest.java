/*
 * Drives the password-recovery screen through its submit button, using the find helper in all
 * three tests: it fills the phone and email fields and clicks submit. One test follows the whole
 * path from the record tab to the result screen and back. It checks that finishing the result
 * screen also finishes the recovery screen. Another test checks each rejection alert and that none
 * of them starts a screen. The last test checks the keyboard type of the email field.
 */
package com.renralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvevik.MainActivity;
import com.ralvevik.R;

public class FindPasswordActivityTest extends AppTest {

	@Test
	public void forgottenPasswordFromTheRecordTabEndsOnTheResultScreen() {
		MainActivity main = openTab(R.id.tab_rb_3).get();
		main.findViewById(R.id.button_forgetpwd).performClick();
		FindPasswordActivity find = next(main);
		find(find, "13800000001", "demo@example.com");
		// The reply arrives in the background, so the test polls until a started activity is
		// queued instead of asserting at once.
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		FindResActivity res = next(find);
		shot(res, "find-res");
		res.findViewById(R.id.button_finish).performClick();
		assertTrue(res.isFinishing());
		// Robolectric does not pass the result screen's result code back on its own, so it is fed
		// back by hand; the recovery screen must finish on receiving it.
		shadowOf(find).receiveResult(res.getIntent(), shadowOf(res).getResultCode(), null);
		assertTrue(find.isFinishing());
	}

	@Test
	public void emptyFieldsAndAnUnknownOrMismatchedAccountAreAlerted() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// The empty-field alerts are asserted immediately because they come before any server
		// reply; the unknown-email and mismatched-phone alerts below are waited for.
		find(find, "", "demo@example.com");
		assertEquals("手机号不能为空", alert());
		find(find, "13800000001", "");
		assertEquals("邮箱不能为空", alert());
		find(find, "13800000001", "nobody@example.com");
		waitFor(() -> "该邮箱未注册".equals(alert()));
		find(find, "13800000002", "demo@example.com");
		waitFor(() -> "手机号与注册信息不符".equals(alert()));
		assertFalse(find.isFinishing());
		assertEquals(null, shadowOf(find).peekNextStartedActivity());
	}

	@Test
	public void theEmailFieldAsksForAnEmailKeyboard() {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		EditorInfo keyboard = new EditorInfo();
		find.findViewById(R.id.edit_text_email).onCreateInputConnection(keyboard);
		// Only the class and variation bits are compared; the mask drops any other flags the field
		// sets.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
	}

	private static void find(FindPasswordActivity find, String phone, String email) {
		((EditText) find.findViewById(R.id.edit_text_phone)).setText(phone);
		((EditText) find.findViewById(R.id.edit_text_email)).setText(email);
		find.findViewById(R.id.button_findpwd).performClick();
	}
}
