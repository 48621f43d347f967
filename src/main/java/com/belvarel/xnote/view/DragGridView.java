/*
 * A GridView that reports the full height of all its rows and lets a long press drag a cell to a
 * new place. dispatchTouchEvent schedules startDrag after the long-press timeout and cancels it if
 * the finger moves past the touch slop. While a drag lasts, moves go to dragTo and the release
 * goes to stopDrag instead of the grid. Dragging works only with a DragGridBaseAdapter, whose
 * reorderItems and setHideItem follow the dragged position, while dispatchDraw paints a snapshot
 * of the cell under the finger.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.belvarel.xnote.adapter.DragGridBaseAdapter;

/**
 * 可拖动排序的图片网格（高度随内容展开）
 *
 * A long press on a cell picks it up; it follows the finger and the cells move aside as it
 * passes over them (the adapter reorders its items). Empty (null) items, such as the "add" tile,
 * are neither picked up nor moved.
 */
public class DragGridView extends GridView {

	private final int mTouchSlop;
	private final Paint mDragPaint = new Paint();
	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	private int mDragPosition = INVALID_POSITION;
	private boolean mDragging;
	private Bitmap mDragBitmap;
	private int mOffsetX;
	private int mOffsetY;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 180 of 255 makes the floating snapshot partly see-through.
		mDragPaint.setAlpha(180);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so with AT_MOST the
		// grid measures every row and never scrolls on its own.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private boolean isDraggable(int position) {
		// Only a non-null item of a DragGridBaseAdapter can be picked up or moved aside.
		return position != INVALID_POSITION && getAdapter() instanceof DragGridBaseAdapter
				&& getAdapter().getItem(position) != null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mMoveX = x;
			mDownY = mMoveY = y;
			mDragPosition = pointToPosition(x, y);
			if (isDraggable(mDragPosition)) {
				// The runnable fires only if no up, cancel or move past the slop removes it within
				// the timeout.
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				dragTo(x, y);
				// While dragging, moves are consumed and never reach the grid, so it neither
				// scrolls nor presses cells.
				return true;
			}
			if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			if (mDragging) {
				stopDrag();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		View cell = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return;
		}
		mDragging = true;
		mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(mDragBitmap));
		// The offset from the down point keeps the snapshot where the cell was grabbed.
		mOffsetX = mDownX - cell.getLeft();
		mOffsetY = mDownY - cell.getTop();
		if (getParent() != null) {
			// Stops ancestors, such as an enclosing list, from taking the gesture as a scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// the cell under the finger lets go of the touch
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		// Goes to super rather than to this class's dispatchTouchEvent, which would take a cancel
		// as the end of the drag just begun.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		((DragGridBaseAdapter) getAdapter()).setHideItem(mDragPosition);
		invalidate();
	}

	private void dragTo(int x, int y) {
		mMoveX = x;
		mMoveY = y;
		int position = pointToPosition(x, y);
		if (position != mDragPosition && isDraggable(position)) {
			DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
			// E.g. dragging from 0 over 2 calls reorderItems(0, 2); the item now at 2 is the
			// dragged one, so that position is hidden instead.
			adapter.reorderItems(mDragPosition, position);
			adapter.setHideItem(position);
			mDragPosition = position;
		}
		invalidate();
	}

	private void stopDrag() {
		mDragging = false;
		mDragBitmap = null;
		((DragGridBaseAdapter) getAdapter()).setHideItem(INVALID_POSITION);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			// Drawn after the children so it floats above them, with its top-left at the finger
			// minus the grab offset.
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mDragPaint);
		}
	}
}
