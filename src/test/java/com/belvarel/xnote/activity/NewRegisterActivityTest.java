/*
 * Tests of NewRegisterActivity: a new phone gets its SMS code from Backend and registers with a
 * nickname, which logs the user in; a phone already in the store is refused at the code request.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The other registration screen, with a nickname. */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {

	@Test
	public void theSmsCodeRegistersWithTheNickname() throws Exception {
		// An existing account, so the second test has a registered phone to try.
		Screens.freshUser("13800000001", "secret1", "小明");
		NewRegisterActivity register = Robolectric.setupActivity(NewRegisterActivity.class);

		Screens.type(register, R.id.new_regist_edt_nick, "小红\uD842\uDFB7\uD83D\uDE00"); // a rare character (U+20BB7) and an emoji
		Screens.type(register, R.id.new_regist_edt_number, "13900000002");
		// The code must be requested before Backend.smsCode can return one for this number.
		Screens.click(register, R.id.new_regist_btn_verify);
		Screens.type(register, R.id.new_regist_edt_verify, Backend.smsCode("13900000002"));
		Screens.type(register, R.id.new_regist_edt_password, "secret2");
		Screens.type(register, R.id.new_regist_edt_confirm, "secret2");
		Screens.click(register, R.id.new_regist_btn_regist);

		assertTrue(register.isFinishing());
		assertTrue(AppHandler.getInstance().isLogin());
		// The stored nickname keeps the supplementary-plane character but not the emoji.
		assertEquals("小红\uD842\uDFB7", AppHandler.getInstance().getUserInfo().getNick());
	}

	@Test
	public void aRegisteredPhoneIsRefused() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		NewRegisterActivity register = Robolectric.setupActivity(NewRegisterActivity.class);

		Screens.type(register, R.id.new_regist_edt_number, "13800000001");
		// The refusal comes at the code request, before any code or password is typed.
		Screens.click(register, R.id.new_regist_btn_verify);

		assertEquals("该手机号已经注册", ShadowToast.getTextOfLatestToast());
	}
}
