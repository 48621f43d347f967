/*
 * Holds three coupons for the logged-in user: a usable one, one whose status is set to used, and
 * one created with a last argument of -1 that must land under expired. The test checks that each
 * of the coupon screen's three tabs lists exactly its own coupon, waiting after each tab switch
 * for that tab's list to fill.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.UserCoupon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Store;

/** Issue 13, job 5: my coupons' usable, used and expired tabs, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest extends CommunityCouponTestBase {
	/**
	 * Must be set before tab is called, since tab reads its lists from here.
	 */
	private UserCouponActivity activity;

	/**
	 * Reads, by reflection, the list view held in the activity's private field named list and
	 * returns its coupon titles. The field names must match the activity's own names exactly as
	 * spelled.
	 */
	private List<String> tab(String list) {
		List<String> out = new ArrayList<String>();
		for (Object c : items((View) ReflectionHelpers.getField(activity, list))) out.add(((UserCoupon) c).getCoupon().getTitle());
		return out;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usableUsedAndExpiredTabs() throws Exception {
		login("13800000031", "小明");
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		hold(s.addCoupon(owner.id, "咖啡半价", 10, 20, 10), "11111111");
		// The returned holding has its status set to used after hold, which moves it from the
		// usable tab to the used tab.
		hold(s.addCoupon(owner.id, "蛋糕八折", 10, 20, 10), "22222222").status = "used";
		hold(s.addCoupon(owner.id, "过期的券", 10, 20, -1), "33333333");

		activity = start(UserCouponActivity.class, intent(UserCouponActivity.class));
		// Each list loads after the screen or tab opens, so the test polls until it holds one
		// coupon.
		waitFor(() -> tab("mCouponsView").size() == 1);
		assertEquals("[咖啡半价]", tab("mCouponsView").toString());
		screenshot(activity, "user_coupon");

		click(activity.findViewById(R.id.user_coupons_tab_header_llyt_used));
		waitFor(() -> tab("mUsedView").size() == 1);
		assertEquals("[蛋糕八折]", tab("mUsedView").toString());
		click(activity.findViewById(R.id.user_coupons_tab_header_llyt_expried));
		waitFor(() -> tab("mExpriedView").size() == 1);
		assertEquals("[过期的券]", tab("mExpriedView").toString());
	}
}
