/*
 * Keeps row places in content coordinates, apart from what is on screen. relayout, fill and
 * placeNext measure rows one at a time, in position order, into mTops, mBottoms and mColumns, only
 * as far down as the viewport or a scroll needs. updateVisible then attaches, positions and
 * recycles children so that the placed rows overlapping the viewport are the children. Scrolling
 * changes only mScrollY, placing more rows first when moving down; drags, flings run by an
 * OverScroller in computeScroll, and taps come from the touch methods, and subclasses hook in
 * through the protected scroll callbacks.
 */
package com.belvarel.xnote.view.viewhelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A vertically scrolling list of adapter rows laid out in columns ("waterfall"): each row goes
 * to the column that is shortest at that moment; header and footer views span all columns.
 * The column count comes from android:numColumns (1 when absent). Rows that leave the screen
 * are recycled and handed back to the adapter as convertView.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * View type for header and footer views; recycle skips them, so the adapter never gets them.
	 */
	private static final int TYPE_FIXED = -2;

	private static class FixedView {
		View view;
		boolean selectable;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Adapter view type of the row, or TYPE_FIXED; recycle picks the scrap pile by it.
		 */
		int viewType;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected ListAdapter mAdapter;
	private final ArrayList<FixedView> mHeaders = new ArrayList<FixedView>();
	private final ArrayList<FixedView> mFooters = new ArrayList<FixedView>();
	private int mColumnCount = 1;

	// places of the rows in content coordinates (0 = top of the first row)
	private int[] mTops = new int[0];
	/**
	 * Only the first mPlaced entries are valid, and the arrays may be longer than the row count.
	 */
	private int[] mBottoms = new int[0];
	/**
	 * The row's column, or -1 for a header or footer spanning all columns.
	 */
	private int[] mColumns = new int[0];
	/**
	 * Running bottom of each column after the rows placed so far.
	 */
	private int[] mColumnBottoms;
	/**
	 * Count of rows placed; positions 0 to mPlaced - 1 have valid places.
	 */
	private int mPlaced;
	/**
	 * Row count at the last relayout; a different count makes every row placed and bound again.
	 */
	private int mKnownTotal = -1;
	private int mScrollY;
	private int mLastWidth = -1;
	private boolean mDataChanged = true;

	/**
	 * Attached children keyed by position; SparseArray keeps its keys sorted, so keyAt(0) is the
	 * topmost.
	 */
	private final SparseArray<View> mActive = new SparseArray<View>();
	/**
	 * Views bound while placing rows but not yet attached; updateVisible attaches or recycles
	 * them.
	 */
	private final SparseArray<View> mPending = new SparseArray<View>();
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mDownY;
	private float mLastY;
	private boolean mBeingDragged;
	/**
	 * Scroller y already applied, so computeScroll moves by the difference only.
	 */
	private int mLastFlingY;
	/**
	 * True only for a user fling, which alone reports onUserScrolledToEnd.
	 */
	private boolean mFlingByUser;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns });
		// Values below 1 become 1; the count cannot change later, because mColumnBottoms is sized
		// here.
		mColumnCount = Math.max(1, a.getInt(0, 1));
		a.recycle();
		mColumnBottoms = new int[mColumnCount];
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
		mMaximumVelocity = config.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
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
		// Old views go to scrap and the scrap is then cleared, so no view from the old adapter
		// reaches the new one.
		detachAll();
		mScrap.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollY = 0;
		mPlaced = 0;
		mDataChanged = true;
		requestLayout();
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaders.add(fixedView(v, isSelectable));
		mDataChanged = true;
		requestLayout();
	}

	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(fixedView(v, isSelectable));
		mDataChanged = true;
		requestLayout();
	}

	private FixedView fixedView(View v, boolean selectable) {
		FixedView info = new FixedView();
		info.view = v;
		info.selectable = selectable;
		return info;
	}

	private int getTotalCount() {
		return mHeaders.size() + (mAdapter == null ? 0 : mAdapter.getCount()) + mFooters.size();
	}

	private boolean isFixed(int position) {
		return position < mHeaders.size() || position >= getTotalCount() - mFooters.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent allows; the height never depends on the rows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the width matters, since it sets the column width and so the row heights.
		boolean resized = (r - l) != mLastWidth;
		mLastWidth = r - l;
		// New data rebinds and places every row, and a new width places them all again. Any other
		// layout, such as a row's requestLayout, keeps the places above the first attached row.
		if (mDataChanged) {
			mDataChanged = false;
			relayout(0, true);
		} else if (resized) {
			relayout(0, false);
		} else {
			// a row asked for a new layout: the rows above the screen keep their places
			relayout(mActive.size() == 0 ? 0 : mActive.keyAt(0), false);
		}
	}

	/**
	 * Places the rows again from position from on (those before it keep their places) and shows
	 * the ones on screen. With rebind the adapter binds every row again.
	 */
	private void relayout(int from, boolean rebind) {
		int total = getTotalCount();
		// A changed count shifts positions, so no earlier place can be kept.
		if (total != mKnownTotal) {
			mKnownTotal = total;
			rebind = true;
			from = 0;
		}
		if (mTops.length < total) {
			// The arrays at least double, e.g. 5 slots for 7 rows become 10; the new arrays are
			// empty, so placing restarts at 0.
			int size = Math.max(total, mTops.length * 2);
			mTops = new int[size];
			mBottoms = new int[size];
			mColumns = new int[size];
			from = 0;
		}
		if (rebind) {
			detachAll();
		}
		// Rows past mPlaced have no place to keep.
		from = Math.min(from, mPlaced);
		// Replays the kept rows to rebuild the column bottoms they leave.
		for (int i = 0; i < mColumnCount; i++) {
			mColumnBottoms[i] = 0;
		}
		for (int p = 0; p < from; p++) {
			takePlace(p);
		}
		mPlaced = from;
		fill(mScrollY + getViewportHeight());
		// The content may have become shorter, so the scroll is clamped again.
		mScrollY = Math.max(0, Math.min(mScrollY, getMaxScroll()));
		updateVisible();
	}

	private void takePlace(int p) {
		// A spanning row brings every column down to its bottom.
		if (mColumns[p] < 0) {
			for (int i = 0; i < mColumnCount; i++) {
				mColumnBottoms[i] = mBottoms[p];
			}
		} else {
			mColumnBottoms[mColumns[p]] = mBottoms[p];
		}
	}

	/** Places rows until every column reaches bottom or all rows are placed. */
	private void fill(int bottom) {
		int total = getTotalCount();
		// Testing the shortest column fills every column down to bottom, not just one.
		while (mPlaced < total && getShortestBottom() < bottom) {
			placeNext();
		}
	}

	private void placeNext() {
		int p = mPlaced;
		// A view already attached is measured as it is; otherwise the new view waits in mPending,
		// so updateVisible attaches it instead of binding the row again.
		View child = mActive.get(p);
		if (child == null) {
			child = obtainView(p);
			mPending.put(p, child);
		}
		int height = measureRow(child, p);
		if (isFixed(p)) {
			// Spanning rows start below the tallest column, so they overlap no row above.
			int top = getTallestBottom();
			mColumns[p] = -1;
			mTops[p] = top;
		} else {
			// Takes the shortest column, ties going left: bottoms 300, 250 and 250 give column 1.
			int column = 0;
			for (int i = 1; i < mColumnCount; i++) {
				if (mColumnBottoms[i] < mColumnBottoms[column]) {
					column = i;
				}
			}
			mColumns[p] = column;
			mTops[p] = mColumnBottoms[column];
		}
		mBottoms[p] = mTops[p] + height;
		takePlace(p);
		mPlaced++;
	}

	private int getShortestBottom() {
		int min = mColumnBottoms[0];
		for (int i = 1; i < mColumnCount; i++) {
			min = Math.min(min, mColumnBottoms[i]);
		}
		return min;
	}

	private int getTallestBottom() {
		int max = mColumnBottoms[0];
		for (int i = 1; i < mColumnCount; i++) {
			max = Math.max(max, mColumnBottoms[i]);
		}
		return max;
	}

	private int getViewportHeight() {
		return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	private int getColumnWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumnCount;
	}

	private int getMaxScroll() {
		return Math.max(0, getTallestBottom() - getViewportHeight());
	}

	private View obtainView(int p) {
		int headers = mHeaders.size();
		int items = getTotalCount() - headers - mFooters.size();
		View child;
		int type = TYPE_FIXED;
		if (p < headers) {
			child = mHeaders.get(p).view;
		} else if (p >= headers + items) {
			child = mFooters.get(p - headers - items).view;
		} else {
			type = mAdapter.getItemViewType(p - headers);
			ArrayList<View> scraps = mScrap.get(type);
			View scrap = scraps == null || scraps.isEmpty() ? null : scraps.remove(scraps.size() - 1);
			child = mAdapter.getView(p - headers, scrap, this);
			// The adapter made a new view instead of reusing the scrap, so the scrap goes back on
			// its pile.
			if (scrap != null && scrap != child) {
				scraps.add(scrap);
			}
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams lp;
		if (params instanceof LayoutParams) {
			lp = (LayoutParams) params;
		} else {
			// Missing or foreign params are replaced with this class's type, so viewType can be
			// stored.
			lp = params == null ? (LayoutParams) generateDefaultLayoutParams() : new LayoutParams(params);
			child.setLayoutParams(lp);
		}
		lp.viewType = type;
		return child;
	}

	private int measureRow(View child, int p) {
		// A GONE row takes no height but keeps its position.
		if (child.getVisibility() == View.GONE) {
			return 0;
		}
		int width = isFixed(p) ? getWidth() - getPaddingLeft() - getPaddingRight() : getColumnWidth();
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A fixed height is measured exactly; MATCH_PARENT, WRAP_CONTENT or no params let the row
		// choose its own height.
		int heightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
		return child.getMeasuredHeight();
	}

	private boolean isOnScreen(int p) {
		int top = mScrollY;
		int bottom = mScrollY + getViewportHeight();
		// A zero-height row counts when its top lies inside the half-open viewport range; other
		// rows count when they overlap it at all.
		if (mTops[p] == mBottoms[p]) {
			return mTops[p] >= top && mTops[p] < bottom;
		}
		return mBottoms[p] > top && mTops[p] < bottom;
	}

	/** Attaches and lays out the placed rows on screen; detaches and recycles the others. */
	private void updateVisible() {
		// Goes backwards because removeAt shifts the later entries.
		for (int i = mActive.size() - 1; i >= 0; i--) {
			int p = mActive.keyAt(i);
			if (p >= mPlaced || !isOnScreen(p)) {
				View child = mActive.valueAt(i);
				mActive.removeAt(i);
				removeViewInLayout(child);
				recycle(child);
			}
		}
		int columnWidth = getColumnWidth();
		for (int p = 0; p < mPlaced; p++) {
			if (!isOnScreen(p)) {
				continue;
			}
			View child = mActive.get(p);
			if (child == null) {
				child = mPending.get(p);
				if (child != null) {
					mPending.remove(p);
				} else {
					child = obtainView(p);
					// A row bound again, e.g. after scrolling back, may measure to another height
					// than when placed; the next layout then places rows again from the first
					// attached one.
					if (measureRow(child, p) != mBottoms[p] - mTops[p]) {
						// bound again with another height: place the rows again on the next pass
						requestLayout();
					}
				}
				mActive.put(p, child);
				// The child index keeps the children in position order.
				addViewInLayout(child, mActive.indexOfKey(p), child.getLayoutParams(), true);
			}
			int left = getPaddingLeft() + (mColumns[p] < 0 ? 0 : mColumns[p] * columnWidth);
			int top = getPaddingTop() + mTops[p] - mScrollY;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// Views bound for rows placed below the viewport were not needed and go to scrap.
		for (int i = 0; i < mPending.size(); i++) {
			recycle(mPending.valueAt(i));
		}
		mPending.clear();
		invalidate();
	}

	private void detachAll() {
		for (int i = 0; i < mActive.size(); i++) {
			View child = mActive.valueAt(i);
			removeViewInLayout(child);
			recycle(child);
		}
		mActive.clear();
	}

	private void recycle(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params instanceof LayoutParams && ((LayoutParams) params).viewType != TYPE_FIXED) {
			int type = ((LayoutParams) params).viewType;
			ArrayList<View> scraps = mScrap.get(type);
			if (scraps == null) {
				scraps = new ArrayList<View>();
				mScrap.put(type, scraps);
			}
			scraps.add(child);
		}
	}

	/**
	 * Moves the content by dy pixels (positive: towards the end), as far as it goes. Returns
	 * whether it moved.
	 */
	protected boolean scrollContentBy(int dy) {
		int target = mScrollY + dy;
		// Rows the target needs are placed before clamping, so getMaxScroll counts them.
		if (dy > 0) {
			fill(target + getViewportHeight());
		}
		// With a viewport of 800 and a tallest column of 2000 the maximum is 1200, so at 1100 a dy
		// of 300 stops at 1200.
		target = Math.max(0, Math.min(target, getMaxScroll()));
		if (target == mScrollY) {
			return false;
		}
		mScrollY = target;
		updateVisible();
		onContentScrolled(mScrollY);
		return true;
	}

	/** The content offset changed (scrollY: pixels scrolled from the top). */
	protected void onContentScrolled(int scrollY) {
	}

	/** A scroll of the user's (drag or fling) towards the end reached the end of the list. */
	protected void onUserScrolledToEnd() {
	}

	/** The user drags the list by deltaY pixels (positive: towards the end). */
	protected void onTouchScroll(int deltaY) {
		scrollContentBy(deltaY);
		// Reported on every such move while the list stays at its end, not just once.
		if (deltaY > 0 && isAtEnd()) {
			onUserScrolledToEnd();
		}
	}

	/** The user's finger left the list after a drag. */
	protected void onTouchRelease() {
	}

	protected boolean isAtTop() {
		return mScrollY == 0;
	}

	protected boolean isAtEnd() {
		// The end counts only once every row is placed, not just those placed so far.
		return mPlaced == getTotalCount() && mScrollY >= getMaxScroll();
	}

	public void smoothScrollBy(int distance) {
		mScroller.abortAnimation();
		mFlingByUser = false;
		mLastFlingY = 0;
		// Runs from 0 to distance in 250 ms; computeScroll applies each step's change.
		mScroller.startScroll(0, 0, 0, distance, 250);
		postInvalidateOnAnimation();
	}

	/** Scrolls until the row at position (headers counted) is at the top, or as far as it goes. */
	public void smoothScrollToPosition(int position) {
		int total = getTotalCount();
		if (position < 0 || position >= total) {
			return;
		}
		// A changed count leaves the arrays stale, so all rows are placed again first.
		if (total != mKnownTotal) {
			relayout(0, true);
		}
		// Places rows down to the target and a screen below it, so the target can reach the top
		// unless the list ends first.
		while (mPlaced <= position) {
			placeNext();
		}
		fill(mTops[position] + getViewportHeight());
		int target = Math.min(mTops[position], getMaxScroll());
		smoothScrollBy(target - mScrollY);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int dy = y - mLastFlingY;
			mLastFlingY = y;
			// When the content can no longer move, at an edge, the animation stops; otherwise
			// another frame is requested.
			if (dy != 0 && !scrollContentBy(dy)) {
				mScroller.abortAnimation();
			} else {
				postInvalidateOnAnimation();
			}
			if (mFlingByUser && dy > 0 && isAtEnd()) {
				onUserScrolledToEnd();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A new gesture starts with an empty velocity history.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			// a touch during a fling stops it and is no tap on a row
			mBeingDragged = !mScroller.isFinished();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// A vertical move past the slop makes the touch a drag and takes it from the children.
			if (!mBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN always passes onInterceptTouchEvent first, which tracked it
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			trackVelocity(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev.getY());
			}
			if (mBeingDragged) {
				// Only whole pixels are scrolled, and mLastY moves by the same amount so the
				// fraction carries over: going from 100.0 to 97.6 scrolls 2 and leaves mLastY at
				// 98.0.
				int delta = (int) (mLastY - ev.getY());
				mLastY -= delta;
				if (delta != 0) {
					onTouchScroll(delta);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				onTouchRelease();
				if (Math.abs(velocity) > mMinimumVelocity) {
					mFlingByUser = true;
					mLastFlingY = 0;
					// An upward finger gives a negative velocity, which becomes a positive scroll
					// towards the end. The limits are unbounded because scrollContentBy clamps and
					// computeScroll stops at an edge.
					mScroller.fling(0, 0, 0, -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
					postInvalidateOnAnimation();
				}
			} else {
				// An ACTION_UP without a drag is a tap on the row under it.
				clickAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				onTouchRelease();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void startDrag(float y) {
		mBeingDragged = true;
		mLastY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		mBeingDragged = false;
		if (mVelocityTracker != null) {
			// Released after each gesture; trackVelocity obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void clickAt(float x, float y) {
		for (int i = 0; i < mActive.size(); i++) {
			View child = mActive.valueAt(i);
			if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				int p = mActive.keyAt(i);
				int headers = mHeaders.size();
				// Headers and footers report a click only when added as selectable, with id -1;
				// adapter rows pass the adapter's item id.
				if (p < headers) {
					if (mHeaders.get(p).selectable) {
						performItemClick(child, p, -1);
					}
				} else if (isFixed(p)) {
					// The footer index is the position minus the count of rows before the footers.
					if (mFooters.get(p - (getTotalCount() - mFooters.size())).selectable) {
						performItemClick(child, p, -1);
					}
				} else {
					performItemClick(child, p, mAdapter.getItemId(p - headers));
				}
				return;
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Rows default to full width and their own height; measureRow sets the width itself.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
