package com.belvarel.xnote.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.AutoSignHandler;
import com.belvarel.xnote.handler.BeaconHelper;
import com.belvarel.xnote.handler.LoginHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Store;

/** Shared steps of the beacon, sign-in and public-account screen tests: a logged-in user, Bluetooth, waiting. */
public abstract class BeaconWeixinTestBase {
	static final String UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
	Store.User me;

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
		Backend.reset();
		me = Backend.store().addUser("13800000011", "secret1", "小明");
		assertTrue(LoginHandler.getInstance().login("13800000011", "secret1").isDone());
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

	/** Lets background threads finish, then runs what they posted (and what is due within ms). */
	static void settle(long ms) throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(400);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}
	}

	/** Waits (up to 20 s) for background work that takes longer, such as an upload, to show in the stand-in. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle(0);
	}

	/** A tap as a user makes it: Utils.isFastDoubleClick drops taps within 500 ms of the last one. */
	static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(view.performClick());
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

	/** Draws the screen into target/screens/name.png (needs @GraphicsMode(NATIVE) on the test). */
	static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static AppHandler app() {
		return AppHandler.getInstance();
	}
}
