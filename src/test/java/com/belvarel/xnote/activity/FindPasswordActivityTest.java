/*
 * Robolectric tests of password recovery, driven through the Screens helpers. A phone number is
 * typed and a code requested; the code is read back from Backend.smsCode and typed in; then
 * ChangePasswordActivity is started from the recovery screen's result request. The first test
 * follows through to a fresh login with the new password. The second checks which number the code
 * step passes on.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Store;

/** A forgotten password: the SMS code, its check, the new password (ChangePasswordActivity), a login with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	@Test
	public void theCodeLetsANewPasswordBeSetThatLogsIn() throws Exception {
		Store.User user = Screens.freshUser("13800000001", "secret1", "小明");
		FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);

		Screens.type(find, R.id.find_password_edt_account, "13800000001");
		Screens.click(find, R.id.find_password_tv_verify);
		// The code only exists once the verify click has asked for it for this number, so that
		// click must come first.
		Screens.type(find, R.id.find_password_edt_verify, Backend.smsCode("13800000001"));
		Screens.click(find, R.id.find_password_btn_find);
		Intent asked = shadowOf(find).peekNextStartedActivityForResult().intent;
		assertEquals("13800000001", asked.getStringExtra("phoneNumber"));
		ChangePasswordActivity change = Screens.start(ChangePasswordActivity.class, asked);
		Screens.type(change, R.id.change_password_edt_password, "secret9");
		Screens.click(change, R.id.change_password_btn_change);

		// Setting the password finishes the change screen, writes the new password to the store's
		// user and logs that number in.
		assertTrue(change.isFinishing());
		assertEquals("secret9", user.password);
		assertEquals("13800000001", AppHandler.getInstance().getLoginConfig()[0]);
		// When the change screen's result is handed back, the recovery screen finishes too.
		Screens.returnResult(find, change);
		assertTrue(find.isFinishing());

		// Logging out first means the isLogin check that follows can only pass through the new
		// password.
		AppHandler.getInstance().logout(RuntimeEnvironment.getApplication());
		assertFalse(AppHandler.getInstance().isLogin());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		Screens.type(login, R.id.new_login_edt_password, "secret9");
		Screens.click(login, R.id.new_login_btn_login);
		assertTrue(AppHandler.getInstance().isLogin());
	}

	@Test
	public void theVerifiedNumberGoesOnWhenTheAccountFieldIsEditedAfterTheCode() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		Backend.store().addUser("13800000002", "secret2", "小红");
		FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);

		Screens.type(find, R.id.find_password_edt_account, "13800000001");
		Screens.click(find, R.id.find_password_tv_verify);
		// The account field now holds another user's number, but the code was sent to the first.
		// The intent still carries the first number, so the screen passes on the number the code
		// was sent to, not what the field shows.
		Screens.type(find, R.id.find_password_edt_account, "13800000002");
		Screens.type(find, R.id.find_password_edt_verify, Backend.smsCode("13800000001"));
		Screens.click(find, R.id.find_password_btn_find);

		Intent asked = shadowOf(find).peekNextStartedActivityForResult().intent;
		assertEquals("13800000001", asked.getStringExtra("phoneNumber"));
	}
}
