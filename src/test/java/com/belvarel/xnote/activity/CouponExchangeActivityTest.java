/*
 * Tests exchanging a coupon for points in CouponExchangeActivity. twoOf sets the user's points,
 * opens the screen on a coupon priced at 30 points and taps increase once, so two are chosen for
 * 60. With 100 points the commit takes 60 and adds two user coupons; with 50 the store refuses and
 * nothing changes. A personal limit of 0 still opens with one chosen.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 13, job 2: exchanging a coupon for points: the number chosen, the points taken; too few points gives the code's message. */
@RunWith(RobolectricTestRunner.class)
public class CouponExchangeActivityTest extends CommunityCouponTestBase {

	private CouponExchangeActivity twoOf(int points) throws Exception {
		login("13800000031", "小明");
		// Points are set on the logged-in user's record, which the store checks on exchange.
		me.points = points;
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		Store.Coupon c = s.addCoupon(owner.id, "咖啡半价", 10, 30, 10);
		// A limit of 3 lets the count rise from 1 to 2.
		c.personalLimit = 3;
		CouponExchangeActivity activity = start(CouponExchangeActivity.class,
				intent(CouponExchangeActivity.class).putExtra("baseCoupon", coupon(c.id)));
		click(activity.findViewById(R.id.coupon_exchange_btn_increase));
		// 2 × 30 = 60.
		assertEquals("60", ((TextView) activity.findViewById(R.id.coupon_exchange_tv_total_points)).getText().toString());
		return activity;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChosenNumberIsExchangedForPoints() throws Exception {
		final CouponExchangeActivity activity = twoOf(100);
		screenshot(activity, "coupon_exchange");

		click(activity.findViewById(R.id.coupon_exchange_btn_commit));
		waitFor(() -> activity.isFinishing());
		// 100 − 60 = 40.
		assertEquals(40, me.points);
		// One user coupon is added per unit exchanged.
		assertEquals(2, Backend.store().userCoupons.size());
		assertEquals(string(R.string.coupon_exchange_success_tip), toast());
		// After success the screen opens the user's coupon list.
		assertEquals(UserCouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tooFewPointsGivesTheCodesMessage() throws Exception {
		final CouponExchangeActivity activity = twoOf(50);

		click(activity.findViewById(R.id.coupon_exchange_btn_commit));
		waitFor(() -> string(R.string.coupon_exchange_fail_not_enough_tip).equals(toast()));
		assertEquals(50, me.points);
		assertTrue(Backend.store().userCoupons.isEmpty());
		// After a refusal the commit button is enabled again, so the user can retry.
		assertTrue(activity.findViewById(R.id.coupon_exchange_btn_commit).isEnabled());
	}

	@Test
	public void aCouponWithAPersonalLimitBelowOneOpensWithOne() throws Exception {
		login("13800000031", "小明");
		Store s = Backend.store();
		Store.Coupon c = s.addCoupon(s.addUser("13800000021", "secret1", "店主").id, "咖啡半价", 10, 30, 10);
		c.personalLimit = 0;
		CouponExchangeActivity activity = start(CouponExchangeActivity.class,
				intent(CouponExchangeActivity.class).putExtra("baseCoupon", coupon(c.id)));
		// Even with a limit below one, the chosen number starts at 1, not 0.
		assertEquals("1", ((TextView) activity.findViewById(R.id.coupon_exchange_edt_number)).getText().toString());
	}
}
