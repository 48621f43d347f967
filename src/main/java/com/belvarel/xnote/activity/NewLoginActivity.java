/*
 * Runs a sign-in screen that takes an account (phone number or email) and password, or hands off
 * to the WeChat SDK for authorization. For a normal login, the input is checked on the UI thread.
 * The request then runs on a background thread, and the resulting Message goes to mHandler, which
 * closes the progress dialog and either routes on or shows a toast. goLoginTo is the exit for
 * every successful path: it starts message tasks, flags reloads, records the analytics sign-in and
 * opens the screen picked by the loginTo extra. onResume picks up logins finished elsewhere
 * through AppHandler's toLogin flag, and may first open VerifyActivity.
 */
package com.belvarel.xnote.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.handler.MessageHandler;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class NewLoginActivity extends ActivityBase {

	ImageView mBackView;
	TextView mTvRegist;
	TextView mTvFind;
	EditText mEdtAccount;
	EditText mEdtPassword;
	CheckBox mCbRemember;
	Button mBtnLogin;
	LinearLayout mWeiXinLogin;

	// what
	private final int WHAT_LOGIN_SUCCESS = 0;
	/**
	 * sendLogin puts one of these in Message.what. With SUCCESS, arg1 carries the user's url id;
	 * with FAILED, it carries the server code; with ERROR, arg1 is left unset.
	 */
	private final int WHAT_LOGIN_FAILED = 1;
	private final int WHAT_LOGIN_ERROR = 2;

	// requset code
	private static final int REGIST = 1;
	/**
	 * These request codes go to startActivityForResult and are matched in onActivityResult, so
	 * each one must stay distinct.
	 */
	private static final int FIND = 2;
	private static final int BIND = 3;

	// 登录跳转
	private int loginTo;

	// dialog
	private ProgressDialog mDialog;

	// weixin
	private final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register and find-password continue only on RESULT_OK, but the bind case routes on
		// whatever the result was.
		switch (requestCode) {
		case REGIST:
			if (resultCode == RESULT_OK) {
				goLoginTo();
			}
			break;
		case FIND:
			if (resultCode == RESULT_OK) {
				goLoginTo();
			}
			break;
		case BIND:

			// A cancelled VerifyActivity (0 is RESULT_CANCELED) stores false through
			// saveVerifySkip before routing on anyway.
			if (resultCode == 0) {
				AppHandler.getInstance().saveVerifySkip(false);
			}
			goLoginTo();

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared first so that a later resume doesn't repeat the routing or relaunch
		// VerifyActivity.
		if (AppHandler.getInstance().getToLogin()) {
			AppHandler.getInstance().setToLogin(false);

			if (AppHandler.getInstance().getUserInfo() != null) {
				String bindPhone = AppHandler.getInstance().getUserInfo()
						.getPhone();

				// A non-empty phone skips verification. Without one, getSkipState chooses between
				// routing on and opening VerifyActivity, whose result arrives in the BIND case.
				if (bindPhone != null && !bindPhone.equals("")) {
					goLoginTo();
				} else {

					if (AppHandler.getInstance().getSkipState()) {
						goLoginTo();
					} else {
						Intent intentBind = new Intent();
						intentBind.setClass(this, VerifyActivity.class);
						startActivityForResult(intentBind, BIND);
					}

				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here keeps the progress dialog from staying up after the activity leaves the
		// foreground; the handler's later closeDialog then does nothing.
		closeDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When loginTo is 3, Back opens MainActivity and finishes this screen instead of
			// popping back to the caller.
			if (loginTo == 3) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_new_login_layout);
		mBackView = (ImageView) findViewById(R.id.new_login_iv_background);
		mTvRegist = (TextView) findViewById(R.id.new_login_tv_regist);
		mTvRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvFind = (TextView) findViewById(R.id.new_login_tv_find);
		mEdtAccount = (EditText) findViewById(R.id.new_login_edt_account);
		mEdtPassword = (EditText) findViewById(R.id.new_login_edt_password);
		mCbRemember = (CheckBox) findViewById(R.id.new_login_cb_remember);
		mBtnLogin = (Button) findViewById(R.id.new_login_btn_login);

		mWeiXinLogin = (LinearLayout) findViewById(R.id.new_login_weixin_login);

		loadBackground();
		setHeaderView();
		setEditLimit();

		initDialog();
		// loadData needs the checkbox and edit fields bound above. It also sets loginTo, which
		// goLoginTo and onKeyDown read.
		loadData();

		// 忘记密码
		mTvFind.setOnClickListener(mOnClickListener);

		// 普通登录
		mBtnLogin.setOnClickListener(mOnClickListener);

		// 微信登录
		mWeiXinLogin.setOnClickListener(mOnClickListener);

		// 注册
		mTvRegist.setOnClickListener(mOnClickListener);

	}

	// 加载背景
	private void loadBackground() {
		mBackView.setImageDrawable(Utils.readBitmap(this,
				R.drawable.login_and_regist_bg));
	}

	// 标题栏
	private void setHeaderView() {
		((TextView) findViewById(R.id.common_tran_header_title))
				.setVisibility(View.INVISIBLE);

		LinearLayout mLlytBack = (LinearLayout) findViewById(R.id.common_tran_header_llyt_back);
		mLlytBack.setOnClickListener(mOnClickListener);
	}

	// 输入长度限制
	private void setEditLimit() {
		// Each field drops emoji and is capped by length: 32 characters for the account, 16 for
		// the password. Format checks come later, in checkLogin.
		mEdtAccount.setFilters(new InputFilter[] {
				Utils.emojiFilter,
				new InputFilter.LengthFilter(32) });

		mEdtPassword.setFilters(new InputFilter[] {
				Utils.emojiFilter,
				new InputFilter.LengthFilter(16) });
	}

	// 加载信息
	private void loadData() {
		loginTo = getIntent().getIntExtra("loginTo", 0);
		// The remember box is restored from the stored state. When it is checked, getUserConfig
		// must return at least two entries: account at index 0, password at index 1.
		mCbRemember.setChecked(AppHandler.getInstance().getUserState());

		if (mCbRemember.isChecked()) {
			String[] loginInfo = AppHandler.getInstance().getUserConfig();
			mEdtAccount.setText(loginInfo[0]);
			mEdtPassword.setText(loginInfo[1]);
		}
	}

	// 初始化Dialog
	private void initDialog() {
		mDialog = new ProgressDialog(this);
		// The Back key can dismiss the dialog, but touching outside it cannot.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
	}

	// 打开Dialog
	private void openDialog(String tipStr) {
		mDialog.setMessage(tipStr);
		mDialog.show();
	}

	// 关闭Dialog
	private void closeDialog() {
		if (this != null && mDialog != null
				&& mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	// 关闭软键盘
	private void hideSoftKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
			// exception.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检测数据是否合法
	private boolean checkLogin() {

		// The checks run in order, and only the first failure shows a toast. For example, an
		// account that neither isPhoneNums nor isEmail accepts shows the account-error toast and
		// returns false without looking at the password.
		boolean flag = false;

		if (!checkNetwork()) {
			showToast(getResources().getString(R.string.new_login_network_error));
		} else {

			if (!Utils.isNull(mEdtAccount)
					&& !Utils.isBlank(mEdtAccount.getText().toString())) {

				if (Utils.isPhoneNums(mEdtAccount.getText().toString())
						|| Utils.isEmail(mEdtAccount.getText().toString())) {

					if (!Utils.isNull(mEdtPassword)
							&& !Utils.isBlank(mEdtPassword.getText().toString())) {

						// A password that fails the range check gets the same user-or-password tip
						// as a server rejection.
						if (Utils.isLengthRange(mEdtPassword.getText()
								.toString(), 3)) {
							flag = true;
						} else {
							showToast(getResources()
									.getString(
											R.string.new_login_user_or_pwd_error_tip));
						}

					} else {
						showToast(getResources().getString(
								R.string.new_regist_pwd_empty_str));
					}

				} else {
					showToast(getResources().getString(
							R.string.new_login_account_error_str));
				}
			} else {
				showToast(getResources().getString(
						R.string.new_login_account_empty_str));
			}

		}

		return flag;
	}

	// 根据不同页面自行跳转到相应页面页
	private void goLoginTo() {

		// These side effects run before any navigation, on every success path, including the
		// register, find-password and bind results.
		MessageHandler.getInstance().startMessageTask();
		AppHandler.getInstance().enableReload(null, 2);
		AppHandler.getInstance().enableReload(null, 0);
		AppHandler.getInstance().enableReload(null, 8);

		// When getLoginStyle is true, the sign-in is recorded with the url id alone; otherwise it
		// is tagged with the provider "WX".
		if (AppHandler.getInstance().getLoginStyle()) {
			UserModel user = AppHandler.getInstance().getUserInfo();
			if (user != null) {
				MobclickAgent.onProfileSignIn(String.valueOf(user.getUrlId()));
			}
		} else {
			UserModel user = AppHandler.getInstance().getUserInfo();
			if (user != null) {
				MobclickAgent.onProfileSignIn("WX", String.valueOf(user.getUrlId()));
			}

		}

		// loginTo 0 and 3 both open NotesActivity, and 7 opens NewsActivity; each of these
		// finishes this screen. Any other value returns to the caller through onBackPressed.
		if (loginTo == 0) {
			Intent intent = new Intent(this, NotesActivity.class);
			startActivity(intent);
			finish();
		} else if (loginTo == 3) {
			Intent intent = new Intent(this, NotesActivity.class);
			startActivity(intent);
			finish();
		} else if (loginTo == 7) {
			Intent intent = new Intent(this, NewsActivity.class);
			startActivity(intent);
			finish();

		} else {
			onBackPressed();
		}

	}

	// 登录失败提示语
	private void loginResult(boolean isNormal, int code) {

		// isNormal is true when there is no server code (null response or exception), so only the
		// generic tip fits. Otherwise codes 1002 and 2001 show the user-or-password tip and any
		// other code shows the generic one.
		if (isNormal) {
			showToast(getResources().getString(
					R.string.new_login_normal_error_tip));
		} else {
			switch (code) {
			case 1002:
			case 2001:
				showToast(getResources().getString(
						R.string.new_login_user_or_pwd_error_tip));
				break;

			default:
				showToast(getResources().getString(
						R.string.new_login_normal_error_tip));
				break;
			}
		}
	}

	// 微信登录
	private void loginByWeixin() {

		// A new API instance is created on each tap. The app is registered only after the
		// installed-client check passes.
		IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);

		// 判断是否安装微信客户端
		if (!mWeixinAPI.isWXAppInstalled()) {
			showToast(getResources().getString(R.string.new_login_weixin_low));
		} else {
			// 注册应用
			mWeixinAPI.registerApp(WEIXIN_APP_ID);

			// 发送授权
			SendAuth.Req req = new SendAuth.Req();
			// The request asks for the user-info scope, and the state string is sent along with
			// it.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			mWeixinAPI.sendReq(req);

		}
	}

	// 普通登录
	private void loginByNormal() {

		hideSoftKeyBoard();

		if (checkLogin()) {

			openDialog(getResources()
					.getString(R.string.new_login_dialog_msg_str));

			// The blocking login call runs off the UI thread. Its Message is posted to mHandler,
			// which was created on the main thread when the activity was constructed.
			new Thread() {
				@Override
				public void run() {
					mHandler.sendMessage(sendLogin(mEdtAccount.getText()
							.toString(), mEdtPassword.getText().toString(),
							mCbRemember.isChecked()));
				};
			}.start();
		}
	}

	// handler
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every branch closes the dialog before acting, so a success or failure never leaves
			// the spinner up.
			switch (msg.what) {
			case WHAT_LOGIN_SUCCESS:
				closeDialog();

				// msg.arg1 here is the user's url id set by sendLogin. addAlias gets it before
				// goLoginTo may finish this activity.
				LoginHandler.getInstance().addAlias(msg.arg1, NewLoginActivity.this);

				goLoginTo();

				break;
			case WHAT_LOGIN_FAILED:
				closeDialog();
				loginResult(false, msg.arg1);
				break;
			case WHAT_LOGIN_ERROR:
				closeDialog();
				loginResult(true, 0);
				break;
			}

		}

	};

	// 发送登录请求
	private Message sendLogin(String userKey, String password,
			Boolean isRemember) {
		// The Message is built fresh. Every path sets what, but only the success and failure paths
		// set arg1.
		Message msg = new Message();

		try {
			ResponseLogin response = LoginHandler.getInstance().login(userKey,
					password);
			if (response != null) {
				if (response.isDone()) {
					// The remember choice is saved only after a successful login. When it is
					// unchecked, the stored account and password are overwritten with empty
					// values, so loadData has nothing old to refill.
					AppHandler.getInstance().saveUserState(isRemember);

					if (isRemember) {
						AppHandler.getInstance().saveUserConfig(userKey,
								password);
					} else {
						AppHandler.getInstance().saveUserConfig("", "");
					}

					msg.what = WHAT_LOGIN_SUCCESS;
					// A done response is expected to carry a user; the url id becomes arg1 for
					// addAlias.
					msg.arg1 = response.getUser().getUrlId();

				} else {
					msg.what = WHAT_LOGIN_FAILED;
					msg.arg1 = response.getCode();
				}
			} else {
				msg.what = WHAT_LOGIN_ERROR;
			}
		} catch (Exception e) {
			// Any exception, including one from the login call, is reported the same way as a null
			// response, which gives the generic error tip.
			msg.what = WHAT_LOGIN_ERROR;
		}

		return msg;
	}

	// View.OnClickListner
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Taps that Utils.isFastDoubleClick flags are dropped whole, which keeps a double tap
			// from starting two logins or two activities.
			if (Utils.isFastDoubleClick()) {
				return;
			} else {

				switch (v.getId()) {

				// 忘记密码
				case R.id.new_login_tv_find:

					Intent intentFind = new Intent();
					intentFind.setClass(NewLoginActivity.this,
							FindPasswordActivity.class);
					startActivityForResult(intentFind, FIND);

					break;

				// 普通登录
				case R.id.new_login_btn_login:
					loginByNormal();
					break;
				// 微信登录
				case R.id.new_login_weixin_login:
					// The WeChat path checks the network here, while the normal path checks it
					// inside checkLogin.
					if (checkNetwork()) {
						loginByWeixin();
					} else {
						showToast(getResources().getString(R.string.new_login_network_error));
					}
					break;

				// 注册
				case R.id.new_login_tv_regist:
					Intent intentRegister = new Intent();
					intentRegister.setClass(NewLoginActivity.this,
							NewRegisterActivity.class);
					startActivityForResult(intentRegister, REGIST);

					break;

				// 返回
				case R.id.common_tran_header_llyt_back:
					onBackPressed();
					break;
				}
			}
		}
	};
}
