/*
 * Settings screen that opens the shield, about and feedback screens, shows the app version,
 * toggles message reminders and confirms logout through a popup. init inflates the layout, binds
 * the listeners, builds the confirmation popup once and sets the header and version text. Each
 * onResume re-reads login state into the logout button, the isLogin flag and the reminder
 * checkbox. The isLogin flag decides whether the shield row opens its screen or the login screen.
 * The popup is dismissed on pause, on a touch outside it, or on the back or menu key.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.MessageHandler;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;

public class SettingActivity extends ActivityBase {

	private CheckBox mCbRemind;

	private RelativeLayout mRlytShieldLayout;
	private RelativeLayout mRlytAboutLayout;
	private TextView mTvAbout;
	private RelativeLayout mRlytCommentLayout;
	private Button mBtnLogout;
	/**
	 * Built once in initPopupDialog; closeDialog checks for null so it can run even when the popup
	 * was never built.
	 */
	private PopupWindow pop;
	/**
	 * Cached login flag, written only by setRemindView on each resume; it is true only when
	 * AppHandler reports a login and also returns a user model.
	 */
	private boolean isLogin = false;

	/**
	 * 按钮相应事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When Utils.isFastDoubleClick flags a tap, the whole switch is skipped, so a quick
			// second tap opens no second screen or popup.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
					case R.id.setting_rlyt_shield_layout:
						// The shield screen needs a login; checkLogin opens the login screen
						// instead and returns false.
						if (checkLogin()) {
							Intent intentShield = new Intent();
							intentShield.setClass(SettingActivity.this, ShieldActivity.class);
							SettingActivity.this.startActivity(intentShield);
						}
						break;
					case R.id.setting_rlyt_about_layout:
						Intent intentAbout = new Intent();
						intentAbout.setClass(SettingActivity.this, AboutActivity.class);
						SettingActivity.this.startActivity(intentAbout);
						break;
					case R.id.setting_rlyt_comment_layout:
						Intent intentComment = new Intent(SettingActivity.this, FeedBackActivity.class);
						SettingActivity.this.startActivity(intentComment);
						break;
					case R.id.setting_btn_logout:
						openDialog();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 改变checkbox的状态的事件
	 */
	private CheckBox.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.setting_cb_msg_remind:
					// This also fires when setRemindView calls setChecked with a different value
					// on resume, because the listener is attached in initViews first; the stored
					// value is then written back and the task restarted or stopped.
					setMessageTip(isChecked);
					break;
			}
		}
	};


	/***
	 * 对弹框里面的按钮进行监听
	 */
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.delete_note_dialog_btn_sure:
					// The popup is dismissed first, because logout starts another screen and
					// finishes this one.
					closeDialog();
					logout();
					break;
				case R.id.delete_note_dialog_btn_cancel:
					closeDialog();
					break;
				default:
					break;
			}
		}
	};


	/**
	 * 对弹框进行触摸的监听
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			// Only touches outside the popup dismiss it, and those are consumed; other touches go
			// on to the popup's views.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				flag = true;
			}
			return flag;
		}
	};

	/**
	 * 对弹框的按键进行监听
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only key-down presses of menu or back close the popup and are consumed; other keys
			// pass through.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						closeDialog();
						flag = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						closeDialog();
						flag = true;
						break;
				}
			}
			return flag;
		}
	};

	// 回到页面时刷新提醒设置
	@Override
	protected void onResume() {
		// Login state can change while this screen is hidden, for example after checkLogin opens
		// LoginActivity, so the view is refreshed on every resume.
		super.onResume();
		setRemindView();
	}

	// 执行onPause时的方法
	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();
	}

	@Override
	protected void init() {
		// The layout is set first so the findViewById calls in initViews can find the views.
		setContentView(R.layout.activity_setting_layout);
		super.init();
		initViews();
		initPopupDialog();
		setHeader();
		setVersion();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		mCbRemind = (CheckBox) findViewById(R.id.setting_cb_msg_remind);
		mRlytShieldLayout = (RelativeLayout) findViewById(R.id.setting_rlyt_shield_layout);
		mRlytAboutLayout = (RelativeLayout) findViewById(R.id.setting_rlyt_about_layout);
		mTvAbout = (TextView) findViewById(R.id.setting_tv_about);
		mRlytCommentLayout = (RelativeLayout) findViewById(R.id.setting_rlyt_comment_layout);
		mBtnLogout = (Button) findViewById(R.id.setting_btn_logout);

		mRlytShieldLayout.setOnClickListener(mOnClickListener);
		mRlytAboutLayout.setOnClickListener(mOnClickListener);
		mRlytCommentLayout.setOnClickListener(mOnClickListener);
		mBtnLogout.setOnClickListener(mOnClickListener);

		mCbRemind.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	// 设置默认的title
	private void setHeader() {
		mSecondHeader.setVisibility(View.VISIBLE);
		mSecondTvTitle.setVisibility(View.VISIBLE);
		mSecondTvTitle.setText(R.string.setting_title_str);
		mSecondLlytBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化delete_note_dialog_layout
	 */
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		Button btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		Button btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		TextView tvDeleteTipStr = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
		tvDeleteTipStr.setText(R.string.setting_exit_dialog_tip_str);
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);

		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
	}

	/**
	 * 打开弹框
	 */
	private void openDialog() {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The about row serves only as the parent view that showAtLocation needs; the popup is
			// centred with no offset.
			pop.showAtLocation((View) findViewById(R.id.setting_rlyt_about_layout), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 关闭弹框
	 */
	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 退出
	 */
	private void logout() {
		AppHandler.getInstance().logout(this);
		// In debug config, logout leads to the network setup screen. Otherwise it passes
		// AppHandler a message with arg1 3 and arg2 0, plus 13, and then opens the main tab
		// screen. Both paths finish this activity.
		if (AppConfig.getInstance().debug()) {
			Intent intentNetwork = new Intent();
			intentNetwork.setClass(this, SetNetworkActivity.class);
			startActivity(intentNetwork);
			finish();
		} else {
			Message msgUser = new Message();
			msgUser.arg1 = 3;
			msgUser.arg2 = 0;
			AppHandler.getInstance().enableUpdate(msgUser, 13);
			Intent intentUser = new Intent(this, MainTabActivity.class);
			startActivity(intentUser);
			finish();
		}
	}

	// 设置版本信息
	private void setVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			mTvAbout.setText(info.versionName);
		} catch (Exception e) {
			// If the package lookup throws, the version text is left empty instead of failing
			// init.
			mTvAbout.setText("");
		}
	}

	// 设置显示消息
	private void setRemindView() {
		if (AppHandler.getInstance().isLogin()) {
			mBtnLogout.setVisibility(View.VISIBLE);
			UserModel userModel = AppHandler.getInstance().getUserInfo();
			// Logged in but with no user model: the logout button still shows, but isLogin is
			// false and the checkbox keeps its current state.
			if (userModel != null) {
				isLogin = true;
				mCbRemind.setChecked(AppHandler.getInstance().getOpenMessageRemind());
			} else {
				isLogin = false;
			}
		} else {
			mBtnLogout.setVisibility(View.GONE);
			isLogin = false;
		}
	}

	// 根据条件开启或关闭消息任务
	private void setMessageTip(Boolean isOpen) {
		// The preference is saved before the message task is started or stopped to match it.
		AppHandler.getInstance().setOpenMessageRemind(isOpen);
		if (isOpen) {
			MessageHandler.getInstance().startMessageTask();
		} else {
			MessageHandler.getInstance().stopMessageTask();
		}
	}

	//判断用户是否登录
	private boolean checkLogin() {
		// When not logged in, it opens LoginActivity with extra loginTo set to 3 and returns
		// false, so the caller does not open its own screen.
		if (!isLogin) {
			Intent intentUser = new Intent();
			int loginTo = 3;
			intentUser.putExtra("loginTo", loginTo);
			intentUser.setClass(this, LoginActivity.class);
			startActivity(intentUser);
		}
		return isLogin;
	}
}
