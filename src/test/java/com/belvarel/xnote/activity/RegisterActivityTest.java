/*
 * Tests registration. A new phone number requests an SMS code, and the code read back from the
 * backend completes the form. The activity must then finish with RESULT_OK, leaving the app logged
 * in as the new user with the typed password stored. A number that is already registered gets a
 * dialog offering password recovery instead of a code.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Registering with an SMS code, and a phone number that is registered already. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void theSmsCodeRegistersAndLogsIn() throws Exception {
		// The existing user has another number, so the number typed below is a new one.
		Screens.freshUser("13800000001", "secret1", "小明");
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);

		Screens.type(register, R.id.new_regist_edt_account, "13900000002");
		Screens.click(register, R.id.new_regist_tv_verify);
		assertEquals("验证码已发送，请留意短信", ShadowToast.getTextOfLatestToast());
		// Backend.smsCode returns the code the backend issued for that number.
		Screens.type(register, R.id.new_regist_edt_verify, Backend.smsCode("13900000002"));
		Screens.type(register, R.id.new_regist_edt_password, "secret2");
		Screens.click(register, R.id.new_regist_btn_regist);

		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// The result extra returnType must be 0; -1 would mean it was missing.
		assertEquals(0, shadowOf(register).getResultIntent().getIntExtra("returnType", -1));
		assertTrue(AppHandler.getInstance().isLogin());
		assertEquals("13900000002", AppHandler.getInstance().getUserInfo().getPhone());
		// The stored password is looked up by the logged-in user's URL id, which shows the account
		// was created with the typed password.
		assertEquals("secret2", Backend.store().users.get(AppHandler.getInstance().getUserInfo().getUrlId()).password);
	}

	@Test
	public void aRegisteredPhoneGetsTheFindOrLoginDialog() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);

		Screens.type(register, R.id.new_regist_edt_account, "13800000001");
		// For a registered number the code request shows a dialog in the latest popup instead of
		// sending a code.
		Screens.click(register, R.id.new_regist_tv_verify);

		assertEquals("该手机号已经注册，可以直接登录或找回密码", Screens.popupText(R.id.edit_note_dialog_text));
		assertEquals("找回密码", Screens.popupText(R.id.edit_note_dialog_btn_sure));
	}
}
