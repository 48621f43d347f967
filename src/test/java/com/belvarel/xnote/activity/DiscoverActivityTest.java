/*
 * Robolectric tests of the discover screens. Data is seeded straight into Backend.store() before
 * each activity starts, and the helpers from CommunityCouponTestBase (start, waitFor, items,
 * screen, screenshot) drive and read the views. One test sets the device location beside one of
 * two beacons and checks that MainDiscoverActivity puts the nearer community first, under that
 * beacon's coupon. The other two check that DiscoverActivity's coupon list pages, and how a coupon
 * row is laid out when the coupon has no value.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.view.WaterfallListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 12, job 1: the discover screen lists nearby communities by distance under its header coupon; the coupon list pages. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest extends CommunityCouponTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nearbyCommunitiesNearestFirstUnderTheHeaderCoupon() throws Exception {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		// The far beacon lies about 0.14 degrees of longitude and 0.15 of latitude from the
		// location set below, while the near one is within a ten-thousandth of a degree. Its
		// community is added first, so the nearer one can lead the list only if the list is
		// ordered by distance.
		Store.Beacon far = s.addBeacon(owner.id, "远", "u", 1, 1, "城北", 120.30, 30.40);
		Store.Beacon near = s.addBeacon(owner.id, "近", "u", 1, 2, "湖滨", 120.16, 30.25);
		near.district = "上城区";
		near.detail = "湖滨路1号";
		s.addCommunity(owner.id, "城北街友圈", far.id);
		s.addCommunity(owner.id, "湖滨街友圈", near.id);
		// The coupon hangs on the near beacon; its 5 and 30 are what the header check later finds
		// as "[5]" and "[30]", next to the beacon's detail address.
		s.addCoupon(owner.id, "咖啡半价", 5, 30, 10, near.id);
		GpsModel here = new GpsModel();
		here.setLat(30.2501);
		here.setLong(120.1601);
		AppHandler.getInstance().setLocation(here);

		final MainDiscoverActivity activity = start(MainDiscoverActivity.class, intent(MainDiscoverActivity.class));
		final View shown = activity.findViewById(R.id.main_discover_list_view);
		// The wait covers both the list and the header text, so the asserts never run before the
		// coupon has reached the screen.
		waitFor(() -> items(shown).size() == 2 && screen(activity).contains("咖啡半价"));

		assertEquals("湖滨街友圈", ((BaseCommunity) items(shown).get(0)).getTitle());
		assertEquals("城北街友圈", ((BaseCommunity) items(shown).get(1)).getTitle());
		String header = screen(activity);
		assertTrue(header, header.contains("[30]") && header.contains("[5]") && header.contains("湖滨路1号"));
		screenshot(activity, "main_discover");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void couponListPagesByTenThenSaysNoMore() throws Exception {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		// Twelve coupons make one full page of ten plus two. Since the newest comes first, the
		// first page starts with 券12 and the second page ends with 券1.
		for (int i = 1; i <= 12; i++) s.addCoupon(owner.id, "券" + i, 5, 10, 10);

		DiscoverActivity activity = start(DiscoverActivity.class, intent(DiscoverActivity.class));
		final WaterfallListView list = (WaterfallListView) activity.findViewById(R.id.discover_waterfall);
		waitFor(() -> items(list).size() == 10);
		assertEquals("券12", ((BaseCoupon) items(list).get(0)).getTitle());

		list.startLoadMore();
		waitFor(() -> items(list).size() == 12);
		assertEquals("券1", ((BaseCoupon) items(list).get(11)).getTitle());

		// A third load finds nothing more, so the list stays at 12 and the screen shows its
		// no-more toast instead.
		list.startLoadMore();
		waitFor(() -> string(R.string.discover_coupon_no_more_tip).equals(toast()));
		assertEquals(12, items(list).size());
		screenshot(activity, "discover");
	}

	@Test
	public void pointsStayBesideTheCoverBetweenTheTitleAndTheRemainingCountWhenACouponHasNoValue() throws Exception {
		Store.User owner = Backend.store().addUser("13800000021", "secret1", "店主");
		Backend.store().addCoupon(owner.id, "无面值券", 5, 30, 10);

		DiscoverActivity activity = start(DiscoverActivity.class, intent(DiscoverActivity.class));
		// The wait is on "30", the second number given to addCoupon above, and the same text then
		// picks out the row.
		waitFor(() -> find(activity.findViewById(R.id.discover_waterfall), "30") != null);
		View row = row(activity.findViewById(R.id.discover_waterfall), "30", R.id.coupon_list_item_rlyt_content);
		View points = row.findViewById(R.id.coupon_list_item_tv_point);
		// The value view is gone, yet the points view must still sit right of the cover image,
		// below the summary and above the remaining count.
		assertEquals(View.GONE, row.findViewById(R.id.coupon_list_item_tv_value).getVisibility());
		assertTrue(points.getLeft() >= row.findViewById(R.id.coupon_list_item_iv_view).getRight());
		assertTrue(points.getTop() >= row.findViewById(R.id.coupon_list_item_tv_summary).getBottom());
		assertTrue(row.findViewById(R.id.coupon_list_item_tv_surplus).getTop() >= points.getBottom());
	}
}
