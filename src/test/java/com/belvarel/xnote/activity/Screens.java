package com.belvarel.xnote.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.belvarel.xnote.provider.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.Backend;
import standin.Store;

/** Shared by the screen tests: seeding the stand-in, logging in through the app, waiting, reading a screen. */
final class Screens {
	private Screens() {
	}

	/** An empty stand-in with one user; the app's double-tap guard as in a new process (each test is one). */
	static Store.User freshUser(String phone, String password, String nick) {
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		Backend.reset();
		return Backend.store().addUser(phone, password, nick);
	}

	static void login(String phone, String password) {
		assertTrue(LoginHandler.getInstance().login(phone, password).isDone());
	}

	/** Lets 1.2 s pass: the app's background threads answer, the main thread handles what they post. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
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

	/** Types into a field, which takes the focus as a tap into it gives it. */
	static void type(Activity activity, int id, String text) {
		View field = activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		((TextView) field).setText(text);
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) throws InterruptedException {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Taps a view (a while after the last tap: the app ignores double taps) and lets the work it starts finish. */
	static void click(View root, int id) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		root.findViewById(id).performClick();
		settle();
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

	/** Draws the activity's window into target/<name>.png (tests run with @GraphicsMode(NATIVE)). */
	static void shot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
