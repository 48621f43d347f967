/*
 * Keeps RadioButtons at any depth under a LinearLayout mutually exclusive. When a child is added,
 * each button under it gets an id if it has none, and the shared mChildListener is attached to it.
 * Checking a button unchecks the one stored in mCheckedId and reports the new id to the group's
 * listener. Only buttons already inside a child when it is added are joined.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：与RadioGroup相同，但其中的RadioButton可以放在子布局里（如与输入框同行）
 */
public class CustomRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	/**
	 * Stays NO_ID until a button is checked; unchecking a button does not reset it.
	 */
	private int mCheckedId = View.NO_ID;
	/**
	 * Set while the old button is unchecked, so that change is not taken as a new selection.
	 */
	private boolean mProtectFromCheckedChange;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			// Re-checking the current button only reports it again; findViewById finds the old
			// button at any depth below the group.
			if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
				mProtectFromCheckedChange = true;
				View checked = findViewById(mCheckedId);
				if (checked instanceof RadioButton) {
					((RadioButton) checked).setChecked(false);
				}
				mProtectFromCheckedChange = false;
			}
			mCheckedId = buttonView.getId();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(CustomRadioGroup.this, mCheckedId);
			}
		}
	};

	public CustomRadioGroup(Context context) {
		super(context);
	}

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup routes its other addView overloads here, so buttons in inflated layouts are
		// joined too.
		super.addView(child, index, params);
		joinRadioButtons(child);
	}

	/** Takes the radio buttons in child and below it into the group. */
	private void joinRadioButtons(View child) {
		if (child instanceof RadioButton) {
			// The checked button is stored and found again by id, so every button needs one.
			if (child.getId() == View.NO_ID) {
				child.setId(View.generateViewId());
			}
			// A button checked in the layout becomes the selection at once, before the listener is
			// attached; a later checked one unchecks it.
			if (((RadioButton) child).isChecked()) {
				mChildListener.onCheckedChanged((RadioButton) child, true);
			}
			((RadioButton) child).setOnCheckedChangeListener(mChildListener);
		} else if (child instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) child;
			for (int i = 0; i < group.getChildCount(); i++) {
				joinRadioButtons(group.getChildAt(i));
			}
		}
	}
}
