/*
 * Checks phone binding from the profile. A user logged in by code first sees the unbound label.
 * They open the bind screen and back out of it, then reopen it, request an SMS code through a
 * confirm popup, and submit the code the backend issued. Afterwards the stored user's mobile is
 * the new number, and returning the result refreshes the profile label. A further tap on the phone
 * row opens the phone display screen instead of the bind screen.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;

/** A WeChat user binds a phone number from the profile, then sees it on the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

	@Test
	public void aPhoneIsBoundAndShown() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		// isDone() is asserted at once, so the login future must already be complete without
		// waiting.
		assertTrue(LoginHandler.getInstance().loginByWeixin("code3").isDone());
		ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
		assertEquals("未绑定", ((TextView) profile.findViewById(R.id.profile_tv_phone)).getText().toString());

		Screens.click(profile, R.id.profile_rlyt_phone_layout);
		// peekNextStartedActivityForResult leaves the request queued. The same intent can
		// therefore start the second bind screen below after the first is closed.
		BindPhoneActivity left = Screens.start(BindPhoneActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent);
		Screens.click(left, R.id.common_first_header_llyt_back);
		assertTrue(left.isFinishing());
		BindPhoneActivity bind = Screens.start(BindPhoneActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent);
		Screens.type(bind, R.id.bind_phone_number_et, "13900000003");
		Screens.click(bind, R.id.bind_phone_get_msg_code_btn);
		// The confirm popup repeats the typed number before the code is sent.
		assertEquals("13900000003", Screens.popupText(R.id.get_code_number_tv));
		Screens.click(Screens.popup(), R.id.get_code_sure_btn);
		// The code typed is the one the backend issued for this number.
		Screens.type(bind, R.id.bind_phone_msg_code_et, Backend.smsCode("13900000003"));
		Screens.click(bind, R.id.bind_phone_sure_btn);

		assertTrue(bind.isFinishing());
		assertEquals("13900000003", Backend.store().users.get(AppHandler.getInstance().getUserInfo().getUrlId()).mobile);
		Screens.returnResult(profile, bind);
		assertEquals("13900000003", ((TextView) profile.findViewById(R.id.profile_tv_phone)).getText().toString());

		Screens.click(profile, R.id.profile_rlyt_phone_layout);
		// getNextStartedActivityForResult takes the request off the queue, unlike the peeks above.
		// This makes it the intent from the latest tap.
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(UserPhoneActivity.class.getName(), asked.intent.getComponent().getClassName());
		UserPhoneActivity phone = Screens.start(UserPhoneActivity.class, asked.intent);
		assertEquals("13900000003", ((TextView) phone.findViewById(R.id.user_phone_number_tv)).getText().toString());
	}
}
