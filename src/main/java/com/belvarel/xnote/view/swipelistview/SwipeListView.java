/*
 * Tracks touches itself to drag a row's front view sideways, then settles it open or closed with a
 * translation animation when the finger lifts. mOpenedPosition names the one open row, and
 * layoutChildren reapplies every row's translation and back visibility after each layout, because
 * rows are recycled views. The listener hears a swipe's start, each move, the open and the close,
 * plus clicks routed through performItemClick; a data change or a new adapter forgets the open
 * row.
 */
package com.belvarel.xnote.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvarel.xnote.R;

/**
 * A list whose rows swipe open to show a back view. Each row holds a front view (id front) over
 * a back view (id back, hidden while the row is closed); a left swipe moves the front view left
 * until offsetLeft pixels of the row width remain covered, revealing the back view's buttons.
 * Tapping an open row's front view closes it; an adapter closes a row from its back view with
 * closeAnimate(position, true), which reports onClosed(position, false, true).
 */
public class SwipeListView extends ListView {

	/**
	 * A row can be dragged only in the left mode with the reveal action; other values disable
	 * swiping for it.
	 */
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private SwipeListViewListener mListener;
	private int mSwipeMode = SWIPE_MODE_LEFT;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft;
	/**
	 * At 0 or less the front view moves at once, without animation.
	 */
	private long mAnimationTime;
	private boolean mOpenOnLongPress;

	/**
	 * Adapter position of the open row, or INVALID_POSITION when none is open.
	 */
	private int mOpenedPosition = INVALID_POSITION;

	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	/**
	 * Front view of the touched row if it may be swiped, else null, which makes ACTION_MOVE ignore
	 * the gesture.
	 */
	private View mSwipeFront;
	/**
	 * Translation when the swipe began, so dragging an open row starts from its open place.
	 */
	private float mStartX;
	/**
	 * True from passing the slop until the finger lifts; layoutChildren leaves that row alone
	 * meanwhile.
	 */
	private boolean mSwiping;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Positions may now mean other items, so the open mark is dropped and the next layout
			// closes every row on screen.
			mOpenedPosition = INVALID_POSITION;
			if (mListener != null) {
				mListener.onListChanged();
			}
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens a swipeable row unless it is already open; returning false
				// leaves the press unhandled.
				if (mOpenOnLongPress && view.findViewById(R.id.front) != null && position != mOpenedPosition) {
					openAnimate(position);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the shown adapter's
		// changes reset the open row.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOpenedPosition = INVALID_POSITION;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}

	private View frontOf(int position) {
		// Null when the row is off screen or has no front view.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	/** A closed row's back view is hidden, so that its buttons take no touch meant for the front. */
	private void showBack(int position, boolean show) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View back = row == null ? null : row.findViewById(R.id.back);
		if (back != null) {
			back.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private float openX(View front) {
		// An offset of 200 on a 1080-pixel row gives -880; an offset wider than the row gives 0,
		// so the row does not move.
		return Math.min(0, mOffsetLeft - front.getWidth());
	}

	private void moveFront(View front, float x, final Runnable done) {
		// Cancelling first stops a running animation from moving the view afterwards; done runs at
		// once, even for a row off screen.
		if (front == null || mAnimationTime <= 0) {
			if (front != null) {
				front.animate().cancel();
				front.setTranslationX(x);
			}
			done.run();
		} else {
			front.animate().translationX(x).setDuration(mAnimationTime).withEndAction(done);
		}
	}

	public void openAnimate(final int position) {
		// Opening another row first closes the open one.
		if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != position) {
			closeAnimate(mOpenedPosition, false);
		}
		View front = frontOf(position);
		// Set before the animation, so touches and layouts during it already treat the row as
		// open.
		mOpenedPosition = position;
		showBack(position, true);
		moveFront(front, front == null ? 0 : openX(front), new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onOpened(position, false);
				}
			}
		});
	}

	/**
	 * Closes the row; isClick tells the listener the close came from a tap on the row's back
	 * view.
	 */
	public void closeAnimate(final int position, final boolean isClick) {
		if (mOpenedPosition == position) {
			mOpenedPosition = INVALID_POSITION;
		}
		if (mListener != null) {
			mListener.onStartClose(position, false);
		}
		moveFront(frontOf(position), 0, new Runnable() {
			@Override
			public void run() {
				// A row opened again while it was closing keeps its back view visible.
				if (mOpenedPosition != position) {
					showBack(position, false);
				}
				if (mListener != null) {
					mListener.onClosed(position, false, isClick);
				}
			}
		});
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// recycled rows show their own position's state
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			// The row being dragged keeps the finger's translation; others show open only at the
			// open position.
			if (front != null && !(mSwiping && front == mSwipeFront)) {
				front.setTranslationX(first + i == mOpenedPosition ? openX(front) : 0);
				showBack(first + i, first + i == mOpenedPosition);
			}
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		View front = view.findViewById(R.id.front);
		if (front != null) {
			if (position == mOpenedPosition) {
				// The tap is on the back view when the last down point lies right of the shifted
				// front edge: row left 0, front right 1080 and translation -880 give 200, so a tap
				// at x 500 hits the back.
				if (mDownX >= view.getLeft() + front.getRight() + front.getTranslationX()) {
					if (mListener != null) {
						mListener.onClickBackView(position);
					}
				} else {
					// A tap on an open row's front closes it instead of reporting a front click.
					closeAnimate(position, false);
				}
			} else if (mListener != null) {
				mListener.onClickFrontView(position);
			}
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a swipe starts, returning true takes the rest of the gesture away from the rows.
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe of a row; true while the gesture is one. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			mSwiping = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			// Touching any other row closes the open one, even if the touch becomes a scroll.
			if (mOpenedPosition != INVALID_POSITION && mDownPosition != mOpenedPosition) {
				closeAnimate(mOpenedPosition, false);
			}
			mSwipeFront = null;
			if (mDownPosition != INVALID_POSITION) {
				int mode = mListener == null ? -1 : mListener.onChangeSwipeMode(mDownPosition);
				if ((mode == -1 ? mSwipeMode : mode) == SWIPE_MODE_LEFT && mSwipeActionLeft == SWIPE_ACTION_REVEAL) {
					mSwipeFront = frontOf(mDownPosition);
				}
			}
			// ACTION_DOWN is never claimed, so ListView still sees it for taps and scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mSwipeFront == null || mVelocityTracker == null) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			float dx = ev.getX() - mDownX;
			if (!mSwiping) {
				// A closed row opens only by a leftward drag and the open row closes only by a
				// rightward one; the drag must also pass the slop and be more horizontal than
				// vertical.
				boolean opening = mDownPosition != mOpenedPosition;
				if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)
						|| (opening ? dx > 0 : dx < 0)) {
					return false;
				}
				mSwiping = true;
				mStartX = mSwipeFront.getTranslationX();
				showBack(mDownPosition, true);
				// The parent may no longer take the gesture, and ListView gets a cancel so it
				// drops its pressed row, pending click and scroll tracking.
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (opening && mListener != null) {
					mListener.onStartOpen(mDownPosition, mSwipeActionLeft, false);
				}
			}
			// Clamped between open and closed: with openX -880, a 300-pixel leftward drag from 0
			// gives -300, while 1000 pixels stops at -880.
			float x = Math.max(openX(mSwipeFront), Math.min(0, mStartX + dx));
			mSwipeFront.setTranslationX(x);
			if (mListener != null) {
				mListener.onMove(mDownPosition, x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mSwiping = false;
			boolean open;
			// A fast enough fling on ACTION_UP decides by its direction, leftward opening.
			// Otherwise, and always on cancel, the row opens when dragged past half its open
			// distance, e.g. -500 beyond -440.
			if (Math.abs(velocity) > mMinimumVelocity && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				open = velocity < 0;
			} else {
				open = mSwipeFront.getTranslationX() < openX(mSwipeFront) / 2;
			}
			if (open) {
				openAnimate(mDownPosition);
			} else {
				closeAnimate(mDownPosition, false);
			}
			return true;
		}
		return false;
	}
}
