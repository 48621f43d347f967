/*
 * Runs a two-step password recovery: request a code for a phone number, then check the typed code
 * and, on success, open ChangePasswordActivity. Each network call runs on a new worker thread,
 * which builds a Message in sendVerify or sendFind and posts it to mHandler. The handler runs on
 * the main thread, closes the progress dialog, then shows a toast or moves to the next step. A
 * successful code request starts a countdown that reposts itself every second. A RESULT_OK from
 * the change screen is passed up, and this screen finishes.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestCheckCode;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PhoneEditText;

public class FindPasswordActivity extends ActivityBase {

	/**
	 * Request code for ChangePasswordActivity, matched again in onActivityResult.
	 */
	private static final int CHANGE = 1;

	/**
	 * Message what values handled by mHandler; each must stay distinct, and all are compile-time
	 * constants so they can be switch labels.
	 */
	private static final int WHAT_VERIFY_TIME = 0;
	private final int WHAT_VERIFY_SUCCESS = 1;
	private final int WHAT_VERIFY_FAILED = 2;
	private final int WHAT_VERIFY_ERROR = 3;

	private final int WHAT_FIND_SUCCESS = 4;
	private final int WHAT_FIND_FAILED = 5;
	private final int WHAT_FIND_ERROR = 6;

	private PhoneEditText mEdtAccount;
	private EditText mEdtVerify;

	private Button mBtnFind;
	private TextView mTvVerify;

	private ImageView mIvClearAccount;
	private ImageView mIvClearVerify;

	private LinearLayout mLlytRoot;
	private LinearLayout mLlytInput;

	private ProgressDialog mDialog;
	/**
	 * Seconds left before the verify label can be tapped again; restored to 60 when the countdown
	 * ends.
	 */
	private int verifyTime = 60;

	/**
	 * Number that the last successful code request was made for; set on the main thread.
	 */
	private volatile String mVerifiedPhone;

	private GestureDetector mGestureDetector;

	/**
	 * Built as a field initializer on the main thread, so it handles messages posted from worker
	 * threads on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_VERIFY_TIME:
				// Starting at 60, the first tick shows 59 and each later tick lowers it by one
				// until 1 is shown; the tick after that finds 1, resets to 60 and re-enables the
				// label.
				if (verifyTime > 1) {
					verifyTime--;
					mTvVerify.setEnabled(false);
					mTvVerify.setText(String.format(getResources().getString(
							R.string.new_regist_verify_time_tip_str),
							verifyTime));
					mHandler.sendEmptyMessageDelayed(WHAT_VERIFY_TIME, 1000);
				} else {
					verifyTime = 60;
					mTvVerify.setEnabled(true);
					mTvVerify.setText(R.string.new_regist_get_verify_str);
				}
				break;
			case WHAT_VERIFY_SUCCESS:
				closeDialog();
				mVerifiedPhone = (String) msg.obj;
				showToast(getResources().getString(
						R.string.new_regist_verify_success_tip));
				// Sent without delay so the countdown text appears at once.
				mHandler.removeMessages(WHAT_VERIFY_TIME);
				verifyTime = 60;
				mHandler.sendEmptyMessage(WHAT_VERIFY_TIME);
				break;
			case WHAT_VERIFY_FAILED:
				closeDialog();
				// arg1 holds the server code set by sendVerify; true in the other branch selects
				// the generic error toast.
				verifyResult(false, msg.arg1);
				break;
			case WHAT_VERIFY_ERROR:
				closeDialog();
				verifyResult(true, 0);
				break;
			case WHAT_FIND_SUCCESS:
				closeDialog();
				Intent intentFind = new Intent();
				intentFind.putExtra("phoneNumber", (String) msg.obj);
				intentFind.setClass(FindPasswordActivity.this,
						ChangePasswordActivity.class);
				// Started for a result so onActivityResult can close this screen after a
				// successful change.
				startActivityForResult(intentFind, CHANGE);
				break;
			case WHAT_FIND_FAILED:
				closeDialog();
				findResult(false, msg.arg1);
				break;
			case WHAT_FIND_ERROR:
				closeDialog();
				findResult(true, 0);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHANGE:
			// Any other result leaves this screen open so the user can try again.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(WHAT_VERIFY_TIME);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the dialog when the screen leaves the foreground; a worker that finishes later
		// still posts, and closeDialog then does nothing if the dialog is not showing.
		closeDialog();
	}

	@Override
	protected void init() {
		// setHeader uses inherited header views, so the layout is inflated before it.
		setContentView(R.layout.activity_find_password_layout);
		super.init();
		setHeader();
		mEdtAccount = (PhoneEditText) findViewById(R.id.find_password_edt_account);
		mEdtVerify = (EditText) findViewById(R.id.find_password_edt_verify);
		mBtnFind = (Button) findViewById(R.id.find_password_btn_find);
		mTvVerify = (TextView) findViewById(R.id.find_password_tv_verify);
		mIvClearAccount = (ImageView) findViewById(R.id.find_password_iv_account_clear);
		mIvClearVerify = (ImageView) findViewById(R.id.find_password_iv_verify_clear);
		mLlytRoot = (LinearLayout) findViewById(R.id.find_password_llyt_root);
		mLlytInput = (LinearLayout) findViewById(R.id.find_password_llyt_input);
		setEditLimit();
		initDialog();
		// A null or empty "phone" extra leaves the account field untouched.
		String phoneStr = getIntent().getStringExtra("phone");
		if (phoneStr != null && !phoneStr.equals("")) {
			mEdtAccount.setText(phoneStr);
		}
		mTvVerify.setOnClickListener(mOnClickListener);
		mBtnFind.setOnClickListener(mOnClickListener);
		mIvClearAccount.setOnClickListener(mOnClickListener);
		mIvClearVerify.setOnClickListener(mOnClickListener);
		mEdtAccount.addTextChangedListener(mAccountTextWatcher);
		mEdtAccount.setOnFocusChangeListener(mOnFocusChangeListener);
		mEdtVerify.addTextChangedListener(mVerifyTextWatcher);
		mEdtVerify.setOnFocusChangeListener(mOnFocusChangeListener);
		// When PhoneEditText reports the number finished, focus jumps to the code field.
		mEdtAccount.setOnPhoneTextListener(mOnPhoneTextListener);
		mLlytRoot.setOnTouchListener(mOnTouchListener);
		mLlytInput.setOnTouchListener(mOnTouchListener);
		mGestureDetector = new GestureDetector(
				FindPasswordActivity.this, mOnGestureListener);
	}

	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setTextColor(getResources().getColor(
				R.color.maincolour));
		mSecondTvTitle.setText(R.string.find_password_title_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	private void setEditLimit() {
		// The 13-character limit counts spaces; every later use of the account strips spaces
		// first. The code field is capped at 6.
		mEdtAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				13) });
		mEdtVerify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
	}

	private void initDialog() {
		mDialog = new ProgressDialog(FindPasswordActivity.this);
		// Back can dismiss the dialog, but the worker thread keeps running and its result is still
		// handled.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
	}

	private void openDialog(String tipStr) {
		mDialog.setMessage(tipStr);
		mDialog.show();
	}

	private void closeDialog() {
		// Skips a dialog that is not showing.
		if (this != null && mDialog != null
				&& mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_password_iv_account_clear:
				// Clearing triggers the text watcher, which then hides this icon.
				mEdtAccount.getEditableText().clear();
				break;
			case R.id.find_password_iv_verify_clear:
				mEdtVerify.getEditableText().clear();
				break;
			case R.id.find_password_tv_verify:
				startVerify();
				break;
			case R.id.find_password_btn_find:
				startFind();
				break;
			}
		}
	};

	TextWatcher mAccountTextWatcher = new TextWatcher() {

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
			setClearView(mEdtAccount, mIvClearAccount);
		}
	};

	TextWatcher mVerifyTextWatcher = new TextWatcher() {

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
			setClearView(mEdtVerify, mIvClearVerify);
		}
	};

	PhoneEditText.OnPhoneTextListener mOnPhoneTextListener = new PhoneEditText.OnPhoneTextListener() {

		@Override
		public void onFinish(View view) {
			mEdtVerify.requestFocus();
		}
	};

	private void setClearView(EditText edt, ImageView clearView) {
		// The clear icon is shown only for a field that holds text and has focus.
		if (edt.length() > 0 && edt.hasFocus()) {
			clearView.setVisibility(View.VISIBLE);
		} else {
			clearView.setVisibility(View.GONE);
		}
	}

	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.find_password_edt_account:
				setClearView(mEdtAccount, mIvClearAccount);
				break;
			case R.id.find_password_edt_verify:
				setClearView(mEdtVerify, mIvClearVerify);
				break;
			}
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Root touches go to the gesture detector; touches reaching the input container are
			// consumed with no action, so they never dismiss the keyboard.
			boolean isSuccess = false;
			switch (v.getId()) {
			case R.id.find_password_llyt_root:
				isSuccess = mGestureDetector.onTouchEvent(event);
				break;
			case R.id.find_password_llyt_input:
				isSuccess = true;
				break;
			}
			return isSuccess;
		}
	};

	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taking focus away from the fields also hides their clear icons through the focus
			// listener.
			mLlytRoot.requestFocus();
			hideSoftKeyBoard();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down keeps the gesture's later events coming, so onSingleTapUp can
			// fire.
			return true;
		}
	};

	/**
	 * Checks run in order (network, empty number, number format); the first failure shows its
	 * toast and returns false.
	 */
	private boolean checkVerify() {
		boolean isCheck = false;
		if (!checkNetwork()) {
			showToast(getResources().getString(
					R.string.find_password_verify_network_error_str));
		} else if (Utils.isNull(mEdtAccount)
				|| Utils.isBlank(mEdtAccount.getText().toString()
						.replaceAll(" ", ""))) {
			showToast(getResources().getString(
					R.string.find_password_verify_phone_empty_str));
		} else if (!Utils.isPhoneNums(mEdtAccount.getText().toString()
				.replaceAll(" ", ""))) {
			showToast(getResources().getString(
					R.string.find_password_phone_number_error_str));
		} else {
			isCheck = true;
		}
		return isCheck;
	}

	/**
	 * Same number checks as checkVerify, then the code must be non-blank and pass
	 * Utils.isVerifyCode.
	 */
	private boolean checkFind() {
		boolean isCheck = false;
		if (!checkNetwork()) {
			showToast(getResources().getString(
					R.string.find_password_network_error_str));
		} else if (Utils.isNull(mEdtAccount)
				|| Utils.isBlank(mEdtAccount.getText().toString()
						.replaceAll(" ", ""))) {
			showToast(getResources().getString(
					R.string.find_password_phone_number_empty_str));
		} else if (!Utils.isPhoneNums(mEdtAccount.getText().toString()
				.replaceAll(" ", ""))) {
			showToast(getResources().getString(
					R.string.find_password_phone_number_error_str));
		} else if (Utils.isNull(mEdtVerify)
				|| Utils.isBlank(mEdtVerify.getText().toString())) {
			showToast(getResources().getString(
					R.string.new_regist_verify_code_empty_str));
		} else if (!Utils.isVerifyCode(mEdtVerify.getText().toString())) {
			showToast(getResources().getString(
					R.string.new_regist_verify_code_error_str));
		} else {
			isCheck = true;
		}
		return isCheck;
	}

	private void hideSoftKeyBoard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when no view has focus; the resulting exception is caught
			// and printed.
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true flag always gives the generic error; otherwise the server codes 1000, 1101 and 2001
	 * each get their own message and any other code falls back to the generic one.
	 */
	private void verifyResult(boolean isNormal, int code) {
		if (isNormal) {
			showToast(getResources().getString(
					R.string.new_regist_verify_error_tip));
		} else {
			switch (code) {
			case 1000:
				showToast(getResources().getString(
						R.string.find_password_send_verify_failed_tip));
				break;
			case 1101:
				showToast(getResources().getString(
						R.string.verify_code_limit_tip));
				break;
			case 2001:
				showToast(getResources().getString(
						R.string.find_password_phone_no_regist_str));
				break;
			default:
				showToast(getResources().getString(
						R.string.new_regist_verify_error_tip));
				break;
			}
		}
	}

	/**
	 * Same scheme as verifyResult, with codes 1004 and 1005 mapped and the rest generic.
	 */
	private void findResult(boolean isNormal, int code) {
		if (isNormal) {
			showToast(getResources().getString(
					R.string.find_password_error_tip));
		} else {
			switch (code) {
			case 1004:
				showToast(getResources().getString(
						R.string.new_regist_verify_code_expired_tip));
				break;
			case 1005:
				showToast(getResources().getString(
						R.string.new_regist_verify_code_failed_tip));
				break;
			default:
				showToast(getResources().getString(
						R.string.find_password_error_tip));
				break;
			}
		}
	}

	private void startVerify() {
		hideSoftKeyBoard();
		if (checkVerify()) {
			// Focus moves to the code field so the user can type the code once it arrives.
			mEdtVerify.requestFocus();
			openDialog(getResources().getString(
					R.string.find_password_verify_msg_str));
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(sendVerify(mEdtAccount.getText()
							.toString().replaceAll(" ", "")));
				}
			}.start();
		}
	}

	/**
	 * Runs on the worker thread and blocks on the request. A done response gives success, any
	 * other response gives failure with its code in arg1, and a null response or any exception
	 * gives the error message.
	 */
	private Message sendVerify(String phoneStr) {
		Message msg = new Message();
		try {
			RequestVerifyCode request = new RequestVerifyCode();
			request.setMobile(phoneStr);
			BaseResponse response = AppHandler.getInstance()
					.requestPasswordVerify(request);
			if (response != null) {
				if (response.isDone()) {
					msg.what = WHAT_VERIFY_SUCCESS;
					msg.obj = phoneStr;
				} else {
					msg.what = WHAT_VERIFY_FAILED;
					msg.arg1 = response.getCode();
				}
			} else {
				msg.what = WHAT_VERIFY_ERROR;
			}
		} catch (AppException e) {
			msg.what = WHAT_VERIFY_ERROR;
		} catch (Exception e) {
			msg.what = WHAT_VERIFY_ERROR;
		}
		return msg;
	}

	private void startFind() {
		hideSoftKeyBoard();
		if (checkFind()) {
			openDialog(getResources().getString(
					R.string.find_password_find_msg_str));
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(sendFind(mEdtVerify.getText()
							.toString()));
				}
			}.start();
		}
	}

	/**
	 * Sends only the typed code; the result mapping follows sendVerify, with the find message
	 * values.
	 */
	private Message sendFind(String code) {
		Message msg = new Message();
		try {
			RequestCheckCode request = new RequestCheckCode();
			request.setCode(code);
			BaseResponse response = AppHandler.getInstance()
					.checkPasswordVerifyCode(request);
			if (response != null) {
				if (response.isDone()) {
					msg.what = WHAT_FIND_SUCCESS;
					msg.obj = mVerifiedPhone;
				} else {
					msg.what = WHAT_FIND_FAILED;
					msg.arg1 = response.getCode();
				}
			} else {
				msg.what = WHAT_FIND_ERROR;
			}
		} catch (AppException e) {
			msg.what = WHAT_FIND_ERROR;
		} catch (Exception e) {
			msg.what = WHAT_FIND_ERROR;
		}
		return msg;
	}

}
