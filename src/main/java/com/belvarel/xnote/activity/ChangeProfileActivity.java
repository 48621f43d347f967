/*
 * Edits one of three text values (nickname, signature or beacon name), choosing the mode from
 * boolean intent extras. init sets the header, initial text, length limit and a
 * remaining-characters counter for the chosen mode. The header's confirm button runs checkInput
 * and returns the trimmed text to the caller through setResult.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.provider.Utils;

/**
 * 修改昵称、签名或Beacon名称的界面
 */
public class ChangeProfileActivity extends ActivityBase {

	/**
	 * Set once in init and read by setHeader, checkInput and the click listener to branch on the
	 * mode.
	 */
	private int mEditType;
	private final int EDIT_USER_NICK = 1;
	private final int EDIT_USER_SIGNATURE = 2;
	private final int EDIT_BEACON_NAME = 3;
	private EditText mChangeText;
	private TextView mLeftNumberText;
	private int mMaxLength = 0;
	private BeaconModel beacon;

	@Override
	protected void onPause() {
		hideSoftKeyBoard();
		super.onPause();
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_change_profile_layout);
		super.init();
		// "isChangeNick" wins over "isChangeBeaconName"; with neither extra the screen edits the
		// signature.
		if (getIntent().getBooleanExtra("isChangeNick", false))
			mEditType = EDIT_USER_NICK;
		else if(getIntent().getBooleanExtra("isChangeBeaconName", false)){
			mEditType = EDIT_BEACON_NAME;
		} else
			mEditType = EDIT_USER_SIGNATURE;
		setHeader();
		mChangeText = (EditText) findViewById(R.id.change_edt_text);
		mLeftNumberText = (TextView) findViewById(R.id.change_profile_left_number_tv);
		if (mEditType == EDIT_USER_NICK) {
			String nikeName = getIntent().getStringExtra("userName");
			if(nikeName != null)
				mChangeText.setText(nikeName);
			// Nickname limits are 16 characters on one line; the signature allows 30 and the
			// beacon name 32, on multiple lines.
			mMaxLength = 16;
			mChangeText.setSingleLine(true);
			mChangeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		} else if(mEditType == EDIT_USER_SIGNATURE) {
			mChangeText.setText(getIntent().getStringExtra("userSign"));
			mMaxLength = 30;
			mChangeText.setSingleLine(false);
			mChangeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		} else {
			beacon = (BeaconModel) getIntent().getSerializableExtra("beacon");
			// The BeaconModel from the "beacon" extra is kept so its name can be updated and
			// returned on confirm.
			mChangeText.setText(beacon.getName());
			mMaxLength = 32;
			mChangeText.setSingleLine(false);
			mChangeText.setFilters(new InputFilter[] { Utils.emojiFilter,
					new InputFilter.LengthFilter(mMaxLength) });
		}
		// The text is set before the watcher is added, so the first count is computed here, e.g.
		// nickname "Tom" gives 16 - 3 = 13.
		int leftSize = mMaxLength - mChangeText.getText().toString().length();
		mLeftNumberText.setText(leftSize + "");
		// Added last so that setting the initial text above does not trigger it.
		mChangeText.addTextChangedListener(mTextWatcher);
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		if(mEditType == EDIT_USER_NICK)
			mFirstTvTitle.setText(R.string.change_profile_change_nick_tittle_str);
		else if(mEditType == EDIT_USER_SIGNATURE)
			mFirstTvTitle.setText(R.string.change_profile_change_signature_tittle_str);
		else
			mFirstTvTitle.setText(R.string.change_profile_change_beacon_name_tittle_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstLlytDo.setVisibility(View.VISIBLE);
		mFirstTvDoTip.setText(R.string.common_header_btn_ensure_str);
		mFirstLlytDo.setOnClickListener(mOnClickListener);
	}

	/**
	 * 输入框文字改变时的监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the untrimmed text, so spaces use up the limit even though the saved value is
			// trimmed.
			int leftLength = mMaxLength - s.toString().length();
			mLeftNumberText.setText(leftLength + "");
		}
	};

	/**
	 * 验证输入数据是否合理
	 */
	private boolean checkInput() {
		boolean isDone = false;
		String temp = mChangeText.getText().toString().trim();
		// Only the nickname is validated: after trimming, an empty value or a single character
		// shows a toast; signature and beacon name always pass.
		if(mEditType == EDIT_USER_NICK) {
			if(temp.length() == 0) {
				showToast(getResources().getString(R.string.change_profile_nick_not_null_tip));
			} else if(temp.length()<2) {
				showToast(getResources().getString(R.string.change_profile_nick_2char_atleast_tip));
			} else
				isDone = true;
		} else
			return true;
		return isDone;
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard() {
		try {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// A null current focus throws, and the exception is caught and printed.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkInput()) {
				Intent intent = null;
				// The intent only carries the result data back through setResult; the class named
				// in it is not started here.
				if(mEditType == EDIT_BEACON_NAME){
					intent = new Intent(
					ChangeProfileActivity.this, BeaconSettingActivity.class);
				} else {
					intent = new Intent(
							ChangeProfileActivity.this, SettingActivity.class);
				}
				String result = mChangeText.getText().toString().trim();
				if(mEditType == EDIT_USER_NICK) {
					intent.putExtra("userName", result); 
				} else if (mEditType == EDIT_USER_SIGNATURE) {
					intent.putExtra("userSign", result);
				} else {
					// Updates the BeaconModel object taken from the launching intent's "beacon"
					// extra and returns it under the same key.
					beacon.setName(result);
					intent.putExtra("beacon", beacon);
				}
					
				// Finishing right after setResult hands the data to the activity that started this
				// one.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
}
