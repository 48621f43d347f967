/*
 * Drives the login screen through the Screens helpers. A registered phone and password log in, set
 * the app's user and close the screen. An empty account, a wrong password, an unregistered phone
 * and the Weixin button are each refused. Refusals are read from the latest toast or from a
 * popup's text view, and the login state is checked through AppHandler.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in with a phone number and password, and the login screen's refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void phoneAndPasswordLogInAndCloseTheScreen() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		Screens.type(login, R.id.new_login_edt_password, "secret1");
		Screens.click(login, R.id.new_login_btn_login);

		assertTrue(AppHandler.getInstance().isLogin());
		// The nick must be the one given to freshUser, so the logged-in info comes from the stored
		// user.
		assertEquals("小明", AppHandler.getInstance().getUserInfo().getNick());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyAccountWrongPasswordUnknownPhoneAndNoWeixinAreRefused() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

		// Pressing login before anything is typed gives the account toast.
		Screens.click(login, R.id.new_login_btn_login);
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());

		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		Screens.type(login, R.id.new_login_edt_password, "secret2");
		Screens.click(login, R.id.new_login_btn_login);
		// A wrong password shows a popup rather than a toast, and leaves the app logged out.
		assertEquals("密码错误，请重新输入", Screens.popupText(R.id.edit_note_dialog_text));
		assertFalse(AppHandler.getInstance().isLogin());
		// Only the account is retyped, so the password field still holds the wrong password, yet
		// the unregistered phone is what gets reported.
		Screens.type(login, R.id.new_login_edt_account, "15899990000");
		Screens.click(login, R.id.new_login_btn_login);
		assertEquals("该账号还没有注册", Screens.popupText(R.id.edit_note_dialog_text));

		// With no Weixin app available, the button shows a toast and the screen stays open.
		Screens.click(login, R.id.new_login_iv_weixin_login);
		assertEquals("没有安装微信，或微信版本过低", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
