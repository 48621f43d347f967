/*
 * Builds a 400x250 two-column WaterfallListView without an activity, forcing measure and layout by
 * hand. Each row is a bare View with a fixed height, tagged with its position, and onRefresh and
 * onLoadMore are counted in calls. Touch drags then check which of the two fires.
 */
package com.belvarel.xnote.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvarel.xnote.view.viewhelper.PLA_AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The waterfall list's rules: rows go to the shortest column; pulling at the top refreshes, scrolling to the end loads more. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallListViewTest {

	/**
	 * Index 0 counts refreshes and index 1 counts load-more calls.
	 */
	private final int[] calls = new int[2];

	private WaterfallListView twoColumnList(final int... heights) {
		WaterfallListView list = new WaterfallListView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "2").build());
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return heights.length; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(parent.getContext());
				row.setTag(position);
				row.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights[position]));
				return row;
			}
		});
		list.setPullLoadEnable(true);
		list.setWaterfallListViewListener(new WaterfallListView.IWaterfallListViewListener() {
			public void onRefresh() { calls[0]++; }
			public void onLoadMore() { calls[1]++; }
			public void onScroll(int scrollY) { }
		}, 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		// An exact 400-wide layout gives two 200-wide columns, so a row's left is 0 or 200.
		list.layout(0, 0, 400, 250);
		return list;
	}

	/**
	 * Finds a shown child by its position tag; child indexes need not match adapter positions.
	 */
	private View row(ViewGroup list, int item) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Integer.valueOf(item).equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
		}
		throw new AssertionError("row " + item + " not shown");
	}

	/**
	 * Ten MOVE steps 100 ms apart, then UP at 1100 ms, make a slow drag rather than a fling.
	 */
	private void drag(View list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void rowsGoToTheShortestColumnAndTheEndAsksForMore() {
		// Trace: row 0 goes to column 0 (ends at 100), row 1 to column 1 (300), row 2 to the
		// shorter column 0 at top 100 (ends at 200), and row 3 to column 0 again at top 200, since
		// 200 < 300.
		WaterfallListView list = twoColumnList(100, 300, 100, 100);

		assertEquals(0, row(list, 0).getLeft());
		assertEquals(200, row(list, 1).getLeft());
		assertEquals(0, row(list, 2).getLeft());
		assertEquals(100, row(list, 2).getTop());
		assertEquals(200, row(list, 3).getTop());
		assertEquals(0, calls[1]);

		// Both columns reach 300, past the 250-high view, so dragging up reaches the end and fires
		// load-more once.
		drag(list, 240, 10);

		assertEquals(1, calls[1]);
		// getLoadStatus stays true while loading until stopLoadMore clears it.
		assertTrue(list.getLoadStatus());
		list.stopLoadMore();
		assertTrue(!list.getLoadStatus());
	}

	@Test
	public void pullingDownAtTheTopRefreshes() {
		WaterfallListView list = twoColumnList(100, 100);

		// Pulling down from the top fires refresh only; the two 100-high rows fit, so no load-more
		// follows.
		drag(list, 10, 240);

		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
		assertTrue(list.getLoadStatus());
	}
}
