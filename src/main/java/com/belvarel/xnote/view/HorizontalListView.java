/*
 * Lays out adapter rows side by side and scrolls them by touch or fling, keeping views only for
 * rows on screen. Rows are measured once, in order, and their running right edges go into mRights.
 * mScrollX is the content offset, mActive holds the shown rows by position, and mScrap holds
 * detached views handed back to getView. scrollContentBy alone measures, clamps, removes and
 * places rows, and layout, drags and flings all go through it. A data change or resize discards
 * all measurements at the next layout.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * 横向滚动的列表：行宽度按内容，高度与列表相同；移出屏幕的行交还适配器复用
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final SparseArray<View> mActive = new SparseArray<View>();
	private final ArrayList<View> mScrap = new ArrayList<View>();
	// right edges of the measured rows, in content coordinates
	private final ArrayList<Integer> mRights = new ArrayList<Integer>();
	/**
	 * Content pixels hidden off the left, kept between 0 and content width minus view width.
	 */
	private int mScrollX;
	/**
	 * Starts true, so the first layout builds rows from scratch.
	 */
	private boolean mDataChanged = true;

	private final OverScroller mScroller;
	private final GestureDetector mGestureDetector;
	private final int mTouchSlop;
	/**
	 * Copy of the last down, replayed to the detector when the list takes over a gesture part-way
	 * through.
	 */
	private MotionEvent mDownEvent;
	private boolean mDetectorHasDown;
	/**
	 * The part of the fling already applied; computeScroll moves the content only by the
	 * difference.
	 */
	private int mLastFlingX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only marks the change; the rows are rebuilt in the layout it requests.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so moving the finger left gives
				// a positive value and reveals later rows.
				scrollContentBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// Runs unbounded from 0; the velocity is negated so a leftward fling advances the
				// content, and scrollContentBy does the clamping.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < mActive.size(); i++) {
					View child = mActive.valueAt(i);
					// Only x is tested, since every row fills the list's inner height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mActive.keyAt(i);
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Views from the old adapter are not reused for the new one.
		mScrap.clear();
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A resize changes row heights and the visible width, so rows are bound and measured again
		// then too.
		if (mDataChanged || changed) {
			mDataChanged = false;
			// every row is bound and measured again
			for (int i = 0; i < mActive.size(); i++) {
				removeViewInLayout(mActive.valueAt(i));
				mScrap.add(mActive.valueAt(i));
			}
			mActive.clear();
			mRights.clear();
		}
		// Re-clamps the offset and lays out the visible rows without moving them.
		scrollContentBy(0);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private View obtainView(int position) {
		// Takes the newest scrap view; if getView returns a different view, the scrap goes back to
		// the pool.
		View scrap = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View child = mAdapter.getView(position, scrap, this);
		if (scrap != null && scrap != child) {
			mScrap.add(scrap);
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// A fixed width in params is exact; any other width is UNSPECIFIED, so the row takes its
		// content width, while the height is always the list's inner height.
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
		// preventRequestLayout keeps attaching a row from starting another layout pass.
		addViewInLayout(child, -1, params, true);
		return child;
	}

	private int leftOf(int position) {
		// Rows touch end to end, e.g. widths 100, 80 and 120 give mRights [100, 180, 300], so
		// leftOf(2) is 180.
		return position == 0 ? 0 : mRights.get(position - 1);
	}

	/** Moves the content by dx pixels (positive: towards the end) and shows the rows on screen. */
	private boolean scrollContentBy(int dx) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int target = mScrollX + dx;
		// measure rows until the screen is covered
		while (mRights.size() < count() && (mRights.isEmpty() || mRights.get(mRights.size() - 1) < target + width)) {
			// The next row's position is the number measured so far; it is kept in mActive until
			// the pruning below.
			int position = mRights.size();
			View child = obtainView(position);
			mRights.add(leftOf(position) + child.getMeasuredWidth());
			mActive.put(position, child);
		}
		int contentWidth = mRights.isEmpty() ? 0 : mRights.get(mRights.size() - 1);
		// Clamps to [0, contentWidth - width], e.g. width 300 and content ending at 450 turn a
		// target of 200 into 150; content narrower than the view keeps the offset at 0.
		target = Math.max(0, Math.min(target, contentWidth - width));
		// computeScroll stops a fling when this is false, i.e. an edge holds the offset still.
		boolean moved = target != mScrollX;
		mScrollX = target;
		// Runs backwards because removeAt shifts later indices. A row stays only if it overlaps
		// [mScrollX, mScrollX + width); in the example, row 0 (ending at 100) is detached.
		for (int i = mActive.size() - 1; i >= 0; i--) {
			int position = mActive.keyAt(i);
			if (mRights.get(position) <= mScrollX || leftOf(position) >= mScrollX + width) {
				removeViewInLayout(mActive.valueAt(i));
				mScrap.add(mActive.valueAt(i));
				mActive.removeAt(i);
			}
		}
		for (int position = 0; position < mRights.size(); position++) {
			if (mRights.get(position) <= mScrollX || leftOf(position) >= mScrollX + width) {
				continue;
			}
			View child = mActive.get(position);
			// Rows scrolled back into view were detached earlier and are bound again here.
			if (child == null) {
				child = obtainView(position);
				mActive.put(position, child);
			}
			// Content x minus the offset gives the screen x; in the example row 1 starts at 100 -
			// 150 = -50, past the left padding.
			int childLeft = getPaddingLeft() + leftOf(position) - mScrollX;
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		invalidate();
		return moved;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			// getCurrX is cumulative, so only the step since the last frame is applied.
			if (!scrollContentBy(x - mLastFlingX)) {
				mScroller.forceFinished(true);
			}
			mLastFlingX = x;
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a row keeps a tap; a sideways drag moves the list
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// obtain gives a pooled copy, so the previous saved down is recycled before it is
			// replaced.
			if (mDownEvent != null) {
				mDownEvent.recycle();
			}
			mDownEvent = MotionEvent.obtain(ev);
			mDetectorHasDown = false;
			mScroller.forceFinished(true);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownEvent != null) {
			float dx = Math.abs(ev.getX() - mDownEvent.getX());
			// Takes the gesture only for a mostly sideways move past the slop, e.g. 20 px across
			// and 5 down with a slop of 8; until then rows get the events and can handle taps.
			return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownEvent.getY());
		}
		// Returning false on a down lets a row receive it; if no row takes it, the events come to
		// onTouchEvent directly.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDetectorHasDown) {
			// after taking the gesture from a row, the detector first gets where it began
			mDetectorHasDown = true;
			// A gesture taken over part-way arrives here as a move, so the saved down is fed first
			// to give scroll and fling a start point.
			if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && mDownEvent != null) {
				mGestureDetector.onTouchEvent(mDownEvent);
			}
		}
		mGestureDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDetectorHasDown = false;
		}
		// Always consumes, so the list keeps receiving the rest of the gesture.
		return true;
	}
}
