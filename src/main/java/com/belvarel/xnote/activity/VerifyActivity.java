/*
 * Binds a phone number to the account in two network steps. Tapping the code link validates the
 * number, shows a progress dialog and requests a code on a worker thread. Tapping the confirm
 * button validates the number and the code, then submits both the same way. Each worker builds a
 * Message and posts it to mHandler, which closes the dialog, shows a toast chosen from the
 * outcome, runs a 60-second resend countdown on the code link, or finishes with RESULT_OK. Skip
 * finishes with RESULT_CANCELED, the clear icons follow text and focus, and taps on the background
 * hide the keyboard.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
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
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PhoneEditText;

/**
 * 验证绑定手机
 */
public class VerifyActivity extends ActivityBase {

    /**
     * Widget组件
     */
    private PhoneEditText mEdtAccount;       /* 绑定手机号码 */
    private EditText mEdtVerify;            /* 验证码 */
    private TextView mTvVerify;            /* 点击验证码 */
    private Button mBtnSure;              /* 确认验证 */
    private TextView mTvSkip;            /* 跳过 */
    private ImageView mIvClearAccount;   /* 清除帐号文本 */
    private ImageView mIvClearVerify;   /* 清除验证码文本 */
    private LinearLayout mLlytRoot;    /* 整体布局 */
    private LinearLayout mLlytInput;  /* 输入布局 */

    /**
     * One dialog serves both requests; openDialog only swaps its message before showing it.
     */
    private ProgressDialog mDialog; /* 进度条 */
    private GestureDetector mGestureDetector; /* 手势检测 */

    /**
     * Worker outcomes travel as Message.what. The six result codes 1 to 6 never collide with
     * WHAT_VERIFY_TIME (0), so removeMessages(WHAT_VERIFY_TIME) cancels only countdown ticks.
     */
    private final int WHAT_VERIFY_SUCCESS = 1;  /* 验证成功 */
    private final int WHAT_VERIFY_FAILED = 2;   /* 验证失败 */
    private final int WHAT_VERIFY_ERROR = 3;    /* 验证错误 */
    private final int WHAT_BIND_SUCCESS = 4;    /* 绑定成功 */
    private final int WHAT_BIND_FAILED = 5;     /* 绑定失败 */
    private final int WHAT_BIND_ERROR = 6;      /* 绑定错误 */
    private static final int WHAT_VERIFY_TIME = 0; /* 验证码时效 */

    /**
     * Seconds left before another code may be requested. The countdown decrements it, and it goes
     * back to 60 when the countdown runs out or a new code is sent.
     */
    private int verifyTime = 60; /* 验证码时间 */

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen leaves the foreground. A result that
        // arrives later finds the dialog not showing, so closeDialog does nothing.
        closeDialog();
    }

    @Override
    protected void onDestroy() {
        // Drops queued countdown ticks and any result messages not yet handled.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void init() {
        // The layout is set before super.init() and before every findViewById below, so the
        // lookups resolve against it.
        setContentView(R.layout.activity_verify_layout);
        super.init();
        setHeader();
        mEdtAccount = (PhoneEditText) findViewById(R.id.verify_edt_account);
        mEdtVerify = (EditText) findViewById(R.id.verify_edt_verify);
        mTvVerify = (TextView) findViewById(R.id.verify_tv_verify);
        mBtnSure = (Button) findViewById(R.id.verify_btn_sure);
        mTvSkip = (TextView) findViewById(R.id.verify_tv_skip);
        mIvClearAccount = (ImageView) findViewById(R.id.verify_iv_account_clear);
        mIvClearVerify = (ImageView) findViewById(R.id.verify_iv_verify_clear);
        mLlytRoot = (LinearLayout) findViewById(R.id.verify_llyt_root);
        mLlytInput = (LinearLayout) findViewById(R.id.verify_llyt_input);
        setEditLimit();
        initDialog();
        // Listeners are attached only after every view field is assigned, because their callbacks
        // read those fields.
        mTvVerify.setOnClickListener(mOnClickListener);
        mBtnSure.setOnClickListener(mOnClickListener);
        mIvClearAccount.setOnClickListener(mOnClickListener);
        mIvClearVerify.setOnClickListener(mOnClickListener);
        mTvSkip.setOnClickListener(mOnClickListener);
        mEdtAccount.addTextChangedListener(mAccountTextWatcher);
        mEdtAccount.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtVerify.addTextChangedListener(mVerifyTextWatcher);
        mEdtVerify.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtAccount.setOnPhoneTextListener(mOnPhoneTextListener);
        mLlytRoot.setOnTouchListener(mOnTouchListener);
        mLlytInput.setOnTouchListener(mOnTouchListener);
        // The touch listener reads this field. Touches are delivered only after init has returned
        // on the main thread, so the first touch already sees the detector.
        mGestureDetector = new GestureDetector(VerifyActivity.this, mOnGestureListener);
    }

    /**
     * 设置表头
     */
    private void setHeader() {
        mSecondHeader.setVisibility(View.VISIBLE);
        mSecondTvTitle.setVisibility(View.VISIBLE);
        mSecondTvTitle.setText(R.string.verify_title_str);
        mSecondLlytBack.setVisibility(View.VISIBLE);
    }

    /**
     * 设置输入框最大长度
     */
    private void setEditLimit() {
        // The limits count raw characters. The account text may contain spaces, which every check
        // strips with replaceAll before validating; the code field gets no such stripping.
        mEdtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        mEdtVerify.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    private void initDialog() {
        mDialog = new ProgressDialog(VerifyActivity.this);
        // Back cancels the dialog, but a touch outside it does not. Cancelling only hides the
        // dialog; the worker thread still posts its result.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void openDialog(String tipStr) {
        mDialog.setMessage(tipStr);
        mDialog.show();
    }

    private void closeDialog() {
        // Cancels the dialog only when it is up, so every handler branch and onPause can call this
        // without tracking whether one was opened.
        if (this != null && mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * 验证码检测
     *
     * @return
     */
    private boolean checkVerify() {
        // Checks run in a fixed order: network, then empty number, then number format. The first
        // failure shows its toast and leaves result false. Spaces are stripped first, so "123
        // 4567" is tested as "1234567".
        boolean result = false;
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.find_password_verify_network_error_str));
        } else if (Utils.isNull(mEdtAccount) || Utils.isBlank(mEdtAccount.getText().toString().replaceAll(" ", ""))) {
            showToast(getResources().getString(R.string.find_password_verify_phone_empty_str));
        } else if (!Utils.isPhoneNums(mEdtAccount.getText().toString().replaceAll(" ", ""))) {
            showToast(getResources().getString(R.string.find_password_phone_number_error_str));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 绑定手机检测
     *
     * @return
     */
    private boolean checkBind() {
        // Applies the same number checks as checkVerify with different toast strings. The code
        // must then be non-blank and pass Utils.isVerifyCode; it is tested exactly as typed, with
        // no spaces removed.
        boolean result = false;
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.find_password_network_error_str));
        } else if (Utils.isNull(mEdtAccount) || Utils.isBlank(mEdtAccount.getText().toString().replaceAll(" ", ""))) {
            showToast(getResources().getString(R.string.find_password_phone_number_empty_str));
        } else if (!Utils.isPhoneNums(mEdtAccount.getText().toString().replaceAll(" ", ""))) {
            showToast(getResources().getString(R.string.find_password_phone_number_error_str));
        } else if (Utils.isNull(mEdtVerify) || Utils.isBlank(mEdtVerify.getText().toString())) {
            showToast(getResources().getString(R.string.new_regist_verify_code_empty_str));
        } else if (!Utils.isVerifyCode(mEdtVerify.getText().toString())) {
            showToast(getResources().getString(R.string.new_regist_verify_code_error_str));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftKeyBoard() {
        try {
            // getCurrentFocus() is null when nothing has focus. The resulting exception is caught
            // and printed, and the keyboard is left as it is.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(VerifyActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置清除按钮显示
     */
    private void setClearView(EditText edt, ImageView clearView) {
        // The clear icon shows only while the field both has text and has focus. This runs after
        // every text change and on every focus change of the two fields.
        if (edt.length() > 0 && edt.hasFocus()) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求验证返回错误结果
     *
     * @param isNormal
     */
    private void verifyResult(boolean isNormal, int code) {
        // isNormal true marks a request that produced no server code (a null response or an
        // exception) and gets the generic toast. Otherwise the server code picks the message, and
        // any unlisted code, for example 1234, falls through to the same generic toast.
        if (isNormal) {
            showToast(getResources().getString(R.string.new_regist_verify_error_tip));
        } else {
            switch (code) {
                case 1007:
                    showToast(getResources().getString(R.string.verify_bind_has_binded_tip));
                    break;
                case 1000:
                    showToast(getResources().getString(R.string.verify_bind_phone_send_verify_failed_tip));
                    break;
                case 2011:
                    showToast(getResources().getString(R.string.verify_bind_by_other_user_tip));
                    break;
                case 1101:
                    showToast(getResources().getString(R.string.verify_code_limit_tip));
                    break;
                default:
                    showToast(getResources().getString(R.string.new_regist_verify_error_tip));
                    break;
            }
        }
    }

    /**
     * 绑定手机返回错误结果
     *
     * @param isNormal
     * @param code
     */
    private void bindResult(boolean isNormal, int code) {
        // Uses the same scheme as verifyResult for the bind request. True means there is no server
        // code; false maps codes 1004 to 1006 to specific tips and anything else to the generic
        // bind error.
        if (isNormal) {
            showToast(getResources().getString(R.string.verify_bind_phone_error_tip));
        } else {
            switch (code) {
                case 1004:
                    showToast(getResources().getString(R.string.new_regist_verify_code_expired_tip));
                    break;
                case 1005:
                    showToast(getResources().getString(R.string.new_regist_verify_code_failed_tip));
                    break;
                case 1006:
                    showToast(getResources().getString(R.string.verify_bind_phone_differ_tip));
                    break;
                default:
                    showToast(getResources().getString(R.string.verify_bind_phone_error_tip));
                    break;
            }
        }
    }

    /**
     * 开启验证
     */
    private void startVerify() {
        hideSoftKeyBoard();
        if (checkVerify()) {
            // Focus moves to the code field as soon as the number passes, before the request
            // completes.
            mEdtVerify.requestFocus();
            openDialog(getResources().getString(R.string.find_password_verify_msg_str));
            // The request runs off the main thread. Its Message is handed to mHandler, so the
            // dialog, toast and countdown updates happen on the main thread.
            new Thread() {
                @Override
                public void run() {
                    mHandler.sendMessage(sendVerify(mEdtAccount.getText().toString().replaceAll(" ", "")));
                }
            }.start();
        }
    }

    /**
     * 发送验证
     *
     * @param phoneStr
     */
    private Message sendVerify(String phoneStr) {
        // Never throws. Every outcome, including a null response or any exception, is folded into
        // msg.what, and the server code goes into arg1 only for WHAT_VERIFY_FAILED.
        Message msg = new Message();
        try {
            RequestVerifyCode request = new RequestVerifyCode();
            request.setMobile(phoneStr);
            BaseResponse response = AppHandler.getInstance().requestBindVerify(request);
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

    /**
     * 开始绑定
     */
    private void startBind() {
        hideSoftKeyBoard();
        // Focus is left where it is. The worker reads both fields and posts the bind outcome to
        // mHandler.
        if (checkBind()) {
            openDialog(getResources().getString(R.string.verify_bind_phone_msg_str));
            new Thread() {
                @Override
                public void run() {
                    // sendBind takes the code first and the phone second, and passes them to
                    // bindPhone as (phone, code).
                    mHandler.sendMessage(sendBind(mEdtVerify.getText().toString(),
                            mEdtAccount.getText().toString().replaceAll(" ", "")));
                }
            }.start();
        }
    }

    /**
     * 发送绑定
     *
     * @param code
     * @param phone
     * @return
     */
    private Message sendBind(String code, String phone) {
        // Works like sendVerify. Exceptions and null responses become WHAT_BIND_ERROR; a response
        // that is not done becomes WHAT_BIND_FAILED with its code in arg1.
        Message msg = new Message();
        try {
            BaseResponse response = LoginHandler.getInstance().bindPhone(phone, code);
            if (response != null) {
                if (response.isDone()) {
                    msg.what = WHAT_BIND_SUCCESS;
                } else {
                    msg.what = WHAT_BIND_FAILED;
                    msg.arg1 = response.getCode();
                }
            } else {
                msg.what = WHAT_BIND_ERROR;
            }
        } catch (Exception e) {
            msg.what = WHAT_BIND_ERROR;
        }
        return msg;
    }

    /**
     * Created as a field on the main thread, so it runs there. That lets it update views and
     * finish the activity for results posted by the worker threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_VERIFY_SUCCESS:   /* 验证码发送成功 */
                    closeDialog();
                    showToast(getResources().getString(R.string.new_regist_verify_success_tip));
                    // Pending ticks are removed before restarting. Otherwise a second successful
                    // send would leave two tick chains running, and the count would drop by two
                    // each second.
                    mHandler.removeMessages(WHAT_VERIFY_TIME);
                    verifyTime = 60;
                    // The first tick is sent at once. It lowers 60 to 59 and disables the link,
                    // and each tick then reschedules itself 1000 ms later until the count reaches
                    // 1.
                    mHandler.sendEmptyMessage(WHAT_VERIFY_TIME);
                    break;
                case WHAT_VERIFY_FAILED:    /* 验证码发送失败 */
                    closeDialog();
                    verifyResult(false, msg.arg1);
                    break;
                case WHAT_VERIFY_ERROR:     /* 验证码发送异常 */
                    closeDialog();
                    verifyResult(true, 0);
                    break;
                case WHAT_BIND_SUCCESS:   /* 绑定成功 */
                    closeDialog();
                    // RESULT_OK tells the caller the bind succeeded; the skip link returns
                    // RESULT_CANCELED instead.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case WHAT_BIND_FAILED:    /* 绑定失败 */
                    closeDialog();
                    bindResult(false, msg.arg1);
                    break;
                case WHAT_BIND_ERROR:     /* 绑定异常 */
                    closeDialog();
                    bindResult(true, 0);
                    break;
                case WHAT_VERIFY_TIME:  /* 验证码时效 */
                    // Trace: the ticks show 59, 58, down to 1. The tick after 1 takes the else
                    // branch, resets the count to 60 and restores the link's normal text and
                    // enabled state. Nothing is rescheduled there, so the chain stops.
                    if (verifyTime > 1) {
                        --verifyTime;
                        mTvVerify.setEnabled(false);
                        mTvVerify.setText(String.format(getResources().getString(R.string.new_regist_verify_time_tip_str), verifyTime));
                        mHandler.sendEmptyMessageDelayed(WHAT_VERIFY_TIME, 1000);
                    } else {
                        verifyTime = 60;
                        mTvVerify.setEnabled(true);
                        mTvVerify.setText(R.string.new_regist_get_verify_str);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*********************************************************************
     * 监听器
     *********************************************************************/

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored whenever Utils.isFastDoubleClick returns true, so a flagged
            // repeat tap cannot start a second request.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.verify_tv_verify:
                        startVerify();
                        break;
                    case R.id.verify_btn_sure:
                        startBind();
                        break;
                    case R.id.verify_iv_account_clear:
                        // Clearing the editable fires afterTextChanged, which hides the clear icon
                        // again.
                        mEdtAccount.getEditableText().clear();
                        break;
                    case R.id.verify_iv_verify_clear:
                        mEdtVerify.getEditableText().clear();
                        break;
                    case R.id.verify_tv_skip:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 帐号
     */
    TextWatcher mAccountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both watchers only refresh the clear icon; length is enforced by the input filters.
            setClearView(mEdtAccount, mIvClearAccount);
        }
    };

    /**
     * 验证码
     */
    TextWatcher mVerifyTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setClearView(mEdtVerify, mIvClearVerify);
        }
    };

    PhoneEditText.OnPhoneTextListener mOnPhoneTextListener = new PhoneEditText.OnPhoneTextListener() {
        @Override
        public void onFinish(View view) {
            // Called by PhoneEditText through onFinish; focus then jumps to the code field.
            mEdtVerify.requestFocus();
        }
    };

    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changes do not fire the text watchers, so this keeps the icon in step when a
            // field gains or loses focus.
            switch (v.getId()) {
                case R.id.verify_edt_account:
                    setClearView(mEdtAccount, mIvClearAccount);
                    break;
                case R.id.verify_edt_verify:
                    setClearView(mEdtVerify, mIvClearVerify);
                    break;
                default:
                    break;
            }
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the root routes touches to the gesture detector. The input layout returns true
            // and consumes its own touches, so they are never treated as background taps.
            boolean result = false;
            switch (v.getId()) {
                case R.id.verify_llyt_root:
                    result = mGestureDetector.onTouchEvent(event);
                    break;
                case R.id.verify_llyt_input:
                    result = true;
                    break;
            }
            return result;
        }
    };

    /* 手势检测 */
    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Requesting focus on the root takes it off the fields, whose focus listener then
            // hides the clear icons, before the keyboard is closed.
            mLlytRoot.requestFocus();
            hideSoftKeyBoard();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are reported as handled and do nothing.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are reported as handled and do nothing.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes onTouchEvent report the down event as handled. The root
            // then keeps receiving the rest of the gesture, so onSingleTapUp can fire.
            return true;
        }
    };

}
