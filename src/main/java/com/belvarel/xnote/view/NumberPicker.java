/*
 * Builds a vertical three-row picker: a grey row with the previous value, a read-only bold field
 * with the current one, and a grey row with the next. Range state (min, max, optional displayed
 * strings) goes through setValue, which clamps, and updateText, which redraws all three rows. Taps
 * on the outer rows and vertical drags go through changeValueBy, which wraps at the ends and is
 * the only path that calls the listener. onInterceptTouchEvent takes a drag from the child rows
 * once it passes the touch slop, and onTouchEvent turns its distance into steps.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字选择器：显示上一个、当前、下一个值
 *
 * A tap on the value above or below, or a vertical drag, moves the value by one, wrapping
 * around at the ends, and tells the listener. The values are the numbers from min to max, or
 * the displayed values (indexes 0 to length - 1); each is shown with the label after it.
 */
public class NumberPicker extends LinearLayout {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText);
	}

	private final TextView mPrevView;
	private final EditText mInputText;
	private final TextView mNextView;

	private int mMinValue = 0;
	// max below min: no values yet
	private int mMaxValue = -1;
	private int mValue = 0;
	private String[] mDisplayedValues;
	private String mLabel = "";
	private OnValueChangeListener mOnValueChangeListener;

	private final int mTouchSlop;
	private float mLastY;
	private float mDownY;
	private boolean mDragging;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPrevView = addRow(context, 16, Color.GRAY);
		mInputText = new EditText(context);
		// No key listener and no focus: the field only displays the value; it is handed to the
		// listener but never typed into.
		mInputText.setKeyListener(null);
		mInputText.setFocusable(false);
		mInputText.setGravity(Gravity.CENTER);
		mInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mInputText.setTypeface(Typeface.DEFAULT_BOLD);
		addView(mInputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mNextView = addRow(context, 16, Color.GRAY);
		mPrevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(-1);
			}
		});
		mNextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(1);
			}
		});
		// With max still below min this leaves all three rows blank.
		updateText();
	}

	/**
	 * Adds a centred row with 10 dp padding above and below at the end of the layout, so the call
	 * order sets the row order.
	 */
	private TextView addRow(Context context, int textSize, int color) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setTextColor(color);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		view.setPadding(0, padding, 0, padding);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public int getValue() {
		return mValue;
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Re-clamps the current value into the new range; while max is still -1 the range is empty
		// and the value becomes min. Setting min 1 and then max 12 leaves the value at 1.
		setValue(mValue);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		setValue(mValue);
	}

	public void setValue(int value) {
		// Clamps into min..max, or takes min when the range is empty: with 1 to 12, 15 becomes 12
		// and -3 becomes 1. The listener is not told.
		mValue = mMaxValue < mMinValue ? mMinValue : Math.max(mMinValue, Math.min(mMaxValue, value));
		updateText();
	}

	/** The values shown instead of numbers, at indexes 0 to length - 1; null leaves no values. */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		mMinValue = 0;
		// Overrides any earlier min and max with the array's indexes: five strings give values 0
		// to 4.
		mMaxValue = displayedValues == null ? -1 : displayedValues.length - 1;
		setValue(mValue);
	}

	/** A unit shown after each value, e.g. 年. */
	public void setLabel(String label) {
		mLabel = label == null ? "" : label;
		updateText();
	}

	private String textOf(int value) {
		// Displayed strings are indexed by the value's offset from min.
		String text = mDisplayedValues != null ? mDisplayedValues[value - mMinValue] : String.valueOf(value);
		return text + mLabel;
	}

	private int wrap(int value) {
		// Java's % keeps the sign of the dividend, hence the added count and the second %. With 1
		// to 12 (count 12), wrap(0) = 1 + ((-1 % 12) + 12) % 12 = 12, and wrap(13) = 1.
		int count = mMaxValue - mMinValue + 1;
		return mMinValue + ((value - mMinValue) % count + count) % count;
	}

	private void updateText() {
		boolean empty = mMaxValue < mMinValue;
		mInputText.setText(empty ? "" : textOf(mValue));
		// With a single value the outer rows stay blank instead of repeating it.
		boolean more = !empty && mMaxValue > mMinValue;
		mPrevView.setText(more ? textOf(wrap(mValue - 1)) : "");
		mNextView.setText(more ? textOf(wrap(mValue + 1)) : "");
	}

	private void changeValueBy(int step) {
		// An empty range or a single value cannot move, so nothing changes and the listener is not
		// called.
		if (mMaxValue <= mMinValue) {
			return;
		}
		int oldValue = mValue;
		mValue = wrap(mValue + step);
		updateText();
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldValue, mValue, mInputText);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
			mLastY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			// Returning true on down keeps the following move and up events coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
			}
			// each row height of drag moves one value: down shows the previous one
			int step = Math.max(1, mInputText.getHeight());
			while (mDragging && ev.getY() - mLastY >= step) {
				mLastY += step;
				changeValueBy(-1);
			}
			while (mDragging && mLastY - ev.getY() >= step) {
				mLastY -= step;
				changeValueBy(1);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
