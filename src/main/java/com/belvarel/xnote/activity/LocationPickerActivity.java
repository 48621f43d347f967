/*
 * Lets the user choose a province, city and district from three linked pickers and returns the
 * chosen names to the caller. A district search on the helper, started in init, reports each
 * result to a listener. The listener caches every returned item's children by adcode and posts the
 * current item's children to a handler, which fills the next picker down. Filling a picker fires
 * the value listener for its shown entry. That picks a child and loads the level below it, either
 * from the cache or through a new search. The shared fields selectedLevel and currentDistrictItem
 * tie the levels together.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.LocationHelper;
import com.belvarel.xnote.view.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationPickerActivity extends Activity {
	private Button mConfirmButton;
	private Button mCancelButton;
	private NumberPicker mProvincePicker;
	private NumberPicker mCityPicker;
	private NumberPicker mDistrictPicker;
	private LocationHelper mLocationHelper;
	private final int WHAT_LOCATION = 0;
	private final int WHAT_LOCATION_FAILED = 1;
	/**
	 * Set in onCreate and onResume and cleared in onPause, so toasts appear only while the screen
	 * is in the foreground.
	 */
	private Boolean isActive = false;
	/**
	 * Names the level last chosen; setPickerView fills or clears the picker one level below it,
	 * and "country" means no province has been chosen yet.
	 */
	private String selectedLevel = "country";
	private DistrictItem currentDistrictItem = null;
	/**
	 * Children of each searched item, keyed by its adcode, so returning to a choice already seen
	 * refills the pickers without a new search.
	 */
	private Map<String, List<DistrictItem>> subDistrictMap = new HashMap<String, List<DistrictItem>>();
	private List<DistrictItem> provinceList = new ArrayList<DistrictItem>();
	private List<DistrictItem> cityList = new ArrayList<DistrictItem>();
	private List<DistrictItem> districtList = new ArrayList<DistrictItem>();
	private boolean isInit = false;
	private String mCurrentProvince = null;
	private String mCurrentCity = null;
	private String mCurrentDistrict = null;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.timepicker_do:
				Intent mIntent = new Intent(LocationPickerActivity.this, EditNoteActivity.class);
				// Levels not chosen, or cleared after a failed or empty search, add nothing:
				// province "A" with no city or district gives the location "A".
				String province = mCurrentProvince == null ? "" : mCurrentProvince;
				String city = mCurrentCity == null ? "" : mCurrentCity;
				String district = mCurrentDistrict == null ? "" : mCurrentDistrict;
				String location = province + city + district;
				mIntent.putExtra("location", location);
				LocationPickerActivity.this.setResult(RESULT_OK, mIntent);
				LocationPickerActivity.this.finish();
				break;
			case R.id.timepicker_cancel:
				onBackPressed();
				break;
			}
		}
	};

	private NumberPicker.OnValueChangeListener mOnValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText) {
			Log.d("XXX", "onValueChange");
			DistrictItem districtItem = null;
			switch (picker.getId()) {
			case R.id.location_picker_province:
				// newVal is an index into the list last shown in this picker, so the list and the
				// displayed names must stay in step; setPickerView assigns both together.
				districtItem = provinceList.get(newVal);
				mCurrentProvince = districtItem.getName();
				selectedLevel = "province";
				break;
			case R.id.location_picker_city:
				selectedLevel = "city";
				districtItem = cityList.get(newVal);
				mCurrentCity = districtItem.getName();
				break;
			case R.id.location_picker_district:
				selectedLevel = "district";
				districtItem = districtList.get(newVal);
				mCurrentDistrict = districtItem.getName();
				break;
			}
			if (districtItem != null) {
				currentDistrictItem = districtItem;
				// The levels below are reset until the children of the new choice fill them.
				setPickerView(null);
				List<DistrictItem> cache = subDistrictMap.get(districtItem.getAdcode());

				if (cache != null) {
					setPickerView(cache);
				} else {
					// The answer comes back through mOnDistrictListener, which caches it and fills
					// the next level from currentDistrictItem, set just above.
					querySubDistrict(districtItem);
				}
			}
		}
	};
	private LocationHelper.OnDistrictListener mOnDistrictListener = new LocationHelper.OnDistrictListener() {
		@Override
		public void onDistrict(Object error_code, Object result, Object searchLevel, int selectLevel) {
			// Both outcomes post a message, so the picker update runs on the main thread that
			// built mHandler, whatever thread calls this listener.
			Message msg = new Message();
			List<DistrictItem> subDistrictList = null;

			if (result != null) {
				DistrictResult districtResult = (DistrictResult) result;
				List<DistrictItem> districtList = districtResult.getDistrict();

				// The first result answers the search started in init; its first item becomes the
				// current one, and its children go to the province picker while selectedLevel is
				// still "country".
				if (!isInit) {
					isInit = true;
					currentDistrictItem = districtList.get(0);
				}

				for (int i = 0; i < districtList.size(); i++) {
					DistrictItem districtItem = districtList.get(i);
					subDistrictMap.put(districtItem.getAdcode(), districtItem.getSubDistrict());
				}
				// Looks up the children of the item that triggered the search; if the result
				// lacked that item, this is null and setPickerView clears the levels below.
				subDistrictList = subDistrictMap.get(currentDistrictItem.getAdcode());
				msg.what = WHAT_LOCATION;
			} else {
				// msg.obj stays null here, so the handler clears the levels below the selection
				// before showing the failure toast.
				msg.what = WHAT_LOCATION_FAILED;
			}
			msg.obj = subDistrictList;
			mHandler.sendMessage(msg);
		}
	};
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOCATION:
				setPickerView((List<DistrictItem>) msg.obj);
				break;
			case WHAT_LOCATION_FAILED:
				setPickerView((List<DistrictItem>) msg.obj);
				showToast(getResources().getString(R.string.location_picker_search_failed));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		setContentView(R.layout.activity_location_picker_layout);

		mConfirmButton = (Button) findViewById(R.id.timepicker_do);
		mCancelButton = (Button) findViewById(R.id.timepicker_cancel);
		mConfirmButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);

		mProvincePicker = (NumberPicker) findViewById(R.id.location_picker_province);
		mCityPicker = (NumberPicker) findViewById(R.id.location_picker_city);
		mDistrictPicker = (NumberPicker) findViewById(R.id.location_picker_district);

		mProvincePicker.setFocusable(true);
		mProvincePicker.setFocusableInTouchMode(true);
		mProvincePicker.setOnValueChangedListener(mOnValueChangedListener);
		// The pickers start with no names and get them only once a search result is handled.
		mProvincePicker.setDisplayedValues(null);

		mCityPicker.setFocusable(true);
		mCityPicker.setFocusableInTouchMode(true);
		mCityPicker.setOnValueChangedListener(mOnValueChangedListener);
		mCityPicker.setDisplayedValues(null);

		mDistrictPicker.setFocusable(true);
		mDistrictPicker.setFocusableInTouchMode(true);
		mDistrictPicker.setOnValueChangedListener(mOnValueChangedListener);
		mDistrictPicker.setDisplayedValues(null);

		init();
	}

	private void init() {
		mLocationHelper = new LocationHelper();
		mLocationHelper.initSearch(LocationPickerActivity.this);
		mLocationHelper.setOnDistrictListener(mOnDistrictListener); // 设置监听
		// Starts the chain of searches that fills the pickers level by level.
		mLocationHelper.searchDistrict(true, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	private void querySubDistrict(DistrictItem districtItem) {
		mLocationHelper.searchDistrict(false, districtItem);
	}

	private void setPickerView(List<DistrictItem> subDistrictList) {

		// A null or empty list clears the pickers below selectedLevel instead of filling one. Such
		// a list comes from a failed search, an item with no children, or the reset call in the
		// value listener.
		if (subDistrictList != null && subDistrictList.size() > 0) {
			Log.d("XXX", "subDistrictList != null && subDistrictList.size() > 0");
			String[] subDistrictName = new String[subDistrictList.size()];
			for (int i = 0; i < subDistrictList.size(); i++) {
				subDistrictName[i] = subDistrictList.get(i).getName();
			}

			if (selectedLevel.equalsIgnoreCase("country")) {
				Log.d("XXX", "KEYWORDS_COUNTRY");
				// Each branch returns after filling one picker, whose shown entry counts as chosen
				// (its children load in turn), so a result only touches the levels below the selection.
				provinceList = subDistrictList;
				mProvincePicker.setDisplayedValues(subDistrictName);
				// For example, a result with 3 names shows them here and treats the current value,
				// say 0, as chosen. That sets selectedLevel to "province" and loads the cities of
				// entry 0.
				mOnValueChangedListener.onValueChange(mProvincePicker, 0, mProvincePicker.getValue(), null);
				return;
			}
			if (selectedLevel.equalsIgnoreCase("province")) {
				Log.d("XXX", "KEYWORDS_PROVINCE");
				cityList = subDistrictList;
				mCityPicker.setDisplayedValues(subDistrictName);
				mOnValueChangedListener.onValueChange(mCityPicker, 0, mCityPicker.getValue(), null);
				return;
			}
			if (selectedLevel.equalsIgnoreCase("city")) {
				Log.d("XXX", "KEYWORDS_CITY");
				districtList = subDistrictList;
				mDistrictPicker.setDisplayedValues(subDistrictName);
				// Once a district is chosen, selectedLevel becomes "district", which no branch
				// here handles, so the cascade stops at this level.
				mOnValueChangedListener.onValueChange(mDistrictPicker, 0, mDistrictPicker.getValue(), null);
			}
		} else {
			Log.d("XXX", "subDistrictList==NULL||SIZE==0");

			// Each branch clears the stored names as well as the pickers, so confirming afterwards
			// returns only the levels still filled.
			if (selectedLevel.equalsIgnoreCase("country")) {
				mProvincePicker.setDisplayedValues(null);
				mCityPicker.setDisplayedValues(null);
				mDistrictPicker.setDisplayedValues(null);
				mCurrentProvince = null;
				mCurrentCity = null;
				mCurrentDistrict = null;
			}
			if (selectedLevel.equalsIgnoreCase("province")) {
				mCityPicker.setDisplayedValues(null);
				mDistrictPicker.setDisplayedValues(null);
				mCurrentCity = null;
				mCurrentDistrict = null;
			}
			if (selectedLevel.equalsIgnoreCase("city")) {
				mDistrictPicker.setDisplayedValues(null);
				mCurrentDistrict = null;
			}
		}
	}

	public void showToast(String toast) {
		// Failures reported while the activity is paused show no toast.
		if (isActive) {
			Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
		}
	}

}
