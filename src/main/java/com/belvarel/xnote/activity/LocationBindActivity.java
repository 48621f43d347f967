/*
 * Lets the user edit the address bound to a beacon passed in the "beacon" extra, then hands the
 * updated beacon back to the caller. init fills the form from the beacon's address. The district,
 * detail and category fields cannot be typed into; tapping them opens SearchLocationActivity or
 * TypePickerActivity for a result. onActivityResult writes the picked place or type into the form
 * and keeps the chosen PoiItem for its coordinates. The confirm button validates the form with
 * checkLocation, builds a new AddressModel, attaches GPS when a place was picked and returns the
 * beacon with RESULT_OK.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.services.core.PoiItem;
import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.model.AddressModel;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.provider.Utils;

public class LocationBindActivity extends ActivityBase {

	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a place search
	 * from a type pick.
	 */
	public static final int REQUEST_SEARCH_LOCATION = 1;
	public static final int REQUEST_PICK_TYPE = 2;

	private EditText mLocationName;
	private EditText mLocationPicker;
	private EditText mLocationDetail;
	private EditText mLocationType;
	private EditText mLocationTel;
	/**
	 * Character limits for the name and contact fields, enforced through InputFilter.LengthFilter.
	 */
	private int mLoactionNameSize = 16;
	private int mLocationTelSize = 11;

	private BeaconModel mBeaconModel;
	/**
	 * Set only when a place search returns a result. On confirm, its coordinates replace the
	 * beacon's GPS.
	 */
	private PoiItem mPoiItem = null;

	@Override
	protected void onPause() {
		// The keyboard is hidden while the window still has its focused view, before the base
		// class pauses.
		hideSoftKeyBoard();
		super.onPause();
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_location_bind_layout);
		super.init();
		mBeaconModel = (BeaconModel) getIntent().getSerializableExtra("beacon");
		// Without a beacon there is no address to edit or return, so the screen closes.
		if (mBeaconModel == null) {
			finish();
			return;
		}
		setHeader();
		initViews();
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.location_bind_tittle);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstLlytDo.setVisibility(View.VISIBLE);
		mFirstTvDoTip.setText(R.string.common_header_btn_ensure_str);
		mFirstLlytDo.setOnClickListener(mOnClickListener);
	}

	private void initViews() {
		mLocationName = (EditText) findViewById(R.id.location_bind_location_name_et);
		mLocationPicker = (EditText) findViewById(R.id.location_bind_select_location_et);
		mLocationDetail = (EditText) findViewById(R.id.location_bind_detail_et);
		mLocationType = (EditText) findViewById(R.id.location_bind_select_type_et);
		mLocationTel = (EditText) findViewById(R.id.location_bind_contacts_et);
		// Each limited field also gets the shared emoji filter, so both filters apply to typed and
		// pasted text.
		mLocationName.setFilters(new InputFilter[] { Utils.emojiFilter,
				new InputFilter.LengthFilter(mLoactionNameSize) });
		mLocationTel.setFilters(new InputFilter[] { Utils.emojiFilter,
				new InputFilter.LengthFilter(mLocationTelSize) });
		mLocationTel.setInputType(InputType.TYPE_CLASS_PHONE);
		// These fields are filled by picker screens, not by typing
		mLocationPicker.setInputType(InputType.TYPE_NULL);
		mLocationDetail.setInputType(InputType.TYPE_NULL);
		mLocationType.setInputType(InputType.TYPE_NULL);
		mLocationPicker.setOnClickListener(mOnClickListener);
		mLocationDetail.setOnClickListener(mOnClickListener);
		mLocationType.setOnClickListener(mOnClickListener);

		// Prefills every field from the beacon's current address, so confirming without changes
		// returns the same values, trimmed.
		AddressModel address = mBeaconModel.getAddress();
		mLocationName.setText(address.getName());
		mLocationPicker.setText(address.getDistrict());
		mLocationDetail.setText(address.getDetail());
		mLocationType.setText(address.getCategory());
		mLocationTel.setText(address.getContact());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SEARCH_LOCATION:
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				mPoiItem = (PoiItem) data.getParcelableExtra("poi");
				if (mPoiItem != null) {
					String district = "";
					// Example: province "A", city "A" and area "B" give "AB". Province "P", city
					// "C" and area "B" give "PCB", so the province is not repeated.
					if (mPoiItem.getProvinceName().equals(mPoiItem.getCityName())) {
						district = mPoiItem.getCityName() + mPoiItem.getAdName();
					} else {
						district = mPoiItem.getProvinceName() + mPoiItem.getCityName() + mPoiItem.getAdName();
					}

					mPoiItem.getTitle();
					// The POI snippet becomes the detail text. The title is not copied into the
					// form.
					String detail = mPoiItem.getSnippet();

					mLocationPicker.setText(district);
					mLocationDetail.setText(detail);
				}
			}
			break;
		case REQUEST_PICK_TYPE:
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled or empty result leaves the form as it was.
				if (data == null) {
					return;
				}
				String type = data.getStringExtra("type");
				mLocationType.setText(type);
            }
			break;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped so a picker screen is not opened twice.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.location_bind_select_location_et:
			case R.id.location_bind_detail_et:
				Intent intentSearch = new Intent();
				intentSearch.setClass(LocationBindActivity.this, SearchLocationActivity.class);
				intentSearch.putExtra("locationBind", true);
				// Example: district "D" and name "N" give the search key "D N".
				String key = mLocationPicker.getText().toString().trim() + " " + mLocationName.getText().toString().trim();
				// Both parts empty: only the separator is left
				if (key.length() == 1) {
					key = mLocationName.getText().toString().trim();
				}

				intentSearch.putExtra("location", key);
				startActivityForResult(intentSearch, REQUEST_SEARCH_LOCATION);
				break;
			case R.id.location_bind_select_type_et:
				Intent intentPickType = new Intent(LocationBindActivity.this, TypePickerActivity.class);
                startActivityForResult(intentPickType, REQUEST_PICK_TYPE);
				break;
			case R.id.common_first_header_llyt_do:
				// On failure, checkLocation has already shown a toast and the form stays open.
				if (checkLocation()) {
					// A fresh AddressModel replaces the whole address with the trimmed field
					// values.
					AddressModel address = new AddressModel();
					address.setName(mLocationName.getText().toString().trim());
					address.setDistrict(mLocationPicker.getText().toString().trim());
					address.setDetail(mLocationDetail.getText().toString().trim());
					address.setCategory(mLocationType.getText().toString().trim());
					address.setContact(mLocationTel.getText().toString().trim());
					mBeaconModel.setAddress(address);
					// Without a newly picked place, the beacon keeps whatever GPS it arrived with.
					if (mPoiItem != null) {
						GpsModel gps = new GpsModel();
						gps.setLong(mPoiItem.getLatLonPoint().getLongitude());
						gps.setLat(mPoiItem.getLatLonPoint().getLatitude());
						mBeaconModel.setGps(gps);
					}
					Intent intentBack = new Intent(LocationBindActivity.this, BeaconSettingActivity.class);
					intentBack.putExtra("beacon", mBeaconModel);
					// The updated beacon travels back to the calling activity in the "beacon"
					// extra.
					setResult(Activity.RESULT_OK, intentBack);
					finish();
				}
				break;
			}
		}
	};

	private boolean checkLocation() {
		boolean allow = false;
		// Checks run in order and only the first failure is reported. A missing detail and a
		// missing district show the same message.
		if (mLocationName.getText().toString().trim().length() == 0) {
			showToast(getResources().getString(R.string.create_location_name_null_tip));
		} else if (mLocationDetail.getText().toString().trim().length() == 0) {
			showToast(getResources().getString(R.string.create_location_location_null_tip));
		} else if (mLocationPicker.getText().toString().trim().length() == 0) {
			showToast(getResources().getString(R.string.create_location_location_null_tip));
		} else if (!Utils.isPhoneNums(mLocationTel.getText().toString())
				&& !Utils.isTelephone(mLocationTel.getText().toString())) {
			showToast(getResources().getString(R.string.create_location_contact_null_tip));
		} else {
			allow = true;
		}
		return allow;
	}

	private void hideSoftKeyBoard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught below and only printed.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
