package com.belvarel.xnote.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.provider.Utils;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.Backend;
import standin.Store;

/**
 * Shared by the screen tests, as static helpers or as the base of the area bases: the stand-in and a logged-in user,
 * starting screens, tapping, typing, waiting, reading a screen.
 */
public abstract class Screens {
	/** The test's own user, logged in by login(phone, nick). */
	Store.User me;

	@Before
	public void freshApp() {
		reset();
	}

	/** An empty stand-in; the app's double-tap guard as in a new process (each test is one). */
	static void reset() {
		// the last click time outlives a test while the clock starts again: the first clicks could count as fast repeats
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		// so do the share controllers: a platform that an earlier test registered would count as registered
		ReflectionHelpers.setStaticField(ShareHelper.class, "sInstance", null);
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(UMServiceFactory.class, "sServices").clear();
		Backend.reset();
	}

	/** An empty stand-in with one user. */
	static Store.User freshUser(String phone, String password, String nick) {
		reset();
		return Backend.store().addUser(phone, password, nick);
	}

	/** Logs a user of the stand-in in through the app's own LoginHandler. */
	static void loginAs(String phone, String password) {
		assertTrue(LoginHandler.getInstance().login(phone, password).isDone());
	}

	/** A new user (password secret1) with these permissions ("coupon:9": may make 9 coupons), logged in: me. */
	Store.User login(String phone, String nick, String... permissions) {
		me = Backend.store().addUser(phone, "secret1", nick);
		for (String p : permissions) Backend.grant(me.id, p.split(":")[0], "new", Integer.parseInt(p.split(":")[1]));
		loginAs(phone, "secret1");
		return me;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of a screen started for a result back to its caller (the last screen started for a result). */
	static void returnResult(Activity caller, Activity called) {
		returnResult(caller, shadowOf(caller).getNextStartedActivityForResult().intent, called);
	}

	/** The same for the screen started by this request (when screens were started for a result since). */
	static void returnResult(Activity caller, Intent request, Activity called) {
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** Lets 1.2 s pass: the app's background threads answer, the main thread handles what they post. */
	static void settle() throws InterruptedException {
		settle(0);
	}

	/** The same, the main looper's clock also moving on by clockMillis at each of its three turns (what falls due runs). */
	static void settle(long clockMillis) throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(400);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
		}
	}

	/** Lets real background threads run and the main looper handle what they posted, until done (at most 20 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

	/** Taps a view, which takes it, a second after the last tap (Utils.isFastDoubleClick drops taps within 500 ms). */
	static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(view.performClick());
	}

	static void click(Activity activity, int id) throws InterruptedException {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Taps the view with this id and lets the work it starts finish. */
	static void click(View root, int id) throws InterruptedException {
		click(root.findViewById(id));
		settle();
	}

	/** Types into a field as a user does: it takes the focus (Robolectric's activity keeps its own), then gets the text. */
	static void type(View field, String text) {
		field.requestFocus();
		Context context = field.getContext();
		while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
		shadowOf((Activity) context).setCurrentFocus(field);
		((TextView) field).setText(text);
	}

	static void type(Activity activity, int id, String text) {
		type(activity.findViewById(id), text);
	}

	/** A finger moving up the list from near its bottom to its top. */
	static void scrollUp(View list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2, from = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from - from * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 0, 0));
	}

	/** What the popup window shown last holds. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	static String popupText(int id) {
		return ((TextView) popup().findViewById(id)).getText().toString();
	}

	/** The texts a view shows, in order: each visible TextView's text in brackets. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png (the test runs with @GraphicsMode(NATIVE)). */
	static void screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
