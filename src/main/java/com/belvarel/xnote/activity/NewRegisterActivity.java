/*
 * Runs a phone-number registration screen: the user asks for a verification code, then submits
 * nickname, number, code and password. Clicks are filtered and validated on the main thread,
 * network calls run on short-lived worker threads, and each worker turns its outcome into a
 * Message that mHandler handles on the thread that created it. A shared verifyTime counter drives
 * a once-per-second countdown on the code button. A progress dialog is opened before each request
 * and closed when its result message arrives, on pause or on failure.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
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
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestActivation;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.provider.NetworkHelper;
import com.belvarel.xnote.provider.Utils;

public class NewRegisterActivity extends ActivityBase {

	/**
	 * Message codes for mHandler: the countdown tick, then success, failure (server code in arg1)
	 * and error for registration and for code requests.
	 */
	private static final int WHAT_VERIFY_TIME = 0;
	
	
	private final int WHAT_REGISTER_SUCCESS = 1;
	private final int WHAT_REGISTER_FAILED = 2;
	private final int WHAT_REGISTER_ERROR = 3;
	
	private final int WHAT_VERIFY_SUCCESS = 4;
	private final int WHAT_VERIFY_FAILED = 5;
	private final int WHAT_VERIFY_ERROR = 6;
	
	/**
	 * Seconds left before another code may be requested; reset to 60 whenever a countdown starts
	 * or ends.
	 */
	private int verifyTime = 60;
	
	ImageView mBackView;
	EditText mEdtNick;
	EditText mEdtNumber;
	EditText mEdtVerify;
	Button mBtnVerify;
	EditText mEdtPassword;
	EditText mEdtConfirm;
	Button mBtnRegist;
	TextView mTvLogin;
	TextView mTvHeader;
	LinearLayout mLlytBack;
	
	//处理HANDLER消息
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_VERIFY_TIME:
				// Each tick lowers the count and reschedules itself one second later. From 60 the
				// button shows 59 down to 1; the tick that finds 1 restores 60 and re-enables the
				// button, so it stays locked about 60 seconds.
				if (verifyTime > 1) {
					verifyTime -= 1;
					mBtnVerify.setEnabled(false);
					mBtnVerify.setText(String.format(getResources().getString(R.string.new_regist_verify_time_tip_str), verifyTime));
					mHandler.sendEmptyMessageDelayed(WHAT_VERIFY_TIME, 1000L);
				} else {
					verifyTime = 60;
					mBtnVerify.setEnabled(true);
					mBtnVerify.setText(R.string.new_regist_get_verify_str);
				}
				
				break;
			case WHAT_REGISTER_SUCCESS:
				closeDialog();
				// Activation is sent and the alias added only here, after sendRegist has already
				// saved the user state and config on the worker thread; arg1 carries the user's
				// URL id.
				updateActivate();
				LoginHandler.getInstance().addAlias(msg.arg1, NewRegisterActivity.this);
				setResult(RESULT_OK);
				finish();
				break;
			case WHAT_REGISTER_FAILED:
				closeDialog();
				registResult(false, msg.arg1);
				break;
			case WHAT_REGISTER_ERROR:
				closeDialog();
				registResult(true, 0);
				break;
			
			case WHAT_VERIFY_SUCCESS:
				closeDialog();
				showToast(getResources().getString(R.string.new_regist_verify_success_tip));
				// Any pending tick is removed first so a repeated success does not start a second
				// chain that would count down twice per second.
				mHandler.removeMessages(WHAT_VERIFY_TIME);
				verifyTime = 60;
				mHandler.sendEmptyMessage(WHAT_VERIFY_TIME);
				break;
			case WHAT_VERIFY_FAILED:
				closeDialog();
				verifyResult(false, msg.arg1);
				break;
			case WHAT_VERIFY_ERROR:
				closeDialog();
				verifyResult(true, 0);
				break;

			}

		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks for which Utils.isFastDoubleClick returns true are ignored, so a double tap
			// cannot start two requests.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.new_regist_btn_verify:
					startVerify();
					break;
				case R.id.new_regist_btn_regist:
					startRegist();
					break;
				case R.id.new_regist_tv_login:
					onBackPressed();
					break;
				case R.id.common_tran_header_llyt_back:
					onBackPressed();
					break;
				}

			}
		}
	};
	
	private ProgressDialog mDialog;

	/**
	 * Views must be looked up before setHeaderView, loadBackground and setEditLimit, which use
	 * them; listeners are attached last, once the dialog exists.
	 */
	@Override
	protected void init() {
		setContentView(R.layout.activity_new_register_layout);
		mBackView = (ImageView) findViewById(R.id.new_regist_iv_background);
		mTvLogin = (TextView) findViewById(R.id.new_regist_tv_login);
		mTvLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mEdtNick = (EditText) findViewById(R.id.new_regist_edt_nick);
		mEdtNumber = (EditText) findViewById(R.id.new_regist_edt_number);
		mEdtVerify = (EditText) findViewById(R.id.new_regist_edt_verify);
		mBtnVerify = (Button) findViewById(R.id.new_regist_btn_verify);
		mEdtPassword = (EditText) findViewById(R.id.new_regist_edt_password);
		mEdtConfirm = (EditText) findViewById(R.id.new_regist_edt_confirm);
		mBtnRegist = (Button) findViewById(R.id.new_regist_btn_regist);
		
		mTvHeader = (TextView) findViewById(R.id.common_tran_header_title);
		mLlytBack = (LinearLayout) findViewById(R.id.common_tran_header_llyt_back);
		
		setHeaderView();
		loadBackground();
		
		setEditLimit();
		
		initDialog();
		
		mBtnVerify.setOnClickListener(mOnClickListener);
		mBtnRegist.setOnClickListener(mOnClickListener);
		mTvLogin.setOnClickListener(mOnClickListener);
		mLlytBack.setOnClickListener(mOnClickListener);
	}
	
	private void loadBackground() {
		mBackView.setImageDrawable(Utils.readBitmap(NewRegisterActivity.this,
				R.drawable.login_and_regist_bg));
	}
	
	private void setHeaderView() {
		mTvHeader.setText(R.string.common_tran_header_regist_title_str);
	}
	
	private void setEditLimit() {
		// Caps input lengths: nickname, password and confirmation 16 with Utils.emojiFilter, phone
		// number 11, code 6.
		mEdtNick.setFilters(new InputFilter[]{Utils.emojiFilter, new LengthFilter(16)});
		mEdtNumber.setFilters(new InputFilter[]{new LengthFilter(11)});
		mEdtVerify.setFilters(new InputFilter[]{new LengthFilter(6)});
		mEdtPassword.setFilters(new InputFilter[]{Utils.emojiFilter, new LengthFilter(16)});
		mEdtConfirm.setFilters(new InputFilter[]{Utils.emojiFilter, new LengthFilter(16)});
	}
	
	private void initDialog() {
		mDialog = new ProgressDialog(this);
		// The back key can dismiss the dialog but a touch outside cannot; dismissing it does not
		// stop the worker thread, whose result is still handled.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	private void openDialog(String tipStr) {
		mDialog.setMessage(tipStr);
		mDialog.show();
	}
	
	private void closeDialog() {
		// Cancelling only when the activity is not finishing and the dialog is showing lets every
		// result path call this unconditionally.
		if (this != null && !this.isFinishing()) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.cancel();
			}
		}
	}
	
	/**
	 * 隐藏输入法软键盘
	 */
	private void hideSoftKeyBoard() {
		// getCurrentFocus can return null when no view has focus; the exception is caught and
		// printed so hiding the keyboard never blocks the request that follows.
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// 发送获取验证码校验
	private boolean checkVerify() {
		// Checks run in order (network, non-blank number, number format); the first failure shows
		// its toast and leaves the result false.
		boolean result = false;
		if (!checkNetwork()) {
			showToast(getResources().getString(R.string.new_regist_verify_network_error_str));
		} else {
			if (Utils.isNull(mEdtNumber) || Utils.isBlank(mEdtNumber.getText().toString())) {
				showToast(getResources().getString(R.string.new_regist_verify_phone_empty_str));
			} else {
				if (!Utils.isPhoneNums(mEdtNumber.getText().toString())) {
					showToast(getResources().getString(R.string.new_regist_phone_number_error_str));
				} else {
					result = true;
				}
			}
		}

		return result;
	}
	
	// 注册校验
	private boolean checkRegist() {
		
		// Each field is checked in screen order and only the first failure is reported: nickname,
		// number, code, password and confirmation must be non-blank and pass the Utils checks,
		// then the confirmation must equal the password exactly.
		boolean result = false;
		if (!checkNetwork()) {
			showToast(getResources().getString(R.string.new_regist_network_error_str));
		} else {
			if (Utils.isNull(mEdtNick) || Utils.isBlank(mEdtNick.getText().toString())) {
				showToast(getResources().getString(R.string.new_regist_nick_empty_str));
			} else {
				if (!Utils.isLengthRange(mEdtNick.getText().toString(), 2)) {
					showToast(getResources().getString(R.string.new_regist_nick_error_str));
				} else {
					if (Utils.isNull(mEdtNumber) || Utils.isBlank(mEdtNumber.getText().toString())) {
						showToast(getResources().getString(R.string.new_regist_phone_number_empty_str));
					} else {
						if (!Utils.isPhoneNums(mEdtNumber.getText().toString())) {
							showToast(getResources().getString(R.string.new_regist_phone_number_error_str));
						} else {
							if (Utils.isNull(mEdtVerify) || Utils.isBlank(mEdtVerify.getText().toString())) {
								showToast(getResources().getString(R.string.new_regist_verify_code_empty_str));
							} else {
								if (!Utils.isVerifyCode(mEdtVerify.getText().toString())) {
									showToast(getResources().getString(R.string.new_regist_verify_code_error_str));
								} else {
									if (Utils.isNull(mEdtPassword) || Utils.isBlank(mEdtPassword.getText().toString())) {
										showToast(getResources().getString(R.string.new_regist_pwd_empty_str));
									} else {
										if (!Utils.isLengthRange(mEdtPassword.getText().toString(), 6)) {
											showToast(getResources().getString(R.string.new_regist_pwd_error_str));
										} else {
											if (Utils.isNull(mEdtConfirm) || Utils.isBlank(mEdtConfirm.getText().toString())) {
												showToast(getResources().getString(R.string.new_regist_pwd_confirm_empty_str));
											} else {
												if (!(mEdtPassword.getText().toString()).equals(mEdtConfirm.getText().toString())) {
													showToast(getResources().getString(R.string.new_regist_pwd_input_error_str));
												} else {
													result = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		
		return result;
	}
	
	// 注册结果
	private void registResult(boolean flag, int code) {
		// flag true means no usable response, so the generic tip is shown; otherwise each listed
		// server code picks its own toast and any other code falls back to the generic tip.
		if (flag) {
			showToast(getResources().getString(R.string.new_regist_error_tip));
		} else {
			switch (code) {
			case 1004:
				showToast(getResources().getString(R.string.new_regist_verify_code_expired_tip));
				break;
			case 1005:
				showToast(getResources().getString(R.string.new_regist_verify_code_failed_tip));
				break;
			case 1006:
				showToast(getResources().getString(R.string.new_regist_phone_differ_tip));
				break;

			default:
				showToast(getResources().getString(R.string.new_regist_error_tip));
				break;
			}
			
		}
	}
	
	// 验证码发送结果
	private void verifyResult(boolean flag, int code) {
		// Same pattern as registResult: flag true, or a code not listed, gives the generic
		// code-request error tip.
		if (flag) {
			showToast(getResources().getString(R.string.new_regist_verify_error_tip));
		} else {
			switch (code) {
			case 1000:
				showToast(getResources().getString(R.string.new_regist_verify_send_failed_tip));
				break;
			case 1101:
				showToast(getResources().getString(R.string.verify_code_limit_tip));
				break;
			case 2011:
				showToast(getResources().getString(R.string.new_regist_verify_exist_tip));
				break;

			default:
				showToast(getResources().getString(R.string.new_regist_verify_error_tip));
				break;
			}
		}
	}

	/**
	 * 更新激活
	 */
	private void updateActivate() {
		// Without a connection activation is skipped silently; with one it runs on its own thread
		// so the activity can finish at once.
		if (NetworkHelper.checkConnection(getApplicationContext())) {
			// 开启子线程发送激活
			new Thread() {
				public void run() {
					sendActivate();
				}
			}.start();
		}
	}
	
	/**
	 * 发送激活
	 */
	private void sendActivate() {
		// The device serial from Build.SERIAL is sent; every Throwable, including Error, is caught
		// and printed so a failed activation never reaches the user.
		try {
			RequestActivation request = new RequestActivation();
			request.setId(Build.SERIAL);
			AppHandler.getInstance().updateActivate(request);
		} catch (Error e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 开始获取验证码操作
	private void startVerify() {
		hideSoftKeyBoard();
		if (checkVerify()) {
			// The dialog is shown before the worker starts and closed by whichever result message
			// the handler receives.
			openDialog(getResources().getString(R.string.new_regist_verify_msg_str));

			new Thread() {
				public void run() {
					// sendVerify blocks this worker thread on the network call; its Message is
					// handed to mHandler for the main thread.
					mHandler.sendMessage(sendVerify(mEdtNumber.getText().toString()));
				}
			}.start();
		}
		
	}
	
	// 发送获取验证码
	private Message sendVerify(String content) {
		// A null response or any exception maps to WHAT_VERIFY_ERROR; a response that is not done
		// maps to WHAT_VERIFY_FAILED with its server code in arg1.
		Message msg = new Message();
		try {
			RequestVerifyCode request = new RequestVerifyCode();
			request.setMobile(content);
			BaseResponse response = AppHandler.getInstance().requestRegistVerify(request);
			if (response != null) {
				if (response.isDone()) {
					msg.what = WHAT_VERIFY_SUCCESS;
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
	
	// 开始注册操作
	private void startRegist() {
		hideSoftKeyBoard();
		if (checkRegist()) {
			openDialog(getResources().getString(R.string.new_regist_login_msg_str));

			new Thread() {
				public void run() {
					// All four field values are read on the worker thread just before the blocking
					// call.
					mHandler.sendMessage(sendRegist(mEdtNick.getText().toString(), mEdtNumber.getText().toString(),mEdtVerify.getText().toString(), mEdtPassword.getText().toString()));
				}
			}.start();
		}
	}
	
	// 发送注册
	private Message sendRegist(String nick, String number, String verifyCode, String pwd) {
		// On success the login state and the number and password are saved here, on the worker,
		// before the message goes out; a null response or any exception yields
		// WHAT_REGISTER_ERROR.
		Message msg = new Message();
		try {
			ResponseLogin response = LoginHandler.getInstance().regist(number, pwd, nick, verifyCode);
			if (response != null) {
				if (response.isDone()) {
					AppHandler.getInstance().saveUserState(true);
					AppHandler.getInstance().saveUserConfig(number, pwd);
					msg.what = WHAT_REGISTER_SUCCESS;
					msg.arg1 = response.getUser().getUrlId();
				} else {
					msg.what = WHAT_REGISTER_FAILED;
					msg.arg1 = response.getCode();
				}
			} else {
				msg.what = WHAT_REGISTER_ERROR;
			}
		} catch (Exception e) {
			msg.what = WHAT_REGISTER_ERROR;
		}
		
		return msg;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing here means a result arriving later finds no dialog showing, and closeDialog then
		// does nothing.
		closeDialog();
	}
	
	@Override
	protected void onDestroy() {
		// Pending countdown ticks are dropped so they do not outlive the activity.
		mHandler.removeMessages(WHAT_VERIFY_TIME);
		super.onDestroy();
	}

}
