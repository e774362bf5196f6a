package com.ralvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;

public class LoginActivityTest extends AppTest {

	@Test
	public void loginActivityLogsInByEmail() {
		login("demo@example.com", "123456");
		assertTrue(QingbiCommon.isLogin(org.robolectric.RuntimeEnvironment.getApplication()));
		assertEquals("1", QingbiCommon.getMyUserID(org.robolectric.RuntimeEnvironment.getApplication()));
	}
}
