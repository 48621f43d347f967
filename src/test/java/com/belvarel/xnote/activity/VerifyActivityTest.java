/*
 * Logs in through the WeChat path with an auth code, marks the app as wanting a login, and expects
 * the login screen to ask for phone verification for a result. The verify screen is driven with a
 * phone number and the SMS code the backend issued for it. Its OK result and the saved mobile are
 * checked, then that result is fed back to login, which must finish.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

/** Verifying a phone number for a WeChat user, as the login screen asks for it after a WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

	@Test
	public void aWeixinUserVerifiesAPhoneAndTheLoginEnds() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		// what WXEntryActivity does with WeChat's auth code
		assertTrue(LoginHandler.getInstance().loginByWeixin("code2").isDone());
		// Set before LoginActivity is created, whose start must then ask for verification.
		AppHandler.getInstance().setToLogin(true);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(VerifyActivity.class.getName(), asked.intent.getComponent().getClassName());

		VerifyActivity verify = Screens.start(VerifyActivity.class, asked.intent);
		Screens.type(verify, R.id.verify_edt_account, "13900000002");
		// The tap asks the backend for a code, which the next line reads back for that phone.
		Screens.click(verify, R.id.verify_tv_verify);
		Screens.type(verify, R.id.verify_edt_verify, Backend.smsCode("13900000002"));
		Screens.click(verify, R.id.verify_btn_sure);

		assertTrue(verify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		// The account is found by the id in the app's user info, so the phone must be saved on
		// that same account.
		int id = AppHandler.getInstance().getUserInfo().getUrlId();
		assertEquals("13900000002", Backend.store().users.get(id).mobile);
		// Robolectric does not deliver results by itself; receiveResult hands the OK back to
		// login.
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
	}
}
