/*
 * Runs a phone-number registration screen. The user first asks for an SMS verification code, then
 * submits the phone, the code and a password. Each request runs on a new background thread, which
 * builds a Message from the server response and posts it to mHandler, so closing the progress
 * dialog, toasts, the countdown and finishing all happen in one switch on the main thread. A
 * successful code request starts a countdown driven by delayed WHAT_VERIFY_TIME messages, and the
 * code button stays disabled while it runs. Every read of the phone field strips spaces, and
 * focus, text and touch listeners keep the clear icons and the soft keyboard in step with the
 * user.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestActivation;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.provider.NetworkHelper;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PhoneEditText;
import com.belvarel.xnote.view.PopupMenu;

/**
 * Sends its outcome to the caller through setResult with a "returnType" extra: 0 after a
 * successful registration, and 1 or 2 from the popup buttons, which also carry the space-stripped
 * "phone".
 */
public class RegisterActivity extends ActivityBase {
	/**
	 * This is static and 0, while the request-result codes below run from 1 to 6, so all seven
	 * message kinds stay distinct in the single handleMessage switch.
	 */
	private final static int WHAT_VERIFY_TIME = 0;

	private LinearLayout mLlytRoot, mLlytInput;

	private PhoneEditText mEdtAccount;
	private EditText mEdtPassword, mEdtVerify;
	private TextView mTvVerify;
	private Button mBtnRegist;

	private ImageView mIvClearAccount, mIvClearPassword, mIvClearVerify;
	private CheckBox mCbPassword;

	private final int WHAT_REGISTER_SUCCESS = 0x01;
	private final int WHAT_REGISTER_FAILED = 0x02;
	private final int WHAT_REGISTER_ERROR = 0x03;

	private final int WHAT_VERIFY_SUCCESS = 0x04;
	private final int WHAT_VERIFY_FAILED = 0x05;
	private final int WHAT_VERIFY_ERROR = 0x06;

	/**
	 * Countdown in seconds; 60 is both the starting value and the value restored when the
	 * countdown ends or restarts.
	 */
	private int verifyTime = 60;

	/**
	 * Built once in initPopupDialog and reused; only verify failure code 2011 shows it.
	 */
	private PopupWindow pop;
	/**
	 * One progress dialog is shared by both requests; openProgressDialog swaps its message.
	 */
	private ProgressDialog mDialog;

	private GestureDetector mGestureDetector;

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the activity, which is the main thread, so every case here runs on the UI thread even though
	 * worker threads post the messages.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_VERIFY_SUCCESS:
				closeProgressDialog();
				showToast(getResources().getString(R.string.new_regist_verify_success_tip));
				// Any pending tick is removed before the reset. Otherwise a countdown already
				// running would keep its own message chain, and the label would drop two seconds
				// per second.
				mHandler.removeMessages(WHAT_VERIFY_TIME);
				verifyTime = 60;
				// The first tick is sent without delay, so the button is disabled and shows 59 at
				// once.
				mHandler.sendEmptyMessage(WHAT_VERIFY_TIME);
				break;
			case WHAT_VERIFY_FAILED:
				closeProgressDialog();
				verifyResult(false, msg.arg1);
				break;
			case WHAT_VERIFY_ERROR:
				closeProgressDialog();
				verifyResult(true, 0);
				break;
			case WHAT_REGISTER_SUCCESS:
				closeProgressDialog();
				// Activation is reported on its own thread, and the alias is added with the user
				// id that sendRegist put in arg1, before the activity returns returnType 0 and
				// finishes.
				updateActivate();
				LoginHandler.getInstance().addAlias(msg.arg1,
						RegisterActivity.this);

				Intent intentBack = new Intent();
				intentBack.putExtra("returnType", 0);
				setResult(RESULT_OK, intentBack);
				finish();
				break;
			case WHAT_REGISTER_FAILED:
				closeProgressDialog();
				registResult(false, msg.arg1);
				break;
			case WHAT_REGISTER_ERROR:
				closeProgressDialog();
				registResult(true, 0);
				break;
			case WHAT_VERIFY_TIME:
				// Worked trace: the first tick turns 60 into 59 and schedules the next tick one
				// second later. Ticks keep going until the label shows 1. The tick after that
				// finds verifyTime equal to 1, resets it to 60 and re-enables the button, so the
				// button stays disabled for about 59 seconds.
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
					mTvVerify
							.setText(R.string.new_regist_get_verify_str);
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Both dialogs close when the screen leaves the foreground. A request thread that is still
		// running posts its result later, and closeProgressDialog then does nothing because the
		// dialog is no longer showing.
		closeProgressDialog();
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks stops the countdown chain from rescheduling itself after the
		// activity is gone.
		mHandler.removeMessages(WHAT_VERIFY_TIME);
		super.onDestroy();
	}

	@Override
	protected void init() {
		// The layout is set first so every findViewById below resolves against it.
		setContentView(R.layout.activity_register_layout);
		super.init();

		setHeader();

		mEdtAccount = (PhoneEditText) findViewById(R.id.new_regist_edt_account);
		mEdtPassword = (EditText) findViewById(R.id.new_regist_edt_password);
		mEdtVerify = (EditText) findViewById(R.id.new_regist_edt_verify);

		mTvVerify = (TextView) findViewById(R.id.new_regist_tv_verify);
		mBtnRegist = (Button) findViewById(R.id.new_regist_btn_regist);

		mIvClearAccount = (ImageView) findViewById(R.id.new_regist_iv_account_clear);
		mIvClearPassword = (ImageView) findViewById(R.id.new_regist_iv_password_clear);
		mIvClearVerify = (ImageView) findViewById(R.id.new_regist_iv_verify_clear);

		mCbPassword = (CheckBox) findViewById(R.id.new_regist_cb_password_state);

		mLlytRoot = (LinearLayout) findViewById(R.id.new_regist_llyt_root);
		mLlytInput = (LinearLayout) findViewById(R.id.new_regist_llyt_input);

		setEditLimit();

		// Both dialogs are built once here; later code only shows and hides them.
		initProgressDialog();
		initPopupDialog();

		mTvVerify.setOnClickListener(mOnClickListener);
		mBtnRegist.setOnClickListener(mOnClickListener);
		mIvClearAccount.setOnClickListener(mOnClickListener);
		mIvClearPassword.setOnClickListener(mOnClickListener);
		mIvClearVerify.setOnClickListener(mOnClickListener);

		mCbPassword.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mEdtAccount.addTextChangedListener(mAccountTextWatcher);
		mEdtAccount.setOnFocusChangeListener(mOnFocusChangeListener);

		mEdtPassword.addTextChangedListener(mPasswordTextWatcher);
		mEdtPassword.setOnFocusChangeListener(mOnFocusChangeListener);

		mEdtVerify.addTextChangedListener(mVerifyTextWatcher);
		mEdtVerify.setOnFocusChangeListener(mOnFocusChangeListener);

		mEdtAccount.setOnPhoneTextListener(mOnPhoneTextListener);

		// Touches on the root go to the gesture detector, where a tap on blank space hides the
		// keyboard, while the input block consumes its own touches.
		mLlytRoot.setOnTouchListener(mOnTouchListener);
		mLlytInput.setOnTouchListener(mOnTouchListener);

		mGestureDetector = new GestureDetector(RegisterActivity.this,
				mOnGestureListener);

		// This runs after the checked-change listener is registered, so if the call changes the
		// box's state, the listener switches the password field to plain visible text.
		mCbPassword.setChecked(true);
	}

	/**
	 * 设置头部显示
	 */
	private void setHeader() {
		// These header views are not declared in this class; the code shows the back area and the
		// title, and the title reuses the register button's string.
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.new_regist_btn_regist_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置输入内容限制
	 */
	private void setEditLimit() {
		// setFilters replaces any filters already on a field. The account limit of 13 counts any
		// spaces, which every read of this field strips before validating or sending.
		mEdtAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
		mEdtVerify.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// The password passes Utils.emojiFilter and is capped at 16 characters here, while
		// checkRegist applies its own Utils.isLengthRange check with 6.
		mEdtPassword.setFilters(new InputFilter[] { Utils.emojiFilter,
				new InputFilter.LengthFilter(16) });
	}

	/**
	 * 初始化进度显示框
	 */
	private void initProgressDialog() {
		mDialog = new ProgressDialog(RegisterActivity.this);
		// Back can cancel the dialog but a touch outside it cannot. Cancelling only hides the
		// dialog; the request thread keeps running and its result is still handled.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 打开进度显示框
	 */
	private void openProgressDialog(String tipStr) {
		mDialog.setMessage(tipStr);
		mDialog.show();
	}

	/**
	 * 关闭进度显示框
	 */
	private void closeProgressDialog() {
		// The isFinishing check avoids cancelling on an activity that is already finishing, and
		// the isShowing check turns the repeated calls from onPause and the handler into no-ops.
		if (RegisterActivity.this != null && !RegisterActivity.this.isFinishing()
				&& mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * 初始化弹出框
	 */
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.edit_note_dialog_layout, null);

		TextView dialogText = (TextView) view
				.findViewById(R.id.edit_note_dialog_text);

		Button btnSure = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
		Button btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
		ImageView btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);

		// The shared note dialog layout is reused, with its message and both button labels
		// replaced by registration strings.
		dialogText.setText(R.string.new_regist_dialog_tip_str);

		btnSure.setText(R.string.new_regist_dialog_find_str);
		btnCancel.setText(R.string.new_regist_dialog_login_str);

		// touchListener and keyListener let outside touches and the Menu or Back key close the
		// popup.
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);

		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
		btnClose.setOnClickListener(mPopupClickListener);
	}

	private void openDialog() {
		// This works as a toggle: a call while the popup is showing dismisses it. Otherwise the
		// popup is shown centred on the window that holds the account field.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(
					(View) findViewById(R.id.new_regist_edt_account),
					Gravity.CENTER, 0, 0);
		}
	}

	private void closeDialog() {
		// This is the same guard as in closeProgressDialog; pop may be closed from onPause, the
		// popup buttons, outside touches or keys.
		if (RegisterActivity.this != null && !RegisterActivity.this.isFinishing()
				&& pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * getCurrentFocus() returns null when no view has focus; the catch then swallows the resulting
	 * exception, so the call does nothing.
	 */
	private void hideSoftKeyBoard() {
		// 隐藏软键盘
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置是否显示删除按钮
	 * 
	 * @param edt
	 * @param clearView
	 */
	private void setClearView(EditText edt, ImageView clearView) {
		// The icon shows only while the field both has text and has focus. The text watchers and
		// the focus listener both call this, so typing into the focused account field shows its
		// icon and moving focus away hides it.
		if (edt.length() > 0 && edt.hasFocus()) {
			clearView.setVisibility(View.VISIBLE);
		} else {
			clearView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取验证码前的校验是否通过
	 * 
	 * @return true 校验通过 false 校验不通过
	 */
	private boolean checkVerify() {
		// Checks run in order: network, empty phone, then phone format. Only the first failure
		// shows a toast, and the method returns false without going further.
		boolean result = false;

		if (!checkNetwork()) {
			showToast(getResources().getString(
					R.string.new_regist_verify_network_error_str));
		} else {
			// Spaces are removed first, so a field holding only spaces counts as empty.
			if (Utils.isNull(mEdtAccount)
					|| Utils.isBlank(mEdtAccount.getText().toString()
							.replaceAll(" ", ""))) {
				showToast(getResources().getString(
						R.string.new_regist_verify_phone_empty_str));
			} else {
				if (!Utils.isPhoneNums(mEdtAccount.getText().toString()
						.replaceAll(" ", ""))) {
					showToast(getResources().getString(
							R.string.new_regist_phone_number_error_str));
				} else {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 注册校验是否通过
	 * 
	 * @return true 注册条件符合 false 注册条件不符合
	 */
	private boolean checkRegist() {
		// There are seven checks in fixed order: network, phone empty, phone format, code empty,
		// code format, password empty, password length. The user sees one toast for the first
		// failure, and the method returns true only when all seven pass.
		boolean result = false;

		if (!checkNetwork()) {
			showToast(getResources().getString(
					R.string.new_regist_network_error_str));
		} else {
			if (Utils.isNull(mEdtAccount)
					|| Utils.isBlank(mEdtAccount.getText().toString()
							.replaceAll(" ", ""))) {
				showToast(getResources().getString(
						R.string.new_regist_phone_number_empty_str));
			} else {
				if (!Utils.isPhoneNums(mEdtAccount.getText().toString()
						.replaceAll(" ", ""))) {
					showToast(getResources().getString(
							R.string.new_regist_phone_number_error_str));
				} else {
					// Unlike the phone, the code and password are checked without removing spaces.
					if (Utils.isNull(mEdtVerify)
							|| Utils.isBlank(mEdtVerify.getText().toString())) {
						showToast(getResources().getString(
								R.string.new_regist_verify_code_empty_str));
					} else {
						if (!Utils.isVerifyCode(mEdtVerify.getText()
								.toString())) {
							showToast(getResources().getString(
									R.string.new_regist_verify_code_error_str));
						} else {
							if (Utils.isNull(mEdtPassword)
									|| Utils.isBlank(mEdtPassword.getText()
											.toString())) {
								showToast(getResources().getString(
										R.string.new_regist_pwd_empty_str));
							} else {
								if (!Utils.isLengthRange(mEdtPassword.getText()
										.toString(), 6)) {
									showToast(getResources().getString(
											R.string.new_regist_pwd_error_str));
								} else {
									result = true;
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks for which Utils.isFastDoubleClick() returns true are dropped entirely,
			// including clear-icon clicks.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.new_regist_tv_verify:
					startVerify();
					break;
				case R.id.new_regist_btn_regist:
					startRegist();
					break;
				case R.id.new_regist_iv_account_clear:
					// Clearing the editable fires afterTextChanged, which hides the matching clear
					// icon through setClearView.
					mEdtAccount.getEditableText().clear();
					break;
				case R.id.new_regist_iv_password_clear:
					mEdtPassword.getEditableText().clear();
					break;
				case R.id.new_regist_iv_verify_clear:
					mEdtVerify.getEditableText().clear();
					break;
				}
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked means visible text through HideReturnsTransformationMethod; unchecked means
			// masked.
			if (isChecked) { // 显示密码
				mEdtPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else { // 隐藏密码
				mEdtPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}

			// 设置完后进行光标位置的对准
			Spannable etable = mEdtPassword.getText();
			// Changing the transformation method can move the cursor, so it is put back at the
			// end, for example at position 8 for an 8-character password.
			Selection.setSelection(etable, etable.length());
		}
	};

	PhoneEditText.OnPhoneTextListener mOnPhoneTextListener = new PhoneEditText.OnPhoneTextListener() {

		@Override
		public void onFinish(View view) {
			// When PhoneEditText reports that phone entry is finished, focus moves to the password
			// field.
			mEdtPassword.requestFocus();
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
			// Only afterTextChanged does any work; the other two callbacks are empty in all three
			// watchers.
			setClearView(mEdtAccount, mIvClearAccount);
		}
	};

	TextWatcher mPasswordTextWatcher = new TextWatcher() {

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
			setClearView(mEdtPassword, mIvClearPassword);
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

	View.OnClickListener mPopupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes before any branch runs, so the close icon needs no code of its own.
			closeDialog();

			Intent intentFind, intentBack;

			switch (v.getId()) {
			case R.id.edit_note_dialog_btn_sure:
				intentFind = new Intent();
				// returnType 1 with the phone lets the caller tell this choice apart from 2 (the
				// other button) and 0 (registered).
				intentFind.putExtra("returnType", 1);
				intentFind.putExtra(
						"phone",
						mEdtAccount.getText().toString()
								.replaceAll(" ", ""));
				setResult(RESULT_OK, intentFind);
				finish();
				break;
			case R.id.edit_note_dialog_btn_cancel:
				intentBack = new Intent();
				intentBack.putExtra("returnType", 2);
				intentBack.putExtra(
						"phone",
						mEdtAccount.getText().toString()
								.replaceAll(" ", ""));
				setResult(RESULT_OK, intentBack);
				finish();
				break;
			case R.id.edit_note_dialog_iv_close:
				break;
			}

		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_OUTSIDE is handled; every other touch returns false.
			boolean result = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				closeDialog();
				result = true;
				break;
			}

			return result;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;

			switch (event.getAction()) {
			// MotionEvent.ACTION_DOWN has the same value as KeyEvent.ACTION_DOWN, so this case
			// matches key-down. Menu or Back closes the popup and returns true to consume the key.
			case MotionEvent.ACTION_DOWN:
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					closeDialog();
					result = true;
				}
				break;
			}

			return result;
		}
	};

	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus changes refresh the clear icon, so leaving a field hides its icon even when
			// the field has text.
			switch (v.getId()) {
			case R.id.new_regist_edt_account:
				setClearView(mEdtAccount, mIvClearAccount);
				break;
			case R.id.new_regist_edt_password:
				setClearView(mEdtPassword, mIvClearPassword);
				break;
			case R.id.new_regist_edt_verify:
				setClearView(mEdtVerify, mIvClearVerify);
				break;
			}
		}
	};

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean result = false;

			switch (v.getId()) {
			case R.id.new_regist_llyt_root:
				// Because onDown returns true, the detector claims the down event, and the root
				// keeps receiving the gesture until onSingleTapUp can fire.
				result = mGestureDetector.onTouchEvent(event);
				break;
			// Returning true consumes every touch on the input block, so those touches never reach
			// the root's detector and do not hide the keyboard.
			case R.id.new_regist_llyt_input:
				// 拦截输入区域的触摸事件
				result = true;
				break;
			}

			return result;
		}
	};

	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Moving focus to the root takes it from the EditTexts, and their focus listener then
			// hides the clear icons; this works only if the root layout accepts focus.
			mLlytRoot.requestFocus(); // 空白非输入区域，获取焦点后隐藏键盘
			hideSoftKeyBoard();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolls and flings are reported as handled but do nothing.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true is required; otherwise the root's onTouch would return false for the
			// down event, and the rest of the gesture, including the tap-up, would not be
			// delivered.
			return true;
		}
	};

	/**
	 * 注册结果显示
	 * 
	 * @param isNull
	 *            是否为请求异常或无返回数据
	 * @param code
	 *            失败原因
	 */
	private void registResult(boolean isNull, int code) {
		// isNull is true for an exception or a null response and always shows the generic error
		// tip. Otherwise the server code picks the tip: 1005 shows
		// new_regist_verify_code_failed_tip, and an unlisted code such as 9999 falls back to the
		// generic tip.
		if (isNull) {
			showToast(getResources().getString(R.string.new_regist_error_tip));
		} else {
			switch (code) {
			case 1000:
				showToast(getResources().getString(
						R.string.new_regist_no_verify_code_tip));
				break;
			case 1004:
				showToast(getResources().getString(
						R.string.new_regist_verify_code_expired_tip));
				break;
			case 1005:
				showToast(getResources().getString(
						R.string.new_regist_verify_code_failed_tip));
				break;
			case 1006:
				showToast(getResources().getString(
						R.string.new_regist_phone_differ_tip));
				break;
			default:
				showToast(getResources().getString(R.string.new_regist_error_tip));
				break;
			}
		}
	}

	/**
	 * 获取验证码结果显示
	 * 
	 * @param isNull
	 *            是否为请求异常或无返回数据
	 * @param code
	 *            失败原因
	 */
	private void verifyResult(boolean isNull, int code) {
		// This follows the same scheme as registResult, with its own codes.
		if (isNull) {
			showToast(getResources().getString(
					R.string.new_regist_verify_error_tip));
		} else {
			switch (code) {
			case 1000:
				showToast(getResources().getString(
						R.string.new_regist_verify_send_failed_tip));
				break;
			case 1101:
				showToast(getResources().getString(
						R.string.verify_code_limit_tip));
				break;
			case 2011:
				// Code 2011 shows no toast; it opens the popup only while the activity is not
				// finishing and getActiveState() returns true, otherwise nothing is shown.
				if (RegisterActivity.this != null && !RegisterActivity.this.isFinishing()) {
					if (getActiveState()) {
						openDialog();
					}
				}
				break;
			default:
				showToast(getResources().getString(
						R.string.new_regist_verify_error_tip));
				break;
			}
		}
	}

	/**
	 * 更新激活状态
	 */
	private void updateActivate() {
		// Without a connection nothing is sent, and nothing retries later.
		if (NetworkHelper.checkConnection(getApplicationContext())) {
			new Thread() {

				@Override
				public void run() {
					sendActivate();
				}
			}.start();
		}
	}

	/**
	 * 发送激活情况给服务器
	 */
	private void sendActivate() {
		try {
			// 设置激活用户情况
			RequestActivation requestActivation = new RequestActivation();
			// Build.SERIAL is sent as the activation id.
			requestActivation.setId(Build.SERIAL);

			AppHandler.getInstance().updateActivate(requestActivation);
		} catch (Error e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 */
	private void startVerify() {
		// 隐藏软键盘
		hideSoftKeyBoard();

		// 获取验证码校验
		if (checkVerify()) {
			// Focus moves to the code field before the request is sent, ready for the code to be
			// typed.
			mEdtVerify.requestFocus();

			openProgressDialog(getResources().getString(
					R.string.new_regist_verify_msg_str));

			// 发送验证码
			new Thread() {
				@Override
				public void run() {
					// The phone is read from the field on the worker thread, and the returned
					// Message is posted to mHandler.
					mHandler.sendMessage(sendVerify(mEdtAccount.getText()
							.toString().replaceAll(" ", "")));
				}
			}.start();
		}
	}

	private Message sendVerify(String phoneStr) {
		Message msg = new Message();

		try {
			RequestVerifyCode requestVerifyCode = new RequestVerifyCode();
			requestVerifyCode.setMobile(phoneStr);
			BaseResponse result = AppHandler.getInstance().requestRegistVerify(
					requestVerifyCode);
			// A null response or any exception gives WHAT_VERIFY_ERROR, and a done response gives
			// WHAT_VERIFY_SUCCESS. Otherwise WHAT_VERIFY_FAILED carries the server code in arg1
			// for verifyResult.
			if (result != null) {
				if (result.isDone()) {
					msg.what = WHAT_VERIFY_SUCCESS;
				} else {
					msg.what = WHAT_VERIFY_FAILED;
					msg.arg1 = result.getCode();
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

	/**
	 * 注册功能
	 */
	private void startRegist() {
		// 隐藏软键盘
		hideSoftKeyBoard();

		// 注册校验
		if (checkRegist()) {
			// The progress dialog stays open until mHandler handles the posted result.
			openProgressDialog(getResources().getString(
					R.string.new_regist_login_msg_str));

			// 发送注册请求
			new Thread() {
				@Override
				public void run() {
					// Arguments follow sendRegist's order: phone with spaces removed, code, then
					// password.
					mHandler.sendMessage(sendRegist(
							mEdtAccount.getText().toString().replaceAll(" ", ""),
							mEdtVerify.getText().toString(),
							mEdtPassword.getText().toString()));
				}
			}.start();

		}

	}

	private Message sendRegist(String phone, String verifyCode, String password) {
		Message msg = new Message();

		try {
			// LoginHandler.regist takes the password before the verification code, the reverse of
			// this method's parameter order.
			ResponseLogin repsonse = LoginHandler.getInstance().regist(phone,
					password, verifyCode);
			if (repsonse != null) {
				if (repsonse.isDone()) {
					msg.what = WHAT_REGISTER_SUCCESS;

					// 设置已登录状态
					AppHandler.getInstance().saveUserState(true);
					AppHandler.getInstance().saveUserConfig(phone, password);

					msg.arg1 = repsonse.getUser().getUrlId();
				} else {
					// A failed response puts the server code in arg1 for registResult; a null
					// response or any exception gives WHAT_REGISTER_ERROR.
					msg.what = WHAT_REGISTER_FAILED;
					msg.arg1 = repsonse.getCode();
				}
			} else {
				msg.what = WHAT_REGISTER_ERROR;
			}
		} catch (Exception e) {
			msg.what = WHAT_REGISTER_ERROR;
		}

		return msg;
	}
}
