/*
 * Binds a phone number to the account using an SMS verification code; when the "isChange" extra is
 * true, only the title changes. The get-code button validates the number and shows a confirmation
 * popup. Confirming it starts a 60-second countdown and runs requestMsgCode on a worker thread.
 * The commit button checks both fields and runs requestBindPhnoeNumber on another thread. Both
 * threads report back through mHandler, which shows toasts chosen by server code, stops the
 * countdown when a code request fails, and returns RESULT_OK and finishes after a successful bind.
 * isTimerRunning blocks a new code request while a countdown runs.
 */
package com.belvarel.xnote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;

public class BindPhoneActivity extends ActivityBase
{
	private EditText mPhoneNumberEt;
	private EditText mMsgCodeEt;
	private Button mGetCodeBtn;
	private Button mCommitBtn;
	private PopupWindow mGetCodeWindow;
	private MyTimer mTimer;

	/**
	 * Message.what values posted by the two worker threads; the FAILED variants carry the server's
	 * code in arg1.
	 */
	private final int WHAT_VERIFY_SUCCESS = 1;
	private final int WHAT_VERIFY_FAILED = 2;
	private final int WHAT_VERIFY_ERROR = 3;
	private final int WHAT_BIND_PHONE_SUCCESS = 4;
	private final int WHAT_BIND_PHONE_FAILED = 5;
	private final int WHAT_BIND_PHONE_ERROR = 6;
	/**
	 * True from startTimer until either stopTimer or the countdown's onFinish; the get-code button
	 * checks it.
	 */
	private boolean isTimerRunning = false;
	private boolean isChangeNumber = false;

	@Override
	protected void init() 
	{
		setContentView(R.layout.activity_bind_phone_layout);
		super.init();
		
		getIntentData();
		setHeader();
		initViews();
	}


	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Does nothing, so the countdown started at confirmation keeps running and blocks a
			// new request until it ends.
			case WHAT_VERIFY_SUCCESS:
			{
				break;
			}
			case WHAT_VERIFY_FAILED:
			{
				// FAILED passes the server code; ERROR (a null response or an exception) calls
				// verifyResult(true, 0), which always shows the generic tip.
				verifyResult(false,msg.arg1);
				stopTimer();
				break;
			}
			case WHAT_VERIFY_ERROR:
			{
				verifyResult(true,0);
				stopTimer();
				break ;
			}
			case WHAT_BIND_PHONE_FAILED:
			{
				bindPhoneResult(false,msg.arg1);
				break;
			}
			case WHAT_BIND_PHONE_ERROR:
			{
				bindPhoneResult(true,msg.arg1);
				break ;
			}
			case WHAT_BIND_PHONE_SUCCESS:
			{
				// The result is set before finish() so the calling screen receives RESULT_OK.
				// There is no break here, so control falls into default, which only breaks.
				setResult(RESULT_OK);
				finish();
			}
			default:
				break;
			}
		}
	};

	/**
	 * Reads whether an existing number is being changed.
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		isChangeNumber = intent.getBooleanExtra("isChange", false);
	}

	private void setHeader() 
	{
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		if(isChangeNumber)
		{
			mFirstTvTitle.setText(R.string.bind_phone_change_tittle_str);
		}
		else
		{
			mFirstTvTitle.setText(R.string.bind_phone_bind_tittle_str);
		}
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstLlytBack.setOnClickListener(mOnClickListener);
	}

	private void initViews() 
	{
		mPhoneNumberEt = (EditText) this
				.findViewById(R.id.bind_phone_number_et);
		mMsgCodeEt = (EditText) this.findViewById(R.id.bind_phone_msg_code_et);
		mGetCodeBtn = (Button) this.findViewById(R.id.bind_phone_get_msg_code_btn);
		mCommitBtn = (Button) this.findViewById(R.id.bind_phone_sure_btn);

		// Caps input at 11 characters for the number and 6 for the code. Together with the length
		// check in checkInput, this means the code must be exactly 6 characters after trimming.
		mPhoneNumberEt.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(11) });
		mMsgCodeEt.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(6) });
		
		mGetCodeBtn.setOnClickListener(mOnClickListener);
		mCommitBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * 规格检验
	 * 
	 * @return
	 */
	private boolean checkInput()
	{
		boolean result = false;
		
		// The number is checked first and shows its own toast on failure. For example, a code of
		// "12345 " trims to 5 characters, so the 6-character tip is shown and the method returns
		// false.
		if(checkPhoneNumber())
		{
			if(mMsgCodeEt.getText().toString().trim().length()<6)
			{
				showToast(this.getResources().getString(R.string.bind_phone_input_6char_msg_code_tip));
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Validates the entered phone number, showing a toast if it is invalid.
	 * 
	 * @return
	 */
	private boolean checkPhoneNumber()
	{
		boolean result = false;

		String number = mPhoneNumberEt.getText().toString();
		if (!Utils.isPhoneNums(number))
		{
			showToast(this.getResources().getString(R.string.new_regist_phone_number_error_str));
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Shows the popup asking to confirm sending the code to the entered number.
	 */
	private void showConfirmWindow() 
	{
		// The popup is inflated once and reused. Its number text is set on every call, so it
		// always matches the current input.
		if (mGetCodeWindow == null) 
		{
			View view = this.getLayoutInflater().inflate(
					R.layout.bind_phone_msg_code_pop_layout, null);
			Button cancelBtn = (Button) view
					.findViewById(R.id.get_code_cancel_btn);
			Button confirmBtn = (Button) view
					.findViewById(R.id.get_code_sure_btn);

			cancelBtn.setOnClickListener(mOnClickListener);
			confirmBtn.setOnClickListener(mOnClickListener);
			// mKeyListener lets the back key close this popup.
			mGetCodeWindow = PopupMenu.getFullMenu(view, null,mKeyListener);
		}

		TextView numberTv = (TextView) mGetCodeWindow.getContentView()
				.findViewById(R.id.get_code_number_tv);
		numberTv.setText(mPhoneNumberEt.getText().toString());
		
		if (!mGetCodeWindow.isShowing())
		{
			// The commit button only supplies the window to attach to; the popup is centred with
			// no offset.
			mGetCodeWindow.showAtLocation(mCommitBtn, Gravity.CENTER, 0, 0);
		}
	}

	private void hideConfirmWindow() {
		if (mGetCodeWindow != null && mGetCodeWindow.isShowing()) {
			mGetCodeWindow.dismiss();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			if (!Utils.isFastDoubleClick()) 
			{
				switch (v.getId()) 
				{
				case R.id.bind_phone_get_msg_code_btn:// 通知服务器发送验证码
				{
					// While a countdown runs, a tap shows the 60-second tip instead of asking for
					// another code.
					if(isTimerRunning)
					{
						showToast(getResources().getString(R.string.bind_phone_msg_code_valid_for_60_seconds_tip));
						break;
					}
					
					if(checkPhoneNumber())
					{
						hideSoftKeyBoard();
						 showConfirmWindow();
					}
					break;
				}
				case R.id.bind_phone_sure_btn: 
				{
					if(checkInput()) 
					{
						// Both fields are read before stopTimer, which clears the code field.
						requestBindPhnoeNumber(mPhoneNumberEt
								.getText().toString().trim(), mMsgCodeEt.getText()
								.toString().trim());
						stopTimer();
					}
					else
					{
						stopTimer();
					}
					
					break;
				}
				case R.id.get_code_sure_btn: 
				{
					hideConfirmWindow();
					// The countdown starts before the request, and mHandler stops it again if the
					// request fails.
					startTimer();
					requestMsgCode(mPhoneNumberEt.getText().toString().trim());
					break;
				}
				case R.id.get_code_cancel_btn: 
				{
					hideConfirmWindow();
					stopTimer();
					break;
				}
				case R.id.common_first_header_llyt_back: 
				{
					stopTimer();
					hideConfirmWindow();
					hideSoftKeyBoard();
					onBackPressed();
					break;
				}
				}
			}
		}
	};

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	/**
	 * Shows the toast for a failed verification code request.
	 */
	private void verifyResult(boolean isNormal, int code) 
	{
		if(isNormal)
		{
			showToast(getResources().getString(R.string.new_regist_verify_error_tip));
		}
		else
		{
			// Maps the code from a failed response to a specific toast; any code not listed gets
			// the generic verify-error tip.
			switch (code) 
			{
			case 1000:
			{
				showToast(getResources().getString(R.string.new_regist_verify_send_failed_tip));
				break;
			}
			case 1101:
			{
				showToast(getResources().getString(R.string.verify_code_limit_tip));
				break;
			}
			case 2011:
			{
				showToast(getResources().getString(R.string.verify_bind_by_other_user_tip));
				break;
			}
			case 1007:
			{
				showToast(getResources().getString(R.string.verify_bind_has_binded_tip));
				break;
			}
			default:
				showToast(getResources().getString(R.string.new_regist_verify_error_tip));
				break;
			}
		}
	}
	
	/**
	 * Shows the toast for a failed phone binding.
	 */
	private void bindPhoneResult(boolean isNormal, int code) 
	{
		if(isNormal)
		{
			showToast(getResources().getString(R.string.bind_phone_error_tip));
		}
		else
		{
			// Same scheme as verifyResult: a known server code picks a specific toast, and
			// everything else shows the generic bind-error tip.
			switch (code) 
			{
			case 1005:
			{
				showToast(getResources().getString(R.string.new_regist_verify_code_failed_tip));
				break;
			}
			case 1004:
			{
				showToast(getResources().getString(R.string.new_regist_verify_code_expired_tip));
				break;
			}
			case 1006:
			{
				showToast(getResources().getString(R.string.bind_phone_differ_tip));
				break;
			}
			default:
				showToast(getResources().getString(R.string.bind_phone_error_tip));
				break;
			}
		}
	}

	/**
	 * Asks the server to send a verification code to the given number.
	 */
	private void requestMsgCode(final String phoneNumber) 
	{
		// Returns without posting any message, so a countdown already started by the confirm tap
		// keeps running.
		if (!checkNetwork()||phoneNumber == null)
			return;
		
		final RequestVerifyCode request = new RequestVerifyCode();
		request.setMobile(phoneNumber);
		new Thread()
		{
			@Override
			public void run() 
			{
				Message msg = new Message();
				try 
				{
					BaseResponse response = AppHandler.getInstance()
							.requestBindVerify(request);
					if (response!=null) 
					{
						if(response.isDone())
						{
							msg.what = WHAT_VERIFY_SUCCESS;
						}
						else
						{
							msg.what = WHAT_VERIFY_FAILED;
							msg.arg1 = response.getCode();
						}
					} 
					else
					{
						msg.what = WHAT_VERIFY_ERROR;
					}
				} 
				catch (Exception e) 
				{
					msg.what = WHAT_VERIFY_ERROR;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}


	/**
	 * Binds the phone number using the received verification code.
	 * 
	 * @param phone
	 * @param code
	 */
	private void requestBindPhnoeNumber(final String phone, final String code) 
	{
		// checkInput has already ensured a 6-character code; without a network, nothing is sent
		// and no message is posted.
		if (!checkNetwork()||code == null)
			return;
		new Thread()
		{
			@Override
			public void run() 
			{
				Message msg = new Message();
				try 
				{
					BaseResponse response = 
							LoginHandler.getInstance().bindPhone(phone,code);
					if (response!=null) 
					{
						if(response.isDone())
						{
							msg.what = WHAT_BIND_PHONE_SUCCESS;
						}
						else
						{
							msg.what = WHAT_BIND_PHONE_FAILED;
							msg.arg1 = response.getCode();
						}
					} 
					else
					{
						msg.what = WHAT_BIND_PHONE_ERROR;
					}
					
				} 
				catch (Exception e) 
				{
					msg.what = WHAT_BIND_PHONE_ERROR;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void startTimer()
	{
		mGetCodeBtn.setBackgroundResource(R.color.lightgraytextcolor);
		// Any previous timer is cancelled first, so only one countdown ever ticks.
		if (mTimer != null) 
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		// 60000 ms total with a tick every 1000 ms.
		mTimer = new MyTimer(1000 * 60, 1000);
		mTimer.start();
		isTimerRunning = true;
	}
	
	private void stopTimer()
	{
		// The timer is cancelled only while it is marked running, but the field is cleared and the
		// button reset in every case.
		if(mTimer!=null && isTimerRunning)
		{
			mTimer.cancel();
			isTimerRunning = false;
		}
		mTimer = null;
		mGetCodeBtn.setBackgroundResource(R.drawable.choose_header_btn_selector);
		mGetCodeBtn.setText(R.string.bind_phone_get_msg_code_str);
		mMsgCodeEt.setText("");
	}
	
	private class MyTimer extends CountDownTimer
	{

		public MyTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division truncates; for example, 59400 ms left shows 59.
			mGetCodeBtn.setText(getResources().
					getString(R.string.bind_phone_have_send_str)
					+ millisUntilFinished / 1000);
		}

		@Override
		public void onFinish()
		{
			// Restores the button like stopTimer does, but leaves the entered code in place.
			mGetCodeBtn.setBackgroundResource(R.drawable.choose_header_btn_selector);
			mGetCodeBtn.setText(R.string.bind_phone_get_msg_code_str);
			isTimerRunning = false;
		}

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mPhoneNumberEt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Stops the countdown when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		boolean result = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Stops the countdown on the key-down of back, then always passes the event on to
				// the default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					stopTimer();
				}
				break;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	private View.OnKeyListener mKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Returns true, consuming back, only when the popup was showing and has just been
			// dismissed; otherwise it returns false and the event passes on.
			boolean result = false;

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						if (mGetCodeWindow != null && mGetCodeWindow.isShowing())
						{
							hideConfirmWindow();
							result = true;
						}
					}
					break;
				}
			}
			return result;
		}
	};
}
