/*
 * Robolectric tests of sign-ins that earn points. Before each test the default time zone is set so
 * that the device clock reads noon, and a shop beacon is added; after each test the zone is put
 * back. The tests start MainTabActivity or the sign-in page, make a beacon advertise, wait with
 * settle, and then check me.points, the store's attendance records and the toasts or popups shown.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Sign-ins: the daily one when the app starts, at a beacon from the sign-in page, and auto sign at a scanned beacon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuangDianSignActivityTest extends BeaconWeixinTestBase {
	/**
	 * Kept so restoreZone can undo the zone change, which is global to the JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	Store.Beacon shop;
	MainTabActivity main;

	@Before
	public void signingHoursAndAShop() throws Exception {
		// sign-ins run from 9:00 to 23:00 by the device clock: a zone where it is noon now
		int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
		// Example: at hour 20 UTC the zone becomes GMT-8, making it 12:00 locally; at hour 3 it
		// becomes GMT+9. Offsets range from -11 to +12, and %+d always writes the sign.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
		Store.User owner = Backend.store().addUser("13800000012", "secret2", "店主");
		// Major 7 and minor 8 are what the tests later advertise, so scans match this beacon.
		shop = Backend.store().addBeacon(owner.id, "前台", UUID, 7, 8, "人民路店", Double.NaN, Double.NaN);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The text of the last points toast shown, or null (the screens' plain toasts, e.g. the empty note list's, may come before or after it). */
	private static String pointsToast() {
		String text = null;
		// All shown toasts are scanned and the last one with a points tip view wins; toasts
		// without a custom view are skipped.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View tip = toast.getView() == null ? null : toast.getView().findViewById(R.id.guangdian_toast_tv_tip);
			if (tip != null) text = ((TextView) tip).getText().toString();
		}
		return text;
	}

	@Test
	public void dailySignInAtStartAddsPointsOnce() throws Exception {
		main = start(MainTabActivity.class, new Intent());
		waitFor(() -> pointsToast() != null);
		// The daily sign-in at start is worth 5 points.
		assertEquals(5, me.points);
		assertEquals("5", pointsToast());

		Message back = new Message();
		back.arg1 = 1; // the app comes back from the background
		// A return from the background runs the start-up reload again; points and attendances stay
		// unchanged, so the daily sign-in happens only once.
		app().enableReload(back, 13);
		settle(1000);
		assertEquals(5, me.points);
		assertEquals(1, Backend.store().attendances.size());
	}

	@Test
	public void signInAtAScannedBeaconOnceADay() throws Exception {
		main = start(MainTabActivity.class, new Intent());
		settle();
		GuangDianSignActivity sign = start(GuangDianSignActivity.class, new Intent());
		// Reporting Bluetooth as off makes the page show its section for turning Bluetooth on.
		sign.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		settle();
		screenshot(sign, "guangdian_sign");
		assertEquals(View.VISIBLE, sign.findViewById(R.id.guangdian_sign_llyt_ble).getVisibility());

		click(sign.findViewById(R.id.guangdian_sign_btn_open_ble));
		settle();
		advertise("前台", 7, 8, -60);
		settle(4000);
		// 15 is the 5 from the daily sign-in plus 10 for signing in at the beacon, with one
		// attendance at this shop.
		assertEquals(15, me.points);
		assertEquals(1, Backend.store().attendances.values().stream().filter(a -> a.beaconId == shop.id).count());

		click(sign.findViewById(R.id.guangdian_sign_btn_open_ble));
		settle();
		advertise("前台", 7, 8, -60);
		settle(4000);
		// A second scan on the same day adds nothing, and a popup instead names the shop where the
		// user has already signed in.
		assertEquals(15, me.points);
		TextView tip = popup().findViewById(R.id.delete_note_dialog_tip_tv);
		assertEquals(sign.getString(R.string.main_tab_has_auto_sign_tip_str, "人民路店"), tip.getText().toString());
	}

	@Test
	public void autoSignOpenedFromTheMainTabPromptSignsAtAScannedBeacon() throws Exception {
		// With auto sign off, the main tab asks whether to turn it on.
		app().setAutoSignStatus(false); // switched off on the points page earlier
		main = start(MainTabActivity.class, new Intent());
		settle(1500);
		View prompt = popup();
		assertEquals(main.getString(R.string.main_tab_open_auto_sign_tip_str),
				((TextView) prompt.findViewById(R.id.delete_note_dialog_tip_tv)).getText().toString());
		click(prompt.findViewById(R.id.delete_note_dialog_btn_sure));
		settle();
		assertTrue(app().getAutoSignStatus());

		advertise("前台", 7, 8, -60);
		// After agreeing, a scanned beacon signs the user in automatically, giving the same total
		// as a manual sign-in: 5 plus 10.
		settle(7000);
		assertEquals(15, me.points);
		assertEquals(1, Backend.store().attendances.values().stream().filter(a -> a.beaconId == shop.id).count());
	}
}
