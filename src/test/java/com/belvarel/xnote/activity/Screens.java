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
import android.widget.TextView;

import com.belvarel.xnote.handler.LoginHandler;

import java.io.FileOutputStream;
import java.io.IOException;

import standin.Backend;
import standin.Store;

/** Shared by the screen tests: seeding the stand-in, logging in through the app, waiting, reading a screen. */
final class Screens {
	private Screens() {
	}

	/** An empty stand-in with one user. */
	static Store.User freshUser(String phone, String password, String nick) {
		Backend.reset();
		return Backend.store().addUser(phone, password, nick);
	}

	static void login(String phone, String password) {
		assertTrue(LoginHandler.getInstance().login(phone, password).isDone());
	}

	/** Lets the app's background threads answer and the main thread handle what they post. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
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
