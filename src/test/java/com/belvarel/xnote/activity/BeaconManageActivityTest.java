/*
 * Drives the beacon scan-and-bind screen. scan() opens the screen, taps search and feeds two
 * iBeacon advertisements to every registered LE scan callback, then advances time past the scan
 * pass. bindFirst() taps row 0 and confirms the popup. One test checks the scanned states and a
 * bind that also opens the settings screen. The other claims the same beacon for another user
 * after the scan and expects a refusal toast.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.BeaconState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconManageActivityTest extends BeaconWeixinTestBase {
	/**
	 * Set by scan(); the tests read its beacons list directly.
	 */
	BeaconManageActivity activity;
	Store.User other;

	/** Opens the screen, taps search, and lets two beacons advertise until the 6 s pass ends. */
	private ListView scan() throws Exception {
		// A second user owns the beacon with minor 2 before the scan, so that advertisement should
		// show as bound by someone else.
		other = Backend.store().addUser("13800000012", "secret2", "小红");
		Backend.store().addBeacon(other.id, "小红的店", UUID, 1, 2, null, Double.NaN, Double.NaN);
		activity = start(BeaconManageActivity.class, new Intent());
		click(activity.findViewById(R.id.beacon_manage_search));
		settle();
		advertise("小红的店", 1, 2, -75);
		advertise("新设备", 1, 3, -55);
		// The advertisements arrive right after search starts. The 6000 ms settle lets the scan
		// pass finish so the list is filled.
		settle(6000);
		return activity.findViewById(R.id.beacon_manage_search_list);
	}

	private void bindFirst(ListView list) throws Exception {
		list.performItemClick(null, 0, 0);
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		settle();
	}

	@Test
	public void scanShowsNearbyBeaconsAndBindsOne() throws Exception {
		ListView list = scan();
		screenshot(activity, "beacon_manage");

		assertEquals(2, list.getAdapter().getCount());
		// The expected order puts the unbound device (minor 3, rssi -55) first, with level 4. The
		// other user's beacon (rssi -75) comes second, with level 2.
		assertEquals(BeaconState.UnBind, activity.beacons.get(0).getStatus());
		assertEquals(4, activity.beacons.get(0).getLevel());
		assertEquals(2, activity.beacons.get(1).getLevel());
		assertEquals(BeaconState.OtherBinded, activity.beacons.get(1).getStatus());
		assertEquals("小红", activity.beacons.get(1).getUser().getNick());

		bindFirst(list);
		// Minor 3 picks out the device that was bound. It must now belong to the current user and
		// carry its advertised name.
		Store.Beacon bound = Backend.store().beacons.values().stream().filter(b -> b.minor == 3).findFirst().get();
		assertEquals(me.id, bound.userId);
		assertEquals("新设备", bound.name);
		Intent setting = shadowOf(activity).getNextStartedActivity();
		assertEquals(BeaconSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals(bound.id, ((BeaconModel) setting.getSerializableExtra("beacon")).getId());
		list.performItemClick(null, 0, 0); // now the user's own: a tap opens its settings again
		assertEquals(BeaconSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindingABeaconSomeoneBoundMeanwhileIsRefused() throws Exception {
		ListView list = scan();
		// The claim is made after the scan, so the list still shows minor 3 as unbound while the
		// store already gives it an owner.
		Backend.store().addBeacon(other.id, "抢先", UUID, 1, 3, null, Double.NaN, Double.NaN);

		bindFirst(list);
		assertEquals(activity.getString(R.string.beacon_manage_bind_has_binded_tip_str), ShadowToast.getTextOfLatestToast());
	}
}
