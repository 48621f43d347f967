/*
 * Shows a single password field and sends a new password for the phone number passed in the
 * launching intent's "phoneNumber" extra. Pressing the button validates the input, shows a
 * progress dialog and runs sendChange on a worker thread. sendChange turns the LoginHandler
 * response into a Message, which mHandler handles on the thread that created the activity. A
 * successful change returns RESULT_OK and finishes; a failure or error closes the dialog and shows
 * a toast. Touch, focus and text listeners keep the clear icon, keyboard and password visibility
 * in step with the field.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.provider.Utils;

/**
 * 重置或忘记密码界面
 */
public class ChangePasswordActivity extends ActivityBase {
    //密码
    private EditText mEdtPassword;
    //确定
    private Button mBtnChange;
    //清除密码
    private ImageView mIvClearPassword;
    //密码显示状态
    private CheckBox mCbPasswordState;
    //旋转指示的Dialog
    private ProgressDialog mDialog;
    //更改密码返回类型
    private final int WHAT_CHANGE_SUCCESS = 0, WHAT_CHANGE_FAILED = 1, WHAT_CHANGE_ERROR = 2;
    /**
     * Both layouts get mOnTouchListener: touches on the input block are consumed, and touches on
     * the root are fed to mGestureDetector.
     */
    private LinearLayout mLlytRoot, mLlytInput;
    /**
     * Receives events only from the root layout, through mOnTouchListener.
     */
    private GestureDetector mGestureDetector;

    @Override
    protected void onPause() {
        super.onPause();
        closeDialog();
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_change_password_layout);
        super.init();
        setHeader();
        mEdtPassword = (EditText) findViewById(R.id.change_password_edt_password);
        mBtnChange = (Button) findViewById(R.id.change_password_btn_change);
        mIvClearPassword = (ImageView) findViewById(R.id.change_password_iv_password_clear);
        mCbPasswordState = (CheckBox) findViewById(R.id.change_password_cb_password_state);
        mLlytRoot = (LinearLayout) findViewById(R.id.change_password_llyt_root);
        mLlytInput=(LinearLayout)findViewById(R.id.change_password_llyt_input);
        // mOnGestureListener is a field initializer, so it already exists when this constructor
        // runs.
        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        setEditLimit();
        initDialog();
        
        mBtnChange.setOnClickListener(mOnClickListener);
        mIvClearPassword.setOnClickListener(mOnClickListener);
        mEdtPassword.addTextChangedListener(mPasswordTextWatcher);
        mEdtPassword.setOnFocusChangeListener(mOnFocusChangeListener);
        mCbPasswordState.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mLlytRoot.setOnTouchListener(mOnTouchListener);
        mLlytInput.setOnTouchListener(mOnTouchListener);

        // The listener is registered first, so if this call changes the state it applies the
        // visible (non-masked) transformation.
        mCbPasswordState.setChecked(true);
    }

    private void setHeader() {
        mSecondHeader.setVisibility(View.VISIBLE);
        mSecondTvTitle.setVisibility(View.VISIBLE);
        mSecondTvTitle.setTextColor(getResources().getColor(R.color.maincolour));
        mSecondTvTitle.setText(R.string.change_password_title_str);
        mSecondLlytBack.setVisibility(View.VISIBLE);
    }

    /**
     * 设置密码输入的限制
     */
    private void setEditLimit() {
        // Input passes Utils.emojiFilter and is capped at 16 characters; longer pastes are cut at
        // the limit.
        mEdtPassword.setFilters(new InputFilter[]{Utils.emojiFilter, new InputFilter.LengthFilter(16)});
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        mDialog = new ProgressDialog(this);
        // The back key can cancel the dialog, but the worker thread keeps running and its message
        // still reaches mHandler.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread (the UI thread here), so
     * the dialog calls and finish run on that thread even though the message comes from the
     * worker.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //表示密码更改成功
                case WHAT_CHANGE_SUCCESS: {
                    closeDialog();
                    // The caller reads RESULT_OK as a successful change; no data intent is
                    // attached.
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                //表示更改密码失败
                case WHAT_CHANGE_FAILED:
                    closeDialog();
                    // arg1 holds the server code from ResponseLogin.getCode(), set in sendChange.
                    changeResult(false, msg.arg1);
                    break;
                //更改密码遇到异常
                case WHAT_CHANGE_ERROR:
                    closeDialog();
                    changeResult(true, 0);
                    break;
            }
        }
    };
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //确定
                case R.id.change_password_btn_change:
                    // Validation, dialog and the background request all start in startFind.
                    startFind();
                    break;
                //清除密码
                case R.id.change_password_iv_password_clear:
                    mEdtPassword.getEditableText().clear();
                    break;
            }
        }
    };
    /**
     * 密码输入框变化监听
     */
    TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated on every edit so the clear icon appears with the first character and
            // hides when the field empties.
            setClearView(mEdtPassword, mIvClearPassword);
        }
    };
    /**
     * 密码是否显示的监听
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Checked shows plain text; unchecked masks the characters.
            if (checked)
                mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Spannable text = mEdtPassword.getText();
            // Moves the cursor to the end so it does not jump after the transformation is swapped.
            Selection.setSelection(text, text.length());
        }
    };
    /**
     * 输入框焦点变化监听
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.change_password_edt_password:
                    setClearView(mEdtPassword, mIvClearPassword);
                    break;
            }
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isDone = false;
            switch (v.getId()) {
                // Consuming touches on the input block keeps them from being treated as a tap on
                // the empty area.
                case R.id.change_password_llyt_input:
                    isDone = true;
                    break;
                case R.id.change_password_llyt_root:
                    // The return value comes from the detector, which returns true for each
                    // callback that mOnGestureListener handles.
                    isDone = mGestureDetector.onTouchEvent(event);
                    break;
            }
            return isDone;
        }
    };

    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to recognise the tap that follows.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Moving focus to the root takes it from the field, so the focus listener hides the
            // clear icon; this assumes the root layout can take focus.
            mLlytRoot.requestFocus();
            hideSoftKeyBoard();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus() returns null; the resulting exception is
            // caught and only printed.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开Dialog
     */
    private void openDialog(String tipStr) {
        mDialog.setMessage(tipStr);
        mDialog.show();
    }

    /**
     * 关闭Dialog
     */
    private void closeDialog() {
        // The dialog is cancelled if it is showing. onPause calls this as well, so a request still
        // running when the screen is left does not leave the dialog attached.
        if (this != null && mDialog != null
                && mDialog.isShowing())
            mDialog.cancel();
    }

    /**
     * 设置图片清除按钮的显示状态
     *
     * @param edt       编辑框
     * @param clearView 设置的图片
     */
    private void setClearView(EditText edt, ImageView clearView) {
        // Visible only when the field has text and focus, e.g. "abc" while typing shows it, and ""
        // or an unfocused field hides it.
        if (edt.length() > 0 && edt.hasFocus())
            clearView.setVisibility(View.VISIBLE);
        else
            clearView.setVisibility(View.GONE);
    }

    /**
     * 验证新密码的输入
     */
    private boolean checkChange() {
        boolean flag = false;
        // Checks run in order (network, then empty, then Utils.isLengthRange with 6), and only the
        // first failure's toast is shown.
        if (!checkNetwork())
            showToast(getResources().getString(R.string.new_regist_network_error_str));
        else if (Utils.isNull(mEdtPassword)
                || Utils.isBlank(mEdtPassword.getText().toString()))
            showToast(getResources().getString(R.string.new_regist_pwd_empty_str));
        else if (!Utils.isLengthRange(mEdtPassword.getText().toString(), 6))
            showToast(getResources().getString(R.string.new_regist_pwd_error_str));
        else
            flag = true;
        return flag;
    }

    private void changeResult(boolean isNormal, int code) {
        if (isNormal) {
            showToast(getResources().getString(R.string.change_password_error_tip));
        } else {
            showToast(getResources().getString(R.string.change_password_error_tip));
        }
    }

    /**
     * 发送更改密码请求
     */
    private void startFind() {
        hideSoftKeyBoard();
        if (checkChange()) {
            openDialog(getResources().getString(R.string.change_password_change_msg_str));
            // The request runs off the UI thread and reports back only through mHandler.
            new Thread() {
                @Override
                public void run() {
                    // The phone number comes from the "phoneNumber" extra of the launching intent;
                    // the password is read at send time.
                    mHandler.sendMessage(sendChange(getIntent().getExtras().getString("phoneNumber"), mEdtPassword.getText().toString()));
                }
            }.start();
        }
    }

    private Message sendChange(String phoneNumber, String password) {
        Message msg = new Message();
        try {
            // A non-null response with isDone() true maps to WHAT_CHANGE_SUCCESS; a null response
            // or any thrown exception maps to WHAT_CHANGE_ERROR.
            ResponseLogin response = LoginHandler.getInstance().loginByResetPassword(phoneNumber, password);
            if (response != null) {
                if (response.isDone())
                    msg.what = WHAT_CHANGE_SUCCESS;
                else {
                    msg.what = WHAT_CHANGE_FAILED;
                    // For example, a response that is not done and has code 3 yields
                    // what=WHAT_CHANGE_FAILED and arg1=3.
                    msg.arg1 = response.getCode();
                }
            } else
                msg.what = WHAT_CHANGE_ERROR;
        } catch (Exception e) {
            msg.what = WHAT_CHANGE_ERROR;
        }
        return msg;
    }
}
