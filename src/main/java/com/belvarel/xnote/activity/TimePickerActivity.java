/*
 * Lets the user pick a day of the current month, an hour and a minute, starting from a time given
 * in seconds. onCreate reads "fullTime" and "position" from the intent, loads the time into
 * calendar, copies its fields into the mCur fields and sets up the three pickers from them. Each
 * picker's listener then keeps its mCur field in step. Confirm writes the picked values back into
 * calendar and returns the result in seconds, with the position unchanged; year and month are
 * never changed.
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Time Picker Activity
 */
public class TimePickerActivity extends Activity {

	private Button mConfirmButton;
	private Button mCancelButton;
	private NumberPicker mHourPicker;
	private NumberPicker mMinPicker;
	private NumberPicker mDayPicker;

	/**
	 * Working copies of the calendar fields. mCurMonth is 1-based, unlike Calendar.MONTH.
	 */
	private int mCurYear;
	private int mCurMonth;
	private int mCurDay;
	private int mCurHour;
	private int mCurMin;

	Date curDate = new Date(System.currentTimeMillis()); // get current date
	private long mInitialTime;
	private int mPosition;

	/**
	 * Months with 31 and with 30 days. February is the only month in neither list, so it falls to
	 * the leap-year branch in setDayPicker.
	 */
	Integer[] bigMonArray = { 1, 3, 5, 7, 8, 10, 12 };
	Integer[] littleMonArray = { 4, 6, 9, 11 };

	List<Integer> bigList;
	List<Integer> littleList;
	
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker_layout);

		mConfirmButton = (Button) findViewById(R.id.timepicker_do);
		mCancelButton = (Button) findViewById(R.id.timepicker_cancel);
		mDayPicker = (NumberPicker) findViewById(R.id.timepicker_day);
		mHourPicker = (NumberPicker) findViewById(R.id.timepicker_hour);
		mMinPicker = (NumberPicker) findViewById(R.id.timepicker_min);

		// Times cross the intent in seconds, so the default is the current time divided by 1000,
		// and setCalendar multiplies back. For example, a fullTime of 90 becomes 90000 ms.
		mInitialTime = getIntent().getLongExtra("fullTime",
				curDate.getTime() / 1000); // get the timestamp or get
											// currentTimeMillis
		mPosition = getIntent().getIntExtra("position", 0);
		bigList = Arrays.asList(bigMonArray);
		littleList = Arrays.asList(littleMonArray);

		setCalendar(mInitialTime);

		setCurTimeFields();

		setCurTime();

		mConfirmButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);
	}

	private void setCalendar(long time) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000);
	}
	
	// get time fields
	private void setCurTimeFields() {
		mCurYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 makes the value match the month numbers in
		// bigMonArray and littleMonArray.
		mCurMonth = calendar.get(Calendar.MONTH) + 1;
		mCurDay = calendar.get(Calendar.DATE);
		mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
		mCurMin = calendar.get(Calendar.MINUTE);
	}

	// set current time
	private void setCurTime() {
		setDayPicker(mCurYear, mCurMonth, mCurDay);
		setHourPicker(mCurHour);
		setMinPicker(mCurMin);
	}

	private void setDayPicker(int curYear, int curMonth, int curDay) {
		if (bigList.contains(curMonth)) {
			mDayPicker.setMaxValue(31);
		} else if (littleList.contains(curMonth)) {
			mDayPicker.setMaxValue(30);
		} else {
			// A year counts as leap when it is divisible by 4 but not by 100, or divisible by 400.
			// So a year divisible by 100 but not by 400 gets 28 days.
			if ((mCurYear % 4 == 0) && (mCurYear % 100 != 0) || (mCurYear % 400) == 0) {
				mDayPicker.setMaxValue(29);// February has 29 days
			} else {
				mDayPicker.setMaxValue(28);// February has 28 days
			}
		}

		mDayPicker.setMinValue(1);
		mDayPicker.setLabel(getResources().getString(
				R.string.date_picker_day_item_str));
		mDayPicker.setValue(mCurDay);// set current day

		mDayPicker.setFocusable(true);
		mDayPicker.setFocusableInTouchMode(true);
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal, EditText editText) {
				mCurDay = newVal;
			}
		});

	}

	private void setHourPicker(int curHour) {
		mHourPicker.setMaxValue(23);
		mHourPicker.setMinValue(0);
		mHourPicker.setLabel(getResources().getString(
				R.string.time_picker_hour_item_str));
		mHourPicker.setValue(curHour);

		mHourPicker.setFocusable(true);
		mHourPicker.setFocusableInTouchMode(true);
		mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal, EditText editText) {
				mCurHour = newVal;
			}
		});
	}

	private void setMinPicker(int curMin) {
		mMinPicker.setMaxValue(59);
		mMinPicker.setMinValue(0);
		mMinPicker.setLabel(getResources().getString(
				R.string.time_picker_min_item_str));
		mMinPicker.setValue(curMin);

		mMinPicker.setFocusable(true);
		mMinPicker.setFocusableInTouchMode(true);
		mMinPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal, EditText editText) {
				mCurMin = newVal;
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.timepicker_cancel:
				onBackPressed();
				break;
			case R.id.timepicker_do:
				Intent intent = new Intent(TimePickerActivity.this,
						EditNoteActivity.class);
				// The picked time is converted back to seconds, the same unit the caller sent in
				// "fullTime". position is returned exactly as it was received.
				intent.putExtra("fullTime", getCurrentTime() / 1000);
				intent.putExtra("position", mPosition);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	// get current time with long
	private long getCurrentTime() {
		// Only date, hour and minute are overwritten. Year, month, seconds and milliseconds keep
		// the values from the initial time.
		calendar.set(Calendar.DATE, mCurDay);
		calendar.set(Calendar.HOUR_OF_DAY, mCurHour);
		calendar.set(Calendar.MINUTE, mCurMin);
		
		return calendar.getTime().getTime();
	}

}
