/*
 * Shows the location types from R.array.location_type_array in a picker and returns the chosen one
 * as the "type" extra on confirm. Cancel goes back without setting a result here. mCurrentType
 * tracks the picker through its change listener.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvarel.xnote.R;
import com.belvarel.xnote.view.NumberPicker;

/**
 * Type Picker Activity
 */
public class TypePickerActivity extends Activity {

	private Button mConfirmButton;
	private Button mCancelButton;
	private NumberPicker mTypePicker;

	private String[] mTypeList;
	private String mCurrentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_picker_layout);

		mConfirmButton = (Button) findViewById(R.id.typepicker_do);
		mCancelButton = (Button) findViewById(R.id.typepicker_cancel);
		mTypePicker = (NumberPicker) findViewById(R.id.type_picker);

		mConfirmButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);

		mTypeList = getResources().getStringArray(R.array.location_type_array);
		mTypePicker.setFocusable(true);
		mTypePicker.setFocusableInTouchMode(true);
		mTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal, EditText editText) {
				// Picker values serve directly as indices into mTypeList, so the picker's range
				// must stay within the array bounds.
				mCurrentType = mTypeList[newVal];
			}
		});

		mTypePicker.setDisplayedValues(mTypeList);
		// Set from the picker's current value so that confirming without scrolling still returns a
		// type instead of null.
		mCurrentType = mTypeList[mTypePicker.getValue()];
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.typepicker_cancel:
				onBackPressed();
				break;
			case R.id.typepicker_do:
				Intent intent = new Intent();
				// The result carries the type text itself, not its index.
				intent.putExtra("type", mCurrentType);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

}
