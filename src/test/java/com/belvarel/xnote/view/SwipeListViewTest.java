/*
 * Builds a SwipeListView over a ShieldListAdapter with two parsed users, records the listener
 * calls in order, and drives the list with raw MotionEvents dispatched straight to it. Only left
 * swipes are allowed, and they reveal the row's back view. The offset and zero animation time are
 * set after layout, so an open front rests at translationX -90 with no waiting.
 */
package com.belvarel.xnote.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ShieldListAdapter;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.JsonProvider;
import com.belvarel.xnote.view.swipelistview.BaseSwipeListViewListener;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A swipe opens a row of the block list; its back button closes it as a click, a tap on a closed row is a front click. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * The down time and event time are both taken from the current clock, and the meta state is 0.
	 */
	private void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void swipeOpensRowAndItsBackButtonClosesItAsAClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeListView list = new SwipeListView(activity);
		List<UserModel> users = new ArrayList<UserModel>(Arrays.asList(
				JsonProvider.parseJson("{\"id\":1,\"nick\":\"小明\"}", UserModel.class),
				JsonProvider.parseJson("{\"id\":2,\"nick\":\"小红\"}", UserModel.class)));
		list.setAdapter(new ShieldListAdapter(activity, users, list));
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onOpened(int position, boolean toRight) { calls.add("opened " + position); }
			public void onClosed(int position, boolean fromRight, Boolean isClick) { calls.add("closed " + position + " " + isClick); }
			public void onClickFrontView(int position) { calls.add("front " + position); }
		});
		list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		activity.setContentView(list);
		// Idling the main looper lets layout run, so getWidth below is the real list width.
		shadowOf(Looper.getMainLooper()).idle();
		int width = list.getWidth();
		// The offset is the row width minus 90, so the opened front slides 90 px left, which the
		// translation check expects.
		list.setOffsetLeft(width - 90);
		list.setAnimationTime(0);

		// a tap on the closed row's right end goes to its front, not to the hidden button
		touch(list, MotionEvent.ACTION_DOWN, width - 20, 20);
		touch(list, MotionEvent.ACTION_UP, width - 20, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The tap lands where the hidden button would be, yet only the front click is reported.
		assertEquals(Arrays.asList("front 0"), calls);

		touch(list, MotionEvent.ACTION_DOWN, width - 20, 20);
		// 40 px steps from width-40 down to 20 drag across nearly the whole row to the left.
		for (int x = width - 40; x >= 20; x -= 40) {
			touch(list, MotionEvent.ACTION_MOVE, x, 20);
		}
		touch(list, MotionEvent.ACTION_UP, 20, 20);
		View row = list.getChildAt(0);
		assertEquals(-90f, row.findViewById(R.id.front).getTranslationX(), 0.5f);
		// Index 1, because the earlier tap put "front 0" at index 0.
		assertEquals("opened 0", calls.get(1));

		row.findViewById(R.id.delete_button).performClick();
		// Clicking the back button closes the row with isClick true, and the front returns to 0.
		assertEquals("closed 0 true", calls.get(2));
		assertEquals(0f, row.findViewById(R.id.front).getTranslationX(), 0.5f);
	}
}
