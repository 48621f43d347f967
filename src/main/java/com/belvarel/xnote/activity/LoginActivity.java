/*
 * Runs the sign-in screen. Account and password login calls LoginHandler on a worker thread and
 * posts a Message to mHandler, which calls goLoginTo on success or shows a toast or retry popup on
 * failure. Weixin login only sends an authorization request; onResume later checks AppHandler's
 * toLogin flag and either finishes the login or opens VerifyActivity to bind a phone. Register,
 * find-password and bind screens are started for a result, and onActivityResult sends most of
 * their outcomes into goLoginTo. The "loginTo" extra read in loadData is shared by goLoginTo and
 * goBack and picks whether MainTabActivity opens or the screen just closes.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.belvarel.xnote.handler.MessageHandler;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends ActivityBase {
    
    /**
     * Values of Message.what. sendLogin uses the first three to report a login outcome to
     * mHandler, and the popup's re-input button posts WHAT_INPUT so mHandler shows the soft
     * keyboard.
     */
    private final int WHAT_LOGIN_SUCCESS = 0;
    private final int WHAT_LOGIN_FAILED = 1;
    private final int WHAT_LOGIN_ERROR = 2;
    private final int WHAT_INPUT = 3;
    
    /**
     * Passed to both createWXAPI and registerApp in loginByWeixin, so the two calls always use the
     * same id.
     */
    private final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. BIND is used only for
     * VerifyActivity, which is started from onResume.
     */
    private static final int REGIST = 1;
    private static final int FIND = 2;
    private static final int BIND = 3;
    
    private GestureDetector mGestureDetector;
    
    private ProgressDialog mDialog;
    
    private PopupWindow pop;
    private TextView dialogText;
    private Button btnSure;
    private Button btnCancel;
    
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private CheckBox mCbPassword;
    private ImageView mIvClearAccount;
    private ImageView mIvClearPassword;
    private Button mBtnLogin;
    private TextView mTvForget;
    private TextView mTvRegist;
    private ImageView mIvWeixinLogin;
    private ImageView mIvBack;
    private LinearLayout mLlytRoot;
    private LinearLayout mLlytInput;
    
    /**
     * Lets only the first onBackPressed call through. A hardware back press can reach
     * onBackPressed twice: once through goBack in onKeyDown and once through the framework's own
     * key-up handling.
     */
    private boolean backAlready = false;
    /**
     * Taken from the "loginTo" extra, with 0 when it is missing. Values 1 to 5 pick the
     * destination in goLoginTo, and 4 and 5 also change what goBack does.
     */
    private int loginTo;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REGIST:
                if(resultCode == RESULT_OK) {
                    // A missing returnType reads as 0 and takes the goLoginTo branch. 1 opens
                    // find-password with the phone prefilled, and 2 only copies a non-empty phone
                    // into the account field.
                    int returnType = data.getIntExtra("returnType", 0);
                    
                    switch (returnType) {
                        case 0:
                            goLoginTo();
                            break;
                        case 1:
                            Intent intentFind = new Intent();
                            intentFind.setClass(LoginActivity.this, FindPasswordActivity.class);
                            intentFind.putExtra("phone", data.getStringExtra("phone"));
                            // Started with FIND, so its RESULT_OK also ends in goLoginTo through
                            // the FIND case below.
                            startActivityForResult(intentFind, FIND);
                            break;
                        case 2:
                            String phoneStr = data.getStringExtra("phone");
                            if(phoneStr != null && !phoneStr.equals("")) {
                                mEdtAccount.setText(phoneStr);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case FIND:
                if(resultCode == RESULT_OK) {
                    goLoginTo();
                }
                break;
            case BIND:
                // Cancelling the verify screen resets the saved skip flag to false. Login then
                // completes whether or not a phone was bound.
                if(resultCode == RESULT_CANCELED){
                    AppHandler.getInstance().saveVerifySkip(false);
                }
                goLoginTo();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        
        if(AppHandler.getInstance().getToLogin()){//有微信登录跳转过来;
            // The flag is cleared at once, so a later resume does not run this branch a second
            // time. Nothing happens when no user info is stored.
            AppHandler.getInstance().setToLogin(false);
            
            if (AppHandler.getInstance().getUserInfo() != null) {
                String bindPhone = AppHandler.getInstance().getUserInfo().getPhone();
                if (bindPhone != null && !bindPhone.equals("")) {//成功绑定手机号了;
                    goLoginTo();
                }else{
                    if (AppHandler.getInstance().getSkipState()) {//用户在验证手机号码的页面上，点击了跳过
                        goLoginTo();
                    }else{
                        // 有微信的登录权限，但是并没有绑定手机号，所以得跳转到手机绑定页面;
                        Intent intentBind = new Intent();
                        intentBind.setClass(LoginActivity.this, VerifyActivity.class);
                        // The result comes back to the BIND case of onActivityResult.
                        startActivityForResult(intentBind, BIND);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes both the progress dialog and the error popup whenever the activity is paused, so
        // neither is still showing when it comes back.
        closeProgressDialog();
        closeDialog();
    }

    @Override
    public void onBackPressed() {
        if (!backAlready) {
            backAlready = true;
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // goBack runs first and the key still goes to super. backAlready stops the second
                // onBackPressed that can follow.
                goBack();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void init() {
        // Order matters: assignViews fills the view fields that setEditLimit, loadData and
        // setListener use, and initPopupDialog must run before any openDialog call.
        setContentView(R.layout.activity_login_layout);
        
        assignViews();
        setEditLimit();
        initProgressDialog();
        initPopupDialog();
        loadData();
        setListener();
        
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
    }
    
    private void assignViews(){
        mEdtAccount = (EditText) findViewById(R.id.new_login_edt_account);
        mEdtPassword = (EditText) findViewById(R.id.new_login_edt_password);
        mCbPassword = (CheckBox) findViewById(R.id.new_login_cb_password_state);
        mBtnLogin = (Button) findViewById(R.id.new_login_btn_login);
        mTvForget = (TextView) findViewById(R.id.new_login_tv_forget);
        mTvRegist = (TextView) findViewById(R.id.new_login_tv_regist);
        mIvWeixinLogin = (ImageView) findViewById(R.id.new_login_iv_weixin_login);
        mIvClearAccount = (ImageView) findViewById(R.id.new_login_iv_account_clear);
        mIvClearPassword = (ImageView) findViewById(R.id.new_login_iv_password_clear);
        mIvBack = (ImageView) findViewById(R.id.new_login_iv_back);
        mLlytRoot = (LinearLayout) findViewById(R.id.new_login_llyt_root);
        mLlytInput = (LinearLayout) findViewById(R.id.new_login_llyt_input);
    }
    private void setEditLimit(){
        // Both fields drop input rejected by Utils.emojiFilter. Account text is capped at 32
        // characters and password text at 16, and the caps apply to text set from code as well as
        // typed text.
        mEdtAccount.setFilters(new InputFilter[]{Utils.emojiFilter,new InputFilter.LengthFilter(32)});
        mEdtPassword.setFilters(new InputFilter[]{Utils.emojiFilter,new InputFilter.LengthFilter(16)});
    }
    private void loadData(){
        loginTo = getIntent().getIntExtra("loginTo", 0);
        
        // When a remembered user state is stored, the account field is prefilled with the first
        // stored entry, which is the userKey that sendLogin saves. The password field is not
        // refilled.
        if (AppHandler.getInstance().getUserState()) {
            String[] loginInfo = AppHandler.getInstance().getUserConfig();
            mEdtAccount.setText(loginInfo[0]);
        }
    }
    private void setListener(){
        mTvForget.setOnClickListener(mOnClickListener);
        mBtnLogin.setOnClickListener(mOnClickListener);
        mIvWeixinLogin.setOnClickListener(mOnClickListener);
        mTvRegist.setOnClickListener(mOnClickListener);
        mCbPassword.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mEdtAccount.addTextChangedListener(mAccountTextWatcher);
        mEdtAccount.setOnFocusChangeListener(mOnFocusChangeListener);
        mEdtPassword.addTextChangedListener(mPasswordTextWatcher);
        mEdtPassword.setOnFocusChangeListener(mOnFocusChangeListener);
        mIvClearAccount.setOnClickListener(mOnClickListener);
        mIvClearPassword.setOnClickListener(mOnClickListener);
        mIvBack.setOnClickListener(mOnClickListener);
        mLlytRoot.setOnTouchListener(mOnTouchListener);
        mLlytInput.setOnTouchListener(mOnTouchListener);
    }
    
    private void initProgressDialog() {
        mDialog = new ProgressDialog(this);
        // The back key can cancel the dialog, but a touch outside it cannot.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
    }
    private void openProgressDialog(String tipStr){
        mDialog.setMessage(tipStr);
        mDialog.show();
    }
    private void closeProgressDialog(){
        // Cancels only a dialog that is showing, so onPause and every mHandler branch can call
        // this without checking first.
        if (this != null && mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }
    
    private void initPopupDialog(){
        View view = getLayoutInflater().inflate(R.layout.edit_note_dialog_layout, null);
        dialogText = (TextView) view.findViewById(R.id.edit_note_dialog_text);
        btnSure = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
        btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
        ImageView btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);
        
        // The popup is built once and reused for both error kinds. touchListener and keyListener
        // close it on a touch outside it or on the back or menu key.
        pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
        
        btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
        btnClose.setOnClickListener(mPopupClickListener);
    }
    /**
     * Updates the texts first. If the popup is already showing, it is dismissed instead of being
     * shown again.
     */
    private void openDialog(Boolean isAccountTip){
        setDialogView(isAccountTip);
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation((View) findViewById(R.id.new_login_llyt_root), Gravity.CENTER, 0, 0);
        }
    }
    private void setDialogView(Boolean isAccountTip){
        if (isAccountTip) {
            dialogText.setText(R.string.new_login_account_error_tip);
            btnSure.setText(R.string.new_login_reinput_str);
            btnCancel.setText(R.string.new_login_no_account_str);
        }else{
            dialogText.setText(R.string.new_login_password_error_tip);
            btnSure.setText(R.string.new_login_reinput_str);
            btnCancel.setText(R.string.new_login_find_password_str);
        }
        
        // The tag records which error the popup is showing. mPopupClickListener reads it to choose
        // between the account and password fields, and between the register and find-password
        // screens.
        btnSure.setTag(isAccountTip);
        btnCancel.setTag(isAccountTip);
    }
    private void closeDialog(){
        if (this != null && pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }
    
    private void showKeyBoard(EditText inputText){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputText, 0);
    }
    private void hideSoftKeyBoard(){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The exception that follows is
            // caught and printed, so the keyboard is simply left as it is.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setClearView(EditText edt, ImageView clearView){
        // The clear icon shows only while the field is both non-empty and focused. Both the text
        // watchers and the focus listener call this, so either kind of change updates the icon.
        if(edt.length() > 0 && edt.hasFocus()){
            clearView.setVisibility(View.VISIBLE);
        }else{
            clearView.setVisibility(View.GONE);
        }
    }
    
    private boolean checkLogin() {
        // Checks run in a fixed order, and only the first failure shows a toast. For example, the
        // account "abc" with the network up fails the phone and email check, so the password is
        // never examined and false is returned.
        boolean isValid = false;
        
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.new_login_network_error));
        }else if (Utils.isNull(mEdtAccount) || Utils.isBlank(mEdtAccount.getText().toString())) {
            showToast(getResources().getString(R.string.new_login_account_empty_str));
        }else if (!Utils.isPhoneNums(mEdtAccount.getText().toString()) && !Utils.isEmail(mEdtAccount.getText().toString())) {
            showToast(getResources().getString(R.string.new_login_account_error_str));
        }else if (Utils.isNull(mEdtPassword) || Utils.isBlank(mEdtPassword.getText().toString())) {
            showToast(getResources().getString(R.string.new_regist_pwd_empty_str));
        }else if (!Utils.isLengthRange(mEdtPassword.getText().toString(),3)) {
            showToast(getResources().getString(R.string.new_login_user_or_pwd_error_tip));
        }else{
            isValid =true;
        }
        
        return isValid;
    }
    
    private void goLoginTo() {
    	//登录成功后，需要调用消息轮询机制
    	MessageHandler.getInstance().startMessageTask();
    	//登录成功后重新加载相关数据
        AppHandler.getInstance().enableReload(null,2);
        // The reload codes 2, 0 and 8 are passed with no message, and code 13 gets a message whose
        // arg1 is 2.
        AppHandler.getInstance().enableReload(null,0);
        AppHandler.getInstance().enableReload(null,8);
        
        Message message = new Message();
        message.arg1 = 2;
        AppHandler.getInstance().enableReload(message,13);
        
        updateShields();
        
        // A true login style reports the user's urlId to MobclickAgent as a plain sign-in. The
        // false branch reports it with the "WX" provider tag.
        if (AppHandler.getInstance().getLoginStyle()) {
            UserModel user = AppHandler.getInstance().getUserInfo();
            if (user != null) {
                MobclickAgent.onProfileSignIn(String.valueOf(user.getUrlId()));
            }
        }else{
            UserModel user = AppHandler.getInstance().getUserInfo();
            if (user != null) {
                MobclickAgent.onProfileSignIn("WX", String.valueOf(user.getUrlId()));
            }
        }
        // Example: loginTo 4 shares case 2, so it posts update 13 with arg1 3 and arg2 0, then
        // opens MainTabActivity and finishes. Case 1 posts arg1 2 instead, and case 5 opens
        // MainTabActivity without posting an update.
        switch (loginTo) {
            case 1:
                Message msgNews = new Message();
                msgNews.arg1 = 2;
                msgNews.arg2 = 0;
                AppHandler.getInstance().enableUpdate(msgNews, 13);
                
                Intent intentNews = new Intent(this, MainTabActivity.class);
                startActivity(intentNews);
                finish();
                break;
            case 2:
            case 4:
                Message msgNotes = new Message();
                msgNotes.arg1 = 3;
                msgNotes.arg2 = 0;
                AppHandler.getInstance().enableUpdate(msgNotes, 13);
                
                Intent intentNotes = new Intent(this, MainTabActivity.class);
                startActivity(intentNotes);
                finish();
                
                break;
            case 3:
            	// Only an active activity that is not already finishing calls onBackPressed, so a
            	// late result cannot close the screen twice.
            	if(getActiveState() && !isFinishing()){
            		onBackPressed();
            	}
                break;
            case 5:
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
            	if(getActiveState() && !isFinishing()){
            		onBackPressed();
            	}
                break;
        }
    }
    
    private void goBack(){
        // For loginTo 4, leaving without logging in posts update 13 with arg1 0 before opening
        // MainTabActivity, while a successful login posts arg1 3. For 5 the tab screen opens with
        // no update, and any other value is an ordinary back.
        if (loginTo == 4) {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.arg2 = 0;
            AppHandler.getInstance().enableUpdate(msg, 13);
            
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        }else if (loginTo == 5) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        }else{
        	if(getActiveState() && !isFinishing()){
        		onBackPressed();
        	}
        }
    }
    private void loginResult(boolean isNormal, int code) {
        // isNormal is true for WHAT_LOGIN_ERROR, meaning a null response or an exception, and it
        // always shows the generic toast. Otherwise code holds the server's response code: 1002
        // opens the password popup, 2001 opens the account popup, and any other code shows the
        // generic toast.
        if (isNormal) {
            showToast(getResources().getString(R.string.new_login_normal_error_tip));
        }else{
            switch (code) {
                case 1002:
                   if (this != null && !isFinishing() && getActiveState()) {
                       openDialog(false);
                   }
                    break;
                case 2001:
                    if (this != null && !isFinishing() && getActiveState()) {
                        openDialog(true);
                    }
                    break;
                default:
                    showToast(getResources().getString(R.string.new_login_normal_error_tip));
                    break;
            }
        }
    }
    
    private void loginByWeixin(){
        // A new API object is created on each tap. This method only sends the authorization
        // request; the class picks up the outcome later through the toLogin check in onResume.
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        
        if (!mWeixinAPI.isWXAppInstalled()) {
            showToast(getResources().getString(R.string.new_login_weixin_low));
        }else{
            //请求权限；
            mWeixinAPI.registerApp(WEIXIN_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            // The scope and state strings are sent as they stand with the authorization request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            mWeixinAPI.sendReq(req);
        }
    }
    private void loginByNormal(){
        hideSoftKeyBoard();
        // The progress dialog opens only when checkLogin passes. It is closed again by whichever
        // mHandler branch handles the result.
        if (checkLogin()) {
            openProgressDialog(getResources().getString(R.string.new_login_dialog_msg_str));
            
            // sendLogin blocks on LoginHandler.login, so it runs off the main thread. Its Message
            // goes to mHandler, which was created on the main thread and handles it there.
            new Thread() {
                @Override
                public void run() {
                    // isRemember is passed as true, so a successful login here always saves the
                    // state flag and the account and password.
                    mHandler.sendMessage(sendLogin(mEdtAccount.getText().toString(), mEdtPassword.getText().toString(), true));
                }
            }.start();
        }
    }
    private Message sendLogin(String userKey, String password, Boolean isRemember){
        // Builds the result Message but does not send it; the caller posts it. On success arg1
        // holds the user's urlId, and on failure it holds the response code.
        Message msg = new Message();

        try {
            ResponseLogin response = LoginHandler.getInstance().login(userKey, password);
            if (response != null) {
                // Credentials are saved here on the worker thread, before mHandler runs goLoginTo.
                if (response.isDone()) {//登录成功
                	
                    AppHandler.getInstance().saveUserState(isRemember);
                    if (isRemember) {
                        AppHandler.getInstance().saveUserConfig(userKey, password);
                    }else{
                        AppHandler.getInstance().saveUserConfig("", "");
                    }
                
                    msg.what = WHAT_LOGIN_SUCCESS;
                    msg.arg1 = response.getUser().getUrlId();
                } else {//登录失败
                	
                    msg.what = WHAT_LOGIN_FAILED;
                    msg.arg1 = response.getCode();
                }
            } else {//登录失败
            	
                // A null response and any exception both produce WHAT_LOGIN_ERROR with arg1 left
                // at 0, which loginResult turns into the generic toast.
                msg.what = WHAT_LOGIN_ERROR;
            }
        } catch (Exception e) {//登录失败
        	
            msg.what = WHAT_LOGIN_ERROR;
        }
        return msg;
    }
    private void updateShields(){
        // Copies the shield list into local storage when it is not null. Any Error or Exception is
        // swallowed so that goLoginTo always carries on to its routing step.
        try {
            List<UserModel> shields = AppHandler.getInstance().getShieldList();
            if (shields != null) {
                AppHandler.getInstance().saveNativeShields(shields);
            }
        } catch (Error e) {
        } catch (Exception e) {
        }
    }
    
    /**
     * Every login outcome closes the progress dialog first. On success the alias is registered
     * with the urlId carried in arg1 before goLoginTo runs.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LOGIN_SUCCESS:
                    closeProgressDialog();
                    LoginHandler.getInstance().addAlias(msg.arg1, LoginActivity.this);
                    goLoginTo();
                    break;
                case WHAT_LOGIN_FAILED:
                    closeProgressDialog();
                    loginResult(false, msg.arg1);
                    break;
                case WHAT_LOGIN_ERROR:
                    closeProgressDialog();
                    loginResult(true, 0);
                    break;
                case WHAT_INPUT:
                    // obj is the field that mPopupClickListener cleared and focused 500 ms
                    // earlier.
                    showKeyBoard((EditText)msg.obj);
                    break;
            }
        }
    };
    
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Quick repeat clicks are dropped for every button here, the clear icons included,
            // which also stops a second login thread from a double tap.
            if (Utils.isFastDoubleClick()) {
                return;
            }
        
            switch (v.getId()) {
                case R.id.new_login_iv_back:
                    goBack();
                    break;
                case R.id.new_login_iv_account_clear:
                    // Clearing the field fires afterTextChanged, which hides this icon again.
                    mEdtAccount.getEditableText().clear();
                    break;
                case R.id.new_login_iv_password_clear:
                    mEdtPassword.getEditableText().clear();
                    break;
                case R.id.new_login_btn_login:
                    loginByNormal();
                    break;
                case R.id.new_login_tv_regist:
                    Intent intentRegister = new Intent();
                    intentRegister.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intentRegister, REGIST);
                    break;
                case R.id.new_login_tv_forget:
                    Intent intentFind = new Intent();
                    intentFind.setClass(LoginActivity.this, FindPasswordActivity.class);
                    startActivityForResult(intentFind, FIND);
                    break;
                case R.id.new_login_iv_weixin_login:
                    // Weixin login checks the network here, while password login does it inside
                    // checkLogin.
                    if (!checkNetwork()) {
                        showToast(getResources().getString(R.string.new_login_network_error));
                    }else{
                        loginByWeixin();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checked shows the password as plain text, and unchecked masks it again.
                mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            
            // Swapping the transformation method moves the cursor, so it is put back at the end of
            // the text.
            CharSequence text = mEdtPassword.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable)text;
                Selection.setSelection(spanText, text.length());
            }
        }
    };
    /**
     * Only afterTextChanged does any work: it refreshes the password clear icon after each edit.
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
            setClearView(mEdtPassword, mIvClearPassword);
        }
    };
    /**
     * Only afterTextChanged does any work: it refreshes the account clear icon after each edit.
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
            setClearView(mEdtAccount, mIvClearAccount);
        }
    };
    /**
     * Runs both when a field gains focus and when it loses it. The clear icon therefore appears on
     * entering a non-empty field and hides on leaving it.
     */
    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.new_login_edt_account:
                    setClearView(mEdtAccount, mIvClearAccount);
                    break;
                case R.id.new_login_edt_password:
                    setClearView(mEdtPassword, mIvClearPassword);
                    break;
                default:
                    break;
            }
        }
    };
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on the input area are consumed there, so they never reach the root's gesture
            // detector and do not hide the keyboard. Touches elsewhere on the root go to the
            // detector.
            boolean isPass = false;
            
            switch (v.getId()) {
                case R.id.new_login_llyt_root:
                    isPass = mGestureDetector.onTouchEvent(event);
                    break;
                case R.id.new_login_llyt_input:
                    isPass = true;
                    break;
                default:
                    break;
            }
            
            return isPass;
        }
    };
    /**
     * onDown returns true so the detector keeps getting the rest of each gesture, which
     * onSingleTapUp needs. A single tap on the root takes focus to the root and hides the
     * keyboard.
     */
    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mLlytRoot.requestFocus();
            hideSoftKeyBoard();
            return true;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
            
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
        
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    };
    
    
    private View.OnTouchListener touchListener = new View.OnTouchListener() {  
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isHandle = false;
            // Only ACTION_OUTSIDE is consumed, and it closes the popup. Touches inside the popup
            // reach its buttons as usual.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                closeDialog();
                isHandle = true;
            }
            return isHandle;
        }
    };
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isHandle = false;
            // On key down, back and menu both close the popup and consume the key, so back does
            // not also leave the login screen while the popup is open.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_BACK:
                        closeDialog();
                        isHandle = true;
                }
            }
            return isHandle;
        }
    };
    
    View.OnClickListener mPopupClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The popup closes before any button is acted on. The close icon has no case here, so
            // closing is all it does.
            closeDialog();
            switch (v.getId()) {
                case R.id.edit_note_dialog_btn_sure:
                    Message msg = new Message();
                    msg.what = WHAT_INPUT;
                    // For the re-input button, a true tag means an account error, so the account
                    // field is cleared and focused; otherwise the password field is. The keyboard
                    // request is posted to mHandler 500 ms later as WHAT_INPUT.
                    if ((Boolean)v.getTag()) {
                        mEdtAccount.getEditableText().clear();
                        mEdtAccount.requestFocus();
                        msg.obj = mEdtAccount;
                    }else{
                        mEdtPassword.getEditableText().clear();
                        mEdtPassword.requestFocus();
                        msg.obj = mEdtPassword;
                    }
                    mHandler.sendMessageDelayed(msg, 500);
                    break;
                case R.id.edit_note_dialog_btn_cancel:
                    // For the cancel button, an account error opens registration and a password
                    // error opens find-password. Both are started for a result, so their outcome
                    // returns through onActivityResult.
                    if ((Boolean)v.getTag()) {
                        Intent intentRegister = new Intent();
                        intentRegister.setClass(LoginActivity.this, RegisterActivity.class);
                        startActivityForResult(intentRegister, REGIST);
                    }else{
                        Intent intentFind = new Intent();
                        intentFind.setClass(LoginActivity.this, FindPasswordActivity.class);
                        startActivityForResult(intentFind, FIND);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
