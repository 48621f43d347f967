/*
 * Builds the user page through an ActivityController kept in a field, so a test can pause and
 * resume it around a logout and @After can tear it down. Logged in, the page must show the nick,
 * the signature, the usable coupon count and the points. Logged out, it shows a login prompt and
 * sends a tap on the coupon row to login.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The user page: the profile and the counts from the stand-in, or the login prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDetailActivityTest {
	/**
	 * Every test must call start, since close uses this without a check.
	 */
	private ActivityController<UserDetailActivity> controller;

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private UserDetailActivity start() throws InterruptedException {
		// setup runs create, start, postCreate, resume and visible; settle then lets the page's
		// loads finish before its texts are read.
		controller = Robolectric.buildActivity(UserDetailActivity.class).setup();
		Screens.settle();
		return controller.get();
	}

	private static String text(UserDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInItShowsTheNickCouponsAndPoints() throws Exception {
		Store.User user = Screens.freshUser("13800000001", "secret1", "小明");
		user.signature = "爱旅行";
		user.points = 30;
		Store store = Backend.store();
		Store.Coupon coupon = store.addCoupon(store.addUser("13800000009", "secret9", "店主").id, "咖啡券", 10, 0, 7);
		// Of the four holdings two are actd, and the expected count is 2 张, so used and expired
		// ones are not counted.
		for (String status : new String[] {"actd", "actd", "used", "expi"}) {
			Store.UserCoupon mine = new Store.UserCoupon();
			mine.id = store.nextId();
			mine.userId = user.id;
			mine.couponId = coupon.id;
			mine.status = status;
			store.userCoupons.put(mine.id, mine);
		}
		Screens.loginAs("13800000001", "secret1");

		UserDetailActivity page = start();

		assertEquals("小明", text(page, R.id.user_detail_tv_user_nick));
		assertEquals("爱旅行", text(page, R.id.user_detail_tv_sign_name));
		assertEquals("2 张", text(page, R.id.user_detail_tv_coupon));
		assertEquals("30 个", text(page, R.id.user_detail_tv_points));
	}

	@Test
	public void afterLogoutTheCountsAreGone() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明").points = 30;
		Screens.loginAs("13800000001", "secret1");
		UserDetailActivity page = start();
		assertEquals("30 个", text(page, R.id.user_detail_tv_points));

		// The logout happens while the page is paused, so resuming alone must redraw the
		// logged-out state.
		controller.pause();
		AppHandler.getInstance().logout(page);
		controller.resume();
		assertEquals("登录 / 注册", text(page, R.id.user_detail_tv_user_nick));
		// Concatenating the two counts checks in one assertion that both are empty.
		assertEquals("", text(page, R.id.user_detail_tv_coupon) + text(page, R.id.user_detail_tv_points));
	}

	@Test
	public void loggedOutItPromptsToLogIn() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");

		UserDetailActivity page = start();

		assertEquals("登录 / 注册", text(page, R.id.user_detail_tv_user_nick));
		assertEquals("登录后可以发布笔记、领取优惠券和光点", text(page, R.id.user_detail_tv_sign_name));
		// While logged out, tapping the coupon row must start login rather than the coupon list.
		page.findViewById(R.id.user_detail_llyt_coupon).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// 2 is the loginTo value the user page passes for this tap.
		assertEquals(2, next.getIntExtra("loginTo", 0));
	}
}
