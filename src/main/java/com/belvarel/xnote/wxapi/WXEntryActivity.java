/*
 * Receives WeChat SDK callbacks: init hands the launching intent to the WeChat API, which calls
 * onReq or onResp on this activity. A successful authorization response starts a server login with
 * the returned code on a background thread. The result comes back as a Message to mHandler on the
 * main thread, which closes the progress dialog, shows any failure toast and finishes. Share
 * responses are passed to the parent class.
 */
package com.belvarel.xnote.wxapi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.provider.NetworkHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	private final int WHAT_WXLOGIN_SUCCESS = 0;
	private final int WHAT_WXLOGIN_FAILED = 1;
	private final int WHAT_WXLOGIN_ERROR = 2;

	private final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";

	private ProgressDialog mDialog;//带文字提示的进度框
	/**
	 * Set in init and onResume, cleared in onPause; showToast shows nothing while it is false.
	 */
	private Boolean isActive = false;

	/**
	 * Ensures that only the first success response on this instance starts a login.
	 */
	private boolean isERR_OK = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	protected void onResume() {
		super.onResume();
		isActive = true;
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		isActive = false;
		MobclickAgent.onPause(this);
		closeDialog();
	}

	public void onReq(BaseReq arg0) {
		super.onReq(arg0);
		
	}

	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
		case 1://授权登录
			// Codes -4 and -2, and any unlisted code, close the activity without logging in; only
			// 0 proceeds.
			switch (resp.errCode) {
			case -4:
				finish();
				break;
			case -2:
				finish();
				break;
			case 0:
				if (!isERR_OK) {
					isERR_OK = true;
					
					loginByWeixin(((SendAuth.Resp) resp).code);
				}
				break;
			default:
				finish();
				break;
			}
			break;
		case 2://分享消息
			super.onResp(resp);
			
			break;
		default:
			return;
		}
	}
	
	//**********************************初始化********************************************************************
	private void init() {
		isActive = true;
		
		initDialog();
		PushAgent.getInstance(this).onAppStart();
		IWXAPI api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		// Dispatches the WeChat request or response carried by the intent to onReq or onResp on
		// this activity.
		api.handleIntent(getIntent(), this);
	}

	//**********************************打开提示窗口 ********************************************************************
	/**
	 * 界面可见时显示提示
	 */
	public void showToast(String str){
		if (isActive) {
			Toast.makeText(WXEntryActivity.this, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *登陆进行信息传输时弹窗
	 */
	private void initDialog(){
		if (mDialog == null) {
			mDialog = new ProgressDialog(WXEntryActivity.this);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//窗口关闭时 同时关闭登陆界面
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Every path that dismisses or cancels the dialog, including closeDialog,
					// therefore also finishes the activity.
					finish();
				}
			});
		}
	}

	private void openDialog(String tipStr){
		initDialog();

		mDialog.setMessage(tipStr);
		mDialog.show();
	}

	/**此函数为关闭loading*/
	private void closeDialog(){
		if( WXEntryActivity.this== null || this.isFinishing()) {
			return;
		}
		if (mDialog != null && mDialog.isShowing()) {
			// cancel dismisses the dialog, which runs the dismiss listener and finishes the
			// activity, so pausing during a login ends the screen.
			mDialog.cancel();
		}
	}
	
	//********************************************************************************************
	/**
	 * 对登录失败各情况进行提示
	 * @param isNormal 是否为连接错误
	 * @param resultCode 传输码
	 */
	private void loginResult(boolean isNormal, int resultCode){
		// When isNormal is true the connection-error tip is shown regardless of resultCode, as in
		// loginResult(true, 0).
		if (isNormal) {
			showToast(getResources().getString(R.string.login_connect_error_tip));
		} else {
			// Server codes 1002 and 2001 get the user/password tip, 4000 to 4002 the
			// WeChat-failure tip, and anything else the connection tip.
			switch (resultCode) {
			case 1002:
			case 2001:
				showToast(getResources().getString(R.string.login_weixin_user_or_pwd_error_tip));
				break;
			case 4000:
			case 4001:
			case 4002:
				showToast(getResources().getString(R.string.login_weixin_failed_tip));
				break;
			default:
				showToast(getResources().getString(R.string.login_connect_error_tip));
				break;
			}
		}
	}

	/**
	 * 微信登录模块
	 * @param code 微信登录产生码
	 */
	private void loginByWeixin(final String code){
		// Without a connection only a toast appears, and the activity stays open with no dialog.
		if (!NetworkHelper.checkConnection(getApplicationContext())) {
			showToast(getResources().getString(R.string.login_weixin_network_error));
		} else {
			openDialog(getResources().getString(R.string.login_dialog_weixin_msg_str));
			new Thread() {
				@Override
				public void run() {
					// The network call runs here, off the main thread, and sendMessage hands its
					// result to mHandler.
					mHandler.sendMessage(sendLogin(code));//微信登录访问服务器查看是否登录成功
				};
			}.start();
		}
	}

	/**
	 * On success arg1 carries the user's url id, on failure the response code; a null response or
	 * any exception gives WHAT_WXLOGIN_ERROR.
	 */
	private Message sendLogin(String code) {
		Message msg = new Message();

		try {
			ResponseLogin responseLogin = LoginHandler.getInstance().loginByWeixin(code);
			Log.d("XXX","loginByWeixin   " + responseLogin.getCode());
			if (responseLogin != null) {
				if (responseLogin.isDone()) {//判断微信登录是否成功
					msg.what = WHAT_WXLOGIN_SUCCESS;
					msg.arg1 = responseLogin.getUser().getUrlId();
				} else {
					msg.what = WHAT_WXLOGIN_FAILED;
					msg.arg1 = responseLogin.getCode();
				}
			} else {
				msg.what = WHAT_WXLOGIN_ERROR;
			}
		} catch (Exception e) {
			msg.what = WHAT_WXLOGIN_ERROR;
		}

		return msg;
	}
	
	/**
	 * Created when the activity is constructed, so it uses the main looper and handleMessage may
	 * touch the dialog and show toasts.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_WXLOGIN_SUCCESS :
				closeDialog();

				AppHandler.getInstance().setToLogin(true);//设置登陆及登陆用户
				LoginHandler.getInstance().addAlias(msg.arg1, WXEntryActivity.this);//添加推送功能
				finish();
				break;
			case WHAT_WXLOGIN_FAILED :
				closeDialog();
				
				loginResult(false, msg.arg1);//登录失败提示
				finish();
				break;
			case WHAT_WXLOGIN_ERROR :
				closeDialog();
				
				loginResult(true, 0);//网络错误提示
				
				finish();
				break;
			}
		}
	};
}
