/*
 * Tests of NewLoginActivity against one registered account. A right phone and password log in
 * through AppHandler, start NotesActivity and finish the screen. Three refusals are checked on one
 * screen in turn, each read from the latest toast: an empty account, a wrong password and a Weixin
 * login.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The other login screen: the same login, its own refusals. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

	@Test
	public void phoneAndPasswordLogInAndOpenTheNotes() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		NewLoginActivity login = Robolectric.setupActivity(NewLoginActivity.class);

		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		Screens.type(login, R.id.new_login_edt_password, "secret1");
		Screens.click(login, R.id.new_login_btn_login);

		assertTrue(AppHandler.getInstance().isLogin());
		// The next activity the screen started must be the notes list.
		assertEquals(NotesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyAccountWrongPasswordAndNoWeixinAreRefused() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		NewLoginActivity login = Robolectric.setupActivity(NewLoginActivity.class);

		// Both fields are still empty, so the account check is the first to refuse.
		Screens.click(login, R.id.new_login_btn_login);
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());

		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		// Wrong on purpose: the account was made with secret1.
		Screens.type(login, R.id.new_login_edt_password, "secret2");
		Screens.click(login, R.id.new_login_btn_login);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves AppHandler logged out.
		assertFalse(AppHandler.getInstance().isLogin());

		// Robolectric's package manager has no WeChat installed, so this button only raises a
		// toast.
		Screens.click(login, R.id.new_login_weixin_login);
		assertEquals("没有安装微信，或微信版本过低", ShadowToast.getTextOfLatestToast());
		// None of the three refusals closes the screen.
		assertFalse(login.isFinishing());
	}
}
