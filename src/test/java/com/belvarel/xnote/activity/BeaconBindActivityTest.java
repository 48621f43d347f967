/*
 * Checks the bound-beacon list screen. Two beacons of the logged-in user are added to the backend
 * store, and the screen must list both. A left swipe on the first row then exposes a delete
 * button, and its click releases that beacon. The row assertions expect the beacon added last to
 * appear first.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconBindActivityTest extends BeaconWeixinTestBase {

	@Test
	public void boundBeaconsAreListedAndASwipeUnbindsOne() throws Exception {
		Store.Beacon shop = Backend.store().addBeacon(me.id, "门店", UUID, 1, 1, "人民路店", 121.47, 31.23);
		// The second beacon has no address name and NaN coordinates, and minor 2. Its row comes
		// first, so it is the one the swipe later unbinds.
		Backend.store().addBeacon(me.id, "仓库", UUID, 1, 2, null, Double.NaN, Double.NaN);
		BeaconBindActivity activity = start(BeaconBindActivity.class, new Intent());
		settle();
		screenshot(activity, "beacon_bind");

		ListView list = activity.findViewById(R.id.beacon_bind_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("仓库", ((TextView) list.getChildAt(0).findViewById(R.id.beacon_bind_item_name)).getText().toString());
		assertEquals("人民路店", ((TextView) list.getChildAt(1).findViewById(R.id.beacon_bind_item_address)).getText().toString());

		swipeFirstRowLeft(list);
		list.getChildAt(0).findViewById(R.id.beacon_bind_btn_delete).performClick();
		settle();

		// Unbinding is expected to set the stored owner id to 0 rather than remove the beacon. The
		// other beacon keeps the current user as owner.
		assertEquals(0, Backend.store().beacons.values().stream().filter(b -> b.minor == 2).findFirst().get().userId);
		assertEquals(me.id, shop.userId);
		assertEquals(1, list.getAdapter().getCount());
	}
}
