package com.belvarel.xnote.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.AutoSignHandler;
import com.belvarel.xnote.handler.BeaconHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Store;

/** Shared steps of the beacon, sign-in and public-account screen tests: a logged-in user, Bluetooth, beacon advertisements, public accounts. */
public abstract class BeaconWeixinTestBase extends Screens {
	static final String UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";

	@Before
	public void loginAndBluetooth() throws Exception {
		// the scanner and auto sign are process-wide: a fresh one for each test, as for a new app process
		for (Class<?> single : new Class<?>[] {BeaconHelper.class, AutoSignHandler.class}) {
			Field instance = single.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// screens of earlier tests still listen to the app handler, and its sign dialog may still show
		for (String field : new String[] {"listeners", "pop"}) {
			Field state = AppHandler.class.getDeclaredField(field);
			state.setAccessible(true);
			state.set(app(), null);
		}
		login("13800000011", "小明");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	/** A public account of the logged-in user, bound in the stand-in. */
	Store.PublicAccount account(String nick, boolean active) {
		Store.PublicAccount a = new Store.PublicAccount();
		a.id = Backend.store().nextId();
		a.userId = me.id;
		a.nickName = nick;
		a.status = active ? "actd" : "";
		Backend.store().publicAccounts.put(a.id, a);
		return a;
	}

	/** A finger dragged leftwards across the first row of a swipe list, which opens it. */
	static void swipeFirstRowLeft(View list) {
		int width = list.getWidth();
		for (int x = width - 20; x >= 20; x -= 40) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, x == width - 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 20, 0));
		}
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	/** Hands an iBeacon advertisement to every LE scan callback the app has registered, as a scanner would. */
	static void advertise(String name, int major, int minor, int rssi) {
		byte[] r = new byte[30];
		byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
		System.arraycopy(head, 0, r, 0, head.length);
		String hex = UUID.replace("-", "");
		for (int i = 0; i < 16; i++) r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor; r[29] = -59;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", major & 0xff, minor & 0xff));
		shadowOf(device).setName(name);
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks())
			callback.onLeScan(device, rssi, r);
	}

	static AppHandler app() {
		return AppHandler.getInstance();
	}
}
