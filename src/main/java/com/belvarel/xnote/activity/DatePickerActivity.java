/*
 * Date picker screen with year, month and day NumberPickers that returns the chosen day as epoch
 * seconds. It reads a starting time in seconds ("fullTime", defaulting to now) and a "position"
 * from the intent, and it limits years to the current year through five years ahead. Year and
 * month changes recompute the day range through updateDayPicker. On confirm it sends back the
 * start of the day when position is 0 and the end of the day otherwise, together with the same
 * position.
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

public class DatePickerActivity extends Activity {

	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;

	private Button mConfirmButton;
	private Button mCancelButton;

	/**
	 * Taken when the activity instance is created; it supplies both the default "fullTime" and the
	 * lowest selectable year.
	 */
	Date curDate = new Date(System.currentTimeMillis());
	private Calendar calendar;

	private int mCurYear;
	private int mCurMonth;
	private int mCurDay;
	private int minYear;

	/**
	 * Months with 31 and 30 days; February matches neither list and falls through to the leap-year
	 * branch.
	 */
	Integer[] bigMonArray = new Integer[] { 1, 3, 5, 7, 8, 10, 12 };
	Integer[] littleMonArray = new Integer[] { 4, 6, 9, 11 };
	List<Integer> bigList;
	List<Integer> littleList;

	private long mOrialTime;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_date_picker_layout);
		mConfirmButton = (Button) findViewById(R.id.datepicker_do);
		mCancelButton = (Button) findViewById(R.id.datepicker_cancel);
		mYearPicker = (NumberPicker) findViewById(R.id.datepicker_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.datepicker_month);
		mDayPicker = (NumberPicker) findViewById(R.id.datepicker_day);

		// "fullTime" is in seconds, hence now in milliseconds divided by 1000 as the default.
		mOrialTime = getIntent().getLongExtra("fullTime", curDate.getTime() / 1000);
		mPosition = getIntent().getIntExtra("position", 0);

		bigList = Arrays.asList(bigMonArray);
		littleList = Arrays.asList(littleMonArray);

		setCalendar(mOrialTime);
		setCurDateFields();
		setCurDate();

		mConfirmButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);

	}

	private void setCalendar(long time) {
		calendar = Calendar.getInstance();
		// minYear always comes from the current time, and only then is the calendar moved to the
		// passed time; seconds are multiplied by 1000, so an input of 0 shows 1970 while minYear
		// remains the current year.
		calendar.setTimeInMillis(curDate.getTime());
		minYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(time * 1000);
	}

	private void setCurDateFields() {
		mCurYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get the 1–12 range the month picker uses.
		mCurMonth = calendar.get(Calendar.MONTH) + 1;
		mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void setCurDate() {
		setYearPicker(mCurYear);
		setMonthPicker(mCurMonth);
		setDayPicker(mCurYear, mCurMonth, mCurDay);
	}

	// 设置年份选择器
	private void setYearPicker(int curYear) {
		// With a lowest year Y, the picker offers Y through Y+5.
		mYearPicker.setMaxValue(minYear + 5);
		mYearPicker.setMinValue(minYear);
		mYearPicker.setLabel(getResources().getString(R.string.date_picker_year_item_str));
		mYearPicker.setValue(mCurYear);
		mYearPicker.setFocusable(true);
		mYearPicker.setFocusableInTouchMode(true);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
				mCurYear = newVal;
				// A year change matters only for February, where updateDayPicker recomputes 28 or
				// 29 days.
				updateDayPicker(mCurYear, mCurMonth, mCurDay);
			}
		});
	}

	// 设置月份选择器
	private void setMonthPicker(int curMonth) {
		mMonthPicker.setMaxValue(12);
		mMonthPicker.setMinValue(1);
		mMonthPicker.setLabel(getResources().getString(R.string.date_picker_month_item_str));
		mMonthPicker.setValue(mCurMonth);
		mMonthPicker.setFocusable(true);
		mMonthPicker.setFocusableInTouchMode(true);
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
				mCurMonth = newVal;
				updateDayPicker(mCurYear, mCurMonth, mCurDay);
			}
		});
	}

	// 设置天数选择器
	private void setDayPicker(int curYear, int curMonth, int curDay) {
		if (bigList.contains(curMonth)) {
			mDayPicker.setMaxValue(31);
		} else if (littleList.contains(curMonth)) {
			mDayPicker.setMaxValue(30);
		} else {
			// Gregorian leap rule: divisible by 4 but not 100, or divisible by 400; e.g. a year
			// divisible by 400 gets 29 days, and one divisible by 100 but not 400 gets 28.
			if (((mCurYear % 4 == 0) && (mCurYear % 100 != 0)) || (mCurYear % 400 == 0)) {
				mDayPicker.setMaxValue(29);
			} else {
				mDayPicker.setMaxValue(28);
			}
		}
		mDayPicker.setMinValue(1);
		mDayPicker.setLabel(getResources().getString(R.string.date_picker_day_item_str));
		mDayPicker.setValue(mCurDay);
		mDayPicker.setFocusable(true);
		mDayPicker.setFocusableInTouchMode(true);
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
				mCurDay = newVal;
			}
		});
	}

	private void updateDayPicker(int curYear, int curMonth, int curDay) {
		if (bigList.contains(curMonth)) {
			mDayPicker.setMaxValue(31);
		} else if (littleList.contains(curMonth)) {
			mDayPicker.setMaxValue(30);
		} else {
			if (((mCurYear % 4 == 0) && (mCurYear % 100 != 0)) || (mCurYear % 400 == 0)) {
				mDayPicker.setMaxValue(29);
			} else {
				mDayPicker.setMaxValue(28);
			}
		}
		// A day still inside the new range is kept; otherwise it resets to the minimum of 1 rather
		// than the new maximum, e.g. day 31 followed by a switch to April gives day 1.
		if (curDay >= mDayPicker.getMinValue() && curDay <= mDayPicker.getMaxValue()) {
			mDayPicker.setValue(curDay);
		} else {
			mCurDay = mDayPicker.getMinValue();
			mDayPicker.setValue(mDayPicker.getMinValue());
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.datepicker_do:
				Intent intent = new Intent();
				// Position 0 asks for the start of the day and any other value for the end;
				// milliseconds become seconds, and the position is sent back so the caller knows
				// which field to update.
				intent.putExtra("fullTime", getCurDate(mPosition == 0) / 1000);
				intent.putExtra("position", mPosition);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.datepicker_cancel:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * The calendar from setCalendar is reused, so its milliseconds field keeps the original value;
	 * the caller's division by 1000 drops it.
	 */
	private long getCurDate(boolean isStart) {
		calendar.set(Calendar.YEAR, mCurYear);
		calendar.set(Calendar.MONTH, mCurMonth - 1);
		calendar.set(Calendar.DAY_OF_MONTH, mCurDay);
		if (isStart) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		} else {
			// The end of the day is 23:59:59, so a range ending on a day includes that whole day
			// at one-second resolution.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
		}
		return calendar.getTime().getTime();
	}
}
