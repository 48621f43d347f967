/*
 * Robolectric tests of the businesses tab, run against the in-process Backend store. Each test
 * seeds users, beacons, communities, coupons or banners, sets or clears the AppHandler location,
 * then builds the activity through an ActivityController. It waits with Screens.settle before
 * reading the banner pager and the WaterfallListView. The controller field is shared with the
 * @After hook, which winds the activity down. One test checks banners and nearest-first ordering
 * with each business's extras; the other checks a first page of ten, loading more, and a refresh
 * that returns to the first page.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BusinessModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.view.WaterfallListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The businesses tab: banners, the nearby businesses with their communities and coupons, paging and refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainBusinessActivityTest {
	/**
	 * Set only by start, and close dereferences it, so every test here must call start.
	 */
	private ActivityController<MainBusinessActivity> controller;

	@After
	public void close() {
		// Takes the activity through the later lifecycle steps in platform order before the next
		// test builds another.
		controller.pause().stop().destroy();
	}

	private MainBusinessActivity start(GpsModel location) throws InterruptedException {
		// Set before the activity is built, so anything read during creation already sees this
		// location; null stands for no location at all.
		AppHandler.getInstance().setLocation(location);
		controller = Robolectric.buildActivity(MainBusinessActivity.class).setup();
		// Lets the loads begun during setup deliver before any view is read.
		Screens.settle();
		return controller.get();
	}

	private static String name(WaterfallListView list, int position) {
		// Each adapter item is a BusinessModel, and the name shown for it comes from its beacon.
		return ((BusinessModel) list.getAdapter().getItem(position)).getBeacon().getName();
	}

	@Test
	public void bannersAndTheNearestBusinessesShow() throws Exception {
		Store.User seller = Screens.freshUser("13800000003", "secret1", "店主");
		Store store = Backend.store();
		Store.Beacon far = store.addBeacon(seller.id, "远处的店", "U", 1, 1, "远处", 116.50, 39.90);
		// Worked example: the user stands at 116.39, 39.90. This beacon is 0.01 degrees of
		// longitude away and the other is 0.11 away on the same latitude, so this one must come
		// first although it was added second.
		Store.Beacon near = store.addBeacon(seller.id, "近处的店", "U", 1, 2, "近处", 116.40, 39.90);
		// The community and coupon hang only on the near beacon, so the text check proves they
		// render with their business.
		store.addCommunity(seller.id, "咖啡馆", near.id);
		store.addCoupon(seller.id, "拿铁买一送一", 20, 0, 7, near.id);
		// Two banners, so the banner pager's adapter must hold exactly two pages.
		for (int i = 0; i < 2; i++) {
			Store.Banner banner = new Store.Banner();
			banner.id = i + 1;
			banner.type = "link";
			banner.url = "http://dev.app.example/banner" + i;
			store.banners.add(banner);
		}
		GpsModel here = new GpsModel();
		here.setLong(116.39);
		here.setLat(39.90);
		MainBusinessActivity business = start(here);

		View banners = business.findViewById(R.id.main_business_header_view_banner);
		assertEquals(View.VISIBLE, banners.getVisibility());
		assertEquals(2, ((ViewPager) banners.findViewById(R.id.image_cycle_view_pager_banner)).getAdapter().getCount());
		WaterfallListView list = (WaterfallListView) business.findViewById(R.id.main_business_list_view);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(near.name, name(list, 0));
		assertEquals(far.name, name(list, 1));
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("[咖啡馆]") && shown.contains("拿铁买一送一"));
	}

	@Test
	public void withoutLocationTheListLoadsPagesOnAndRefreshes() throws Exception {
		Store.User seller = Screens.freshUser("13800000003", "secret1", "店主");
		for (int i = 1; i <= 12; i++) {
			// NaN coordinates give beacons with no position. With no user location either, the
			// expected order is newest first: the first page holds 店12 down to 店3.
			Backend.store().addBeacon(seller.id, "店" + i, "U", 1, i, "街" + i, Double.NaN, Double.NaN);
		}
		MainBusinessActivity business = start(null);
		WaterfallListView list = (WaterfallListView) business.findViewById(R.id.main_business_list_view);
		// A page holds ten of the twelve.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("店12", name(list, 0));

		// Scrolls until the list reports a load under way, giving up after 20 tries so a load that
		// never starts cannot hang the test.
		for (int i = 0; i < 20 && !list.getLoadStatus(); i++) {
			Screens.scrollUp(list);
		}
		Screens.settle();
		// The second page adds the remaining two, ending with the first beacon added at index 11.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("店1", name(list, 11));

		// A refresh replaces all twelve with the first page again.
		list.startRefresh();
		Screens.settle();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("店12", name(list, 0));
	}
}
