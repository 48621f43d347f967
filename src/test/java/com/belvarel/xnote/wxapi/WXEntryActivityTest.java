/*
 * Launches WXEntryActivity with an intent shaped like WeChat's sign-in answer (type 1, an error
 * code and the code "code1"), waits for it to finish, then checks AppHandler and the Backend
 * store. The backend is emptied before each test.
 */
package com.belvarel.xnote.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvarel.xnote.handler.AppHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** WeChat's answer to the app's sign-in request, as the WeChat stand-in hands it to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	/**
	 * Polls at most ten times, sleeping 150 ms and then running posted main-thread work, so
	 * background network results can land; it returns early once the activity is finishing.
	 */
	private static WXEntryActivity answer(int errorCode) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_TYPE, 1)
				.putExtra(WXAPIFactory.EXTRA_ERRCODE, errorCode)
				.putExtra(WXAPIFactory.EXTRA_CODE, "code1");
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		for (int i = 0; i < 10 && !entry.isFinishing(); i++) {
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return entry;
	}

	@Test
	public void anAuthCodeLogsTheWeixinUserIn() throws Exception {
		WXEntryActivity entry = answer(0);

		assertTrue(entry.isFinishing());
		assertTrue(AppHandler.getInstance().isLogin());
		assertTrue(AppHandler.getInstance().getToLogin());
		// From the backend's code exchange, "code1" yields a user with openid "wx-open-code1",
		// found here through getUrlId.
		assertEquals("wx-open-code1", Backend.store().users.get(AppHandler.getInstance().getUserInfo().getUrlId()).openid);
	}

	@Test
	public void aCancelledAnswerFinishesWithoutLogin() throws Exception {
		WXEntryActivity entry = answer(-2);

		assertTrue(entry.isFinishing());
		assertFalse(AppHandler.getInstance().isLogin());
		// With error -2, no code exchange reaches the backend, so no WeChat user is created.
		assertTrue(Backend.store().users.isEmpty());
	}
}
