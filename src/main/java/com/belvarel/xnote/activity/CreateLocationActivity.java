/*
 * Form for adding a location, with name, picked position, detail, type and phone fields, each
 * length-capped or filled by a picker. The position and type fields open picker activities when
 * clicked and receive their text back in onActivityResult. The header confirm button checks that a
 * name is present and then returns the trimmed name as "location" in a RESULT_OK intent before
 * finishing. Only the name goes into the result; the other fields are not returned.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.Utils;

public class CreateLocationActivity extends ActivityBase {

	private EditText mLocationName;
	private EditText mLocationPicker;
	private EditText mLocationDetail;
	private EditText mLocationType;
	private EditText mLocationTel;

	/**
	 * Request codes used to tell the position picker's result apart from the type picker's result.
	 */
	private final int TO_PICK_LOCATION = 1;
	private final int TO_PICK_TYPE = 2;

	/**
	 * Character caps: name 30, detail 40, phone 11.
	 */
	private int mLocationNameSize = 30;
	private int mLocationDetailSize = 40;
	private int mLocationContactsSize = 11;

	@Override
	protected void init() {
		setContentView(R.layout.activity_create_location_layout);
		super.init();
		setHeader();
		mLocationName = (EditText) findViewById(R.id.create_location_location_name_et);
		mLocationPicker = (EditText) findViewById(R.id.create_location_pick_location_et);
		mLocationDetail = (EditText) findViewById(R.id.create_location_detailed_location_et);
		mLocationType = (EditText) findViewById(R.id.create_location_pick_type_et);
		mLocationTel = (EditText) findViewById(R.id.create_location_tel_et);
		mLocationName.setFilters(new InputFilter[] { Utils.emojiFilter, new InputFilter.LengthFilter(mLocationNameSize) });
		mLocationDetail.setFilters(new InputFilter[] { Utils.emojiFilter, new InputFilter.LengthFilter(mLocationDetailSize) });
		mLocationTel.setFilters(new InputFilter[] { Utils.emojiFilter, new InputFilter.LengthFilter(mLocationContactsSize) });
		// A phone keyboard is requested, but the 11-character cap still comes from the filter
		// above.
		mLocationTel.setInputType(InputType.TYPE_CLASS_PHONE);

		// These two EditTexts act as buttons: a click opens the matching picker activity.
		mLocationPicker.setOnClickListener(mOnClickListener);
		mLocationType.setOnClickListener(mOnClickListener);
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.create_location_tittle);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		// The confirm target here is the mFirstLlytDo container, whose id
		// common_first_header_llyt_do is what the listener switches on.
		mFirstLlytDo.setVisibility(View.VISIBLE);
		mFirstTvDoTip.setText(R.string.common_header_btn_ensure_str);
		mFirstLlytDo.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is ignored when data is null, and a blank location string leaves the previous
		// text in place.
		if (requestCode == TO_PICK_LOCATION && data != null) {
			if (resultCode == RESULT_OK) {
				String location = data.getStringExtra("location");
				if (location != null && !Utils.isBlank(location)) {
					mLocationPicker.setText(location);
				}
			}
		} else if (requestCode == TO_PICK_TYPE && data != null) {
			if (resultCode == RESULT_OK) {
				String type = data.getStringExtra("type");
				// Unlike the position branch, there is no blank check here, so a missing "type"
				// empties the field.
				mLocationType.setText(type);
			}
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.common_first_header_llyt_do:
					// The intent is only used as result data for setResult; SearchLocationActivity
					// is not started from here.
					Intent intentDo = new Intent(CreateLocationActivity.this, SearchLocationActivity.class);
					if (checkNewLocation()) {
						// The name is trimmed, e.g. "  Cafe " is returned as "Cafe".
						String location = mLocationName.getText().toString().trim();
						intentDo.putExtra("location", location);
						setResult(RESULT_OK, intentDo);
						finish();
					}
					break;
				case R.id.create_location_pick_location_et:
					Intent intentPickLocation = new Intent(CreateLocationActivity.this, LocationPickerActivity.class);
					startActivityForResult(intentPickLocation, TO_PICK_LOCATION);
					break;
				case R.id.create_location_pick_type_et:
					Intent intentPickType = new Intent(CreateLocationActivity.this, TypePickerActivity.class);
					startActivityForResult(intentPickType, TO_PICK_TYPE);
					break;
				}
			}
		}
	};

	private boolean checkNewLocation() {
		// Trimming first means a name made only of spaces fails, just like an empty one.
		if (mLocationName.getText().toString().trim().length() == 0) {
			showToast(getResources().getString(R.string.create_location_name_null_tip));
			return false;
		}
		return true;
	}

}
