/*
 * Builds an owner with two beacons at different shops and one coupon tied to both. It opens that
 * coupon's detail, follows the shops link and checks that the shop list shows both beacons in the
 * order added, together with the count line for 2. The start, intent, coupon, items, screen and
 * screenshot helpers come from CommunityCouponTestBase.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.CouponBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 13, job 6: a coupon's shops (the shops of its beacons), opened from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest extends CommunityCouponTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCouponsBeaconShopsAreListed() throws Exception {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		Store.Beacon a = s.addBeacon(owner.id, "一号", "u", 1, 1, "湖滨咖啡", 120.16, 30.25);
		Store.Beacon b = s.addBeacon(owner.id, "二号", "u", 1, 2, "西溪咖啡", 120.08, 30.27);
		Store.Coupon c = s.addCoupon(owner.id, "咖啡半价", 5, 30, 10, a.id, b.id);

		// The coupon is fetched by id and passed with openType 0, and that detail must offer the
		// shops link clicked next.
		CouponDetailActivity detail = start(CouponDetailActivity.class, intent(CouponDetailActivity.class)
				.putExtra("openType", 0).putExtra("baseCoupon", coupon(c.id)));
		click(detail.findViewById(R.id.coupon_detail_community_tv_shops));
		// The list is started from the intent the detail recorded, so it gets exactly the extras
		// the detail put in.
		ShopListActivity shops = start(ShopListActivity.class, shadowOf(detail).getNextStartedActivity());

		assertEquals(2, items(shops.findViewById(R.id.shop_list_listview)).size());
		// Item 0 must be the beacon added first, so the list must keep the coupon's beacon order.
		assertEquals("湖滨咖啡", ((CouponBeacon) items(shops.findViewById(R.id.shop_list_listview)).get(0)).getBeacon().getAddress().getName());
		String shown = screen(shops);
		assertTrue(shown, shown.contains(string(R.string.shop_list_number_str, 2)) && shown.contains("西溪咖啡"));
		screenshot(shops, "shop_list");
	}
}
