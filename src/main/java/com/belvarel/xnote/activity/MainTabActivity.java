/*
 * Hosts four tab screens in a TabHost behind a custom footer that switches tabs and recolours
 * their icons. It also runs location watching, message polling, the Bluetooth state receiver and
 * beacon-based automatic sign-in. Worker threads and callbacks from AppHandler, MessageHandler,
 * LocationHelper and AutoSignHandler never touch views. Instead they post Messages to mHandler,
 * which dispatches on the WHAT_ codes on the main thread. Automatic sign-in runs checkAutoSign,
 * then openSign, then onSign, then requestBeaconSign on a worker thread. A success, done or error
 * message comes back, and its tips or dialog end with AutoSignHandler continuing its scan.
 * onDestroy undoes what onCreate registered.
 */
package com.belvarel.xnote.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.AutoSignHandler;
import com.belvarel.xnote.handler.LocationHelper;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.handler.MessageHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.AttendanceDetail;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.PointModel;
import com.belvarel.xnote.model.RequestAttendance;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.ResponseAttendance;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.NetworkHelper;
import com.belvarel.xnote.provider.ToastHelper;
import com.belvarel.xnote.provider.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Calendar;
import java.util.List;

/**
 * Lives for the whole session as the app's main screen. The tabs it hosts and dialogs opened
 * elsewhere reach it only through the AppHandler update listener, whose onReLoad and onUpdate
 * calls are turned into handler messages.
 */
public class MainTabActivity extends TabActivity {

	/**
	 * Set by the first back press. It is cleared by WHAT_EXIT two seconds later or by any tab
	 * switch, so only a second press inside that window quits.
	 */
	private boolean mIsExit;
	private LocationHelper mLocationHelper;
	private SharedPreferences preferences;
	/**
	 * These are message codes for mHandler. They are constant variables used as switch labels, so
	 * they must stay distinct or handleMessage will not compile.
	 */
	private final int WHAT_EXIT = 1, WHAT_MESSAGE_TIP = 2, WHAT_LOCATION = 3,
			WHAT_VIEW_SKIP = 4, WHAT_VIEW_GUIDE = 5,
			WHAT_SIGN_IN_SUCCESS = 6, WHAT_SIGN_IN_ERROR = 7,
			WHAT_SIGN_HAS_DONE = 8, WHAT_RESUME = 9, WHAT_LOGIN = 10,
			WHAT_LOGOFF = 11, WHAT_OPEN_AUTO_SIGN = 12,
			WHAT_CLOSE_AUTO_SIGN = 13, WHAT_AUTO_SIGN_NO_BEACON = 14,
			WHAT_BEACON_SCAN_STOP = 15, WHAT_BEACON_SCAN_START = 16,
			WHAT_BEACON_SIGN = 17, WHAT_BEACON_SIGN_POINT = 18,
			WHAT_AUTO_SIGN_SUCCESS = 19, WHAT_AUTO_SIGN_ERROR = 20,
			WHAT_AUTO_SIGN_DONE = 21, WHAT_CHECK_AUTO_SIGN = 22,
			WHAT_AUTO_SIGN_OPEN_TIP = 23;
	/**
	 * These are the four footer tab buttons, their container, and the two one-time guide overlays
	 * that hide themselves when tapped.
	 */
	private RelativeLayout mRlytFooter, mRlytMainFooter, mRlytDiscoverFooter,
			mRlytMessageFooter, mRlytUserFooter, mRlytMainTip,
			mRlytDiscoverTip;
	private ImageView mAddFooter;
	private TabHost tabHost;
	/**
	 * Indexed by tab position, in the same order as mTabStr.
	 */
	private TextView[] mTabTexts;
	private ImageView[] mTabImages;
	/**
	 * Tab tags in footer order. Index i must match mTabClass[i], the footer setTag values and both
	 * drawable arrays. Index 2 is the messages tab, which setCurrentTab and updateMessageTip treat
	 * specially.
	 */
	private String[] mTabStr = new String[] { "main", "discover", "news",
			"user" };
	private Class[] mTabClass = new Class[] { MainActivity.class,
			MainBusinessActivity.class, NewsActivity.class,
			UserDetailActivity.class };
	private int[] mTabSelectDrawable;
	private int[] mTabDrawable;

	/**
	 * Bluetooth switching fully on re-runs the auto-sign check, and switching fully off stops
	 * auto-sign. The turning states and the -1 default when the extra is missing fall through
	 * without action.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			case BluetoothAdapter.STATE_ON:
				checkAutoSign();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:

				break;
			case BluetoothAdapter.STATE_OFF:
				closeSign();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initView fetches tabHost and the footer arrays that loadTabView and
		// setFirstTab use. initOther loads the preferences that setGuideView reads. resumeStart
		// then starts network work whose results arrive through mHandler.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_layout);

		initView();
		loadTabView();
		initLocation();
		initOther();
		registerBleReceiver();
		setFirstTab(0);
		resumeStart();

	}

	@Override
	protected void onResume() {
		// When logged in, the push alias is removed and then re-added with the user's url id, so
		// it follows the account currently logged in. Registering as current activity gives the
		// dialog and toast code a window to attach to.
		super.onResume();
		MobclickAgent.onResume(this);
		if (AppHandler.getInstance().isLogin()) {
			UserModel user = AppHandler.getInstance().getUserInfo();
			LoginHandler.getInstance().removeAlias(MainTabActivity.this);
			LoginHandler.getInstance().addAlias(user.getUrlId(),
					MainTabActivity.this);
		}
		AppHandler.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// Runs before super so that the current-activity slot is released as soon as this screen
		// leaves the foreground.
		clearReferences();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
		ImageProvider.Loader.clearMemoryCache();
		// Drops pending delayed messages such as WHAT_EXIT, WHAT_CHECK_AUTO_SIGN and
		// WHAT_BEACON_SIGN_POINT so they do not fire after teardown. The calls that follow undo,
		// one for one, the listeners, tasks and receiver set up in onCreate.
		mHandler.removeCallbacksAndMessages(null);
		closeSign();
		mLocationHelper.dispose();
		AppHandler.getInstance().removeListener(mUpdateListener);
		MessageHandler.getInstance().removeListener(mOnMessageListener);
		MessageHandler.getInstance().clearMessageTask();
		unRegist();
	}

	/**
	 * Footer tags 0 to 3 are the tab indices that mOnClickListener reads back with getTag. Every
	 * footer button shares one click listener, which tells them apart by view id.
	 */
	private void initView() {
		tabHost = getTabHost();
		mAddFooter = (ImageView) findViewById(R.id.common_footer_iv_add);
		mRlytMainFooter = (RelativeLayout) findViewById(R.id.common_footer_rlyt_main);
		mRlytDiscoverFooter = (RelativeLayout) findViewById(R.id.common_footer_rlyt_discover);
		mRlytMessageFooter = (RelativeLayout) findViewById(R.id.common_footer_rlyt_messages);
		mRlytUserFooter = (RelativeLayout) findViewById(R.id.common_footer_rlyt_user);
		mRlytFooter = (RelativeLayout) findViewById(R.id.common_footer_rlyt);
		mRlytMainTip = (RelativeLayout) findViewById(R.id.main_tab_rlyt_main);
		mRlytDiscoverTip = (RelativeLayout) findViewById(R.id.main_tab_rlyt_coupon);
		mRlytMainFooter.setTag(0);
		mRlytDiscoverFooter.setTag(1);
		mRlytMessageFooter.setTag(2);
		mRlytUserFooter.setTag(3);
		mTabImages = new ImageView[4];
		mTabImages[0] = (ImageView) findViewById(R.id.common_footer_iv_main);
		mTabImages[1] = (ImageView) findViewById(R.id.common_footer_iv_discover);
		mTabImages[2] = (ImageView) findViewById(R.id.common_footer_iv_messages);
		mTabImages[3] = (ImageView) findViewById(R.id.common_footer_iv_user);
		mTabTexts = new TextView[4];
		mTabTexts[0] = (TextView) findViewById(R.id.common_footer_txt_main);
		mTabTexts[1] = (TextView) findViewById(R.id.common_footer_txt_discover);
		mTabTexts[2] = (TextView) findViewById(R.id.common_footer_txt_messages);
		mTabTexts[3] = (TextView) findViewById(R.id.common_footer_txt_user);
		mTabSelectDrawable = new int[4];
		mTabSelectDrawable[0] = R.drawable.common_footer_main_selected;
		mTabSelectDrawable[1] = R.drawable.common_footer_discover_selected;
		mTabSelectDrawable[2] = R.drawable.common_footer_messages_selected;
		mTabSelectDrawable[3] = R.drawable.common_footer_user_selected;
		mTabDrawable = new int[4];
		mTabDrawable[0] = R.drawable.common_footer_main_normal;
		mTabDrawable[1] = R.drawable.common_footer_discover_normal;
		mTabDrawable[2] = R.drawable.common_footer_messages_normal;
		mTabDrawable[3] = R.drawable.common_footer_user_normal;
		mRlytUserFooter.setOnClickListener(mOnClickListener);
		mAddFooter.setOnClickListener(mOnClickListener);
		mRlytDiscoverFooter.setOnClickListener(mOnClickListener);
		mRlytMainFooter.setOnClickListener(mOnClickListener);
		mRlytMessageFooter.setOnClickListener(mOnClickListener);
		if (mRlytFooter != null) {
			mRlytFooter.setOnTouchListener(mOnTouchListener);
		}
		mRlytMainTip.setOnClickListener(mOnClickListener);
		mRlytDiscoverTip.setOnClickListener(mOnClickListener);
		checkTime();
	}

	/**
	 * Adds one tab per tag. The tag is used both as TabSpec id and indicator text, and the content
	 * is an Intent launching the matching class from mTabClass.
	 */
	private void loadTabView() {
		for (int i = 0; i < mTabStr.length; i++) {
			TabHost.TabSpec tab = tabHost.newTabSpec(mTabStr[i])
					.setIndicator(mTabStr[i])
					.setContent(new Intent(this, mTabClass[i]));
			tabHost.addTab(tab);
		}
	}

	/**
	 * Fixes are not handled here. mOnLocationListener turns each one into a WHAT_LOCATION message,
	 * and updateLocation applies it on the main thread.
	 */
	private void initLocation() {
		mLocationHelper = new LocationHelper();
		mLocationHelper.initLocation(MainTabActivity.this);
		mLocationHelper.setOnLocationListener(mOnLocationListener);
		mLocationHelper.startWatchLocation(300000L, 200.0F);
	}

	/**
	 * These registrations are paired with removeListener and clearMessageTask in onDestroy.
	 * Preferences mode 0 is private to the app.
	 */
	private void initOther() {
		AppHandler.getInstance().addListener(mUpdateListener);
		MessageHandler.getInstance().addListener(mOnMessageListener);
		MessageHandler.getInstance().startMessageTask();
		preferences = getSharedPreferences("config", 0);
		UmengUpdateAgent.update(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(MainTabActivity.this).onAppStart();
	}

	/**
	 * Clears the shared current-activity slot only when it still points at this screen. That way
	 * an activity that has since become current is not wiped.
	 */
	private void clearReferences() {
		Activity curActivity = AppHandler.getInstance().getCurrentActivity();
		if (this.equals(curActivity)) {
			AppHandler.getInstance().setCurrentActivity(null);
		}
	}

	private void registerBleReceiver() {
		IntentFilter stateFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateChangeReceiver, stateFilter);
	}

	/**
	 * Any failure from unregistering is ignored, so teardown carries on even if the receiver is no
	 * longer registered.
	 */
	private void unRegist() {
		try {
			unregisterReceiver(stateChangeReceiver);
		} catch (Exception e) {

		}
	}

	// 默认tab
	private void setFirstTab(int index) {
		// Unlike setCurrentTab, this skips the same-tag check, so the footer colours are painted
		// on first display even though the TabHost already shows tab 0.
		setTabView(index);
	}

	/**
	 * Does nothing if the tab is already shown. Leaving the messages tab resets MessageHandler's
	 * status. For example, from "news", tapping main sees "news" differ from "main" and match
	 * mTabStr[2], so it calls resetStatus and then setTabView(0). Clearing mIsExit means the next
	 * back press starts a fresh double-press.
	 */
	private void setCurrentTab(int index) {
		if (!tabHost.getCurrentTabTag().equals(mTabStr[index])) {
			if (tabHost.getCurrentTabTag().equals(mTabStr[2])) {
				MessageHandler.getInstance().resetStatus();
			}
			mIsExit = false;
			setTabView(index);
		}
	}

	/**
	 * The chosen index gets the selected drawable and maincolour, and every other tab gets the
	 * normal drawable and footerfontcolor. This also replaces any has-messages icon on tab 2 with
	 * the normal one.
	 */
	private void setTabView(int index) {
		tabHost.setCurrentTabByTag(mTabStr[index]);
		for (int i = 0; i < mTabStr.length; i++) {
			if (index == i) {
				mTabImages[i].setImageResource(mTabSelectDrawable[i]);
				mTabTexts[i].setTextColor(getResources().getColor(
						R.color.maincolour));
			} else {
				mTabImages[i].setImageResource(mTabDrawable[i]);
				mTabTexts[i].setTextColor(getResources().getColor(
						R.color.footerfontcolor));
			}
		}
	}

	/**
	 * Index 0 shows the main guide at most once per install. The flag defaults to true and is
	 * written false right after showing, and commit stores it synchronously. Indexes 2 and 3 hide
	 * both overlays, and any other index leaves them as they are.
	 */
	private void setGuideView(int index) {
		switch (index) {
		case 0:
			boolean isMainGuide = preferences.getBoolean("isMainGuide", true);
			if (isMainGuide) {
				mRlytMainTip.setVisibility(View.VISIBLE);
				mRlytDiscoverTip.setVisibility(View.GONE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isMainGuide", false);
				editor.commit();
			}
			break;
		case 2:
		case 3:
			mRlytMainTip.setVisibility(View.GONE);
			mRlytDiscoverTip.setVisibility(View.GONE);
			break;
		}
	}

	private void updateMessageTip(Boolean hasMessages) {
		// While the messages tab is showing, its selected icon is kept and the unread state is not
		// drawn.
		if (!tabHost.getCurrentTabTag().equals(mTabStr[2])) {
			if (hasMessages) {
				mTabImages[2].setImageResource(R.drawable.common_footer_has_messages);
			} else {
				mTabImages[2].setImageResource(R.drawable.common_footer_messages_normal);
			}
		}
	}

	/**
	 * Stores the fix only when none is stored yet or when latitude or longitude differs by exact
	 * comparison. Only then is enableReload called, so a repeated identical fix does not trigger a
	 * reload.
	 */
	private void updateLocation(GpsModel gps) {
		if (gps != null) {
			GpsModel nativeGps = AppHandler.getInstance().getLocation();
			if (nativeGps == null || gps.getLat() != nativeGps.getLat()
					|| gps.getLong() != nativeGps.getLong()) {
				AppHandler.getInstance().setLocation(gps);
				AppHandler.getInstance().enableReload(null, 15);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to exit, so the default back behaviour never
		// finishes this activity.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * First press shows a toast and queues WHAT_EXIT 2000 ms later to clear the flag. A press at
	 * 1.5 s therefore takes the else branch, while one at 2.5 s starts over. Quitting sends the
	 * user home, reports the kill to analytics and ends the process.
	 */
	private void exit() {
		if (!mIsExit) {
			mIsExit = true;
			Toast.makeText(getApplicationContext(),
					R.string.main_exit_tip_str, Toast.LENGTH_SHORT).show();
			Message msg = new Message();
			msg.what = WHAT_EXIT;
			mHandler.sendMessageDelayed(msg, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			MobclickAgent.onKillProcess(MainTabActivity.this);
			System.exit(0);
		}
	}

	/**
	 * Runs at creation and again on the resume and login notifications. Both requests run on
	 * worker threads, and the auto-sign check is deferred by 1000 ms through the handler.
	 */
	private void resumeStart() {
		requestSignBeacons();
		requestSignIn();
		Message message = new Message();
		message.what = WHAT_CHECK_AUTO_SIGN;
		mHandler.sendMessageDelayed(message, 1 * 1000);
	}

	/**
	 * Type 1 offers to turn auto-sign on, type 2 reports a place already signed at (tip fills the
	 * format string), and type 3 reports that no beacon was found. The dialog anchors on whatever
	 * activity AppHandler holds as current.
	 */
	private void openAppDialog(int type, String tip) {
		switch (type) {
		case 1:
			AppHandler
					.getInstance()
					.openSignDialog(
							AppHandler.getInstance().getCurrentActivity(),
							getResources().getString(
									R.string.main_tab_open_auto_sign_tip_str),
							openAutoSignClickListener);
			break;
		case 2:
			AppHandler
					.getInstance()
					.openSignDialog(
							AppHandler.getInstance().getCurrentActivity(),
							String.format(
									getResources()
											.getString(
													R.string.main_tab_has_auto_sign_tip_str),
									tip), autoSignTipClickListener);
			break;
		case 3:
			AppHandler
					.getInstance()
					.openSignDialog(
							AppHandler.getInstance().getCurrentActivity(),
							getResources()
									.getString(
											R.string.main_tab_auto_sign_empty_tip_str),
							autoSignTipClickListener);
			break;
		default:
			break;
		}
	}

	// 大于08:59并且小于23:00
	private boolean checkTime() {
		// Only the hour is read. For example, 08:59 gives 8 and is rejected, 22:59 gives 22 and
		// passes, and 23:00 gives 23 and is rejected.
		int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (time >= 9 && time < 23) {
			return true;
		} else {
			return false;
		}
	}

	private void checkAutoSign() {
		// All four must hold: within hours, logged in, and the two Bluetooth checks. If the user
		// already enabled auto-sign, scanning starts at once. Otherwise the opt-in dialog appears
		// 1500 ms later, and its confirm button enables and starts it.
		if (checkTime() && AppHandler.getInstance().isLogin()
				&& AppHandler.getInstance().checkBle(this)
				&& AppHandler.getInstance().getBleStatus(this)) {

			if (AppHandler.getInstance().getAutoSignStatus()) {
				openSign();
			} else {
				Message message = new Message();
				message.what = WHAT_AUTO_SIGN_OPEN_TIP;
				mHandler.sendMessageDelayed(message, 1500);
			}
		}

	}

	private void openSign() {
		// The listener is attached before starting, so onSign results reach this activity.
		// closeSign detaches it in the reverse order.
		AutoSignHandler.getInstance().setAutoSignListener(mOnAutoSignListener);
		AutoSignHandler.getInstance().startAutoSign();
	}

	private void closeSign() {
		AutoSignHandler.getInstance().setAutoSignListener(null);
		AutoSignHandler.getInstance().stopAutoSign();
	}

	/**
	 * Shows the shop name now and the points toast 2000 ms later. The delayed message is posted
	 * even when no activity can show the first toast, so auto-sign still resumes through
	 * showPointTip.
	 */
	private void showAutoSignTip(BeaconModel beacon, PointModel point) {
		Activity topActivity = AppHandler.getInstance().getCurrentActivity();
		if (topActivity != null && !topActivity.isFinishing()) {
			ToastHelper
					.getInstance()
					.showShopMessage(topActivity,
							beacon.getAddress().getName(), true, 0);
		}
		Message message = new Message();
		message.what = WHAT_BEACON_SIGN_POINT;
		message.obj = point;
		mHandler.sendMessageDelayed(message, 2000);
	}

	/**
	 * The boolean passed to showMessage differs between the two paths. Only the automatic path
	 * tells AutoSignHandler to continue, because the manual sign-in never paused it.
	 */
	private void showPointTip(PointModel point, boolean isAutoSign) {
		Activity topActivity = AppHandler.getInstance().getCurrentActivity();
		if (topActivity != null && !topActivity.isFinishing()) {
			if (isAutoSign) {
				ToastHelper.getInstance().showMessage(topActivity,
						String.valueOf(point.getIncrement()), false, 0);
			} else {
				ToastHelper.getInstance().showMessage(topActivity,
						String.valueOf(point.getIncrement()), true, 0);
			}
		}
		if (isAutoSign) {
			AutoSignHandler.getInstance().ContinueAutoSign();
		}
	}

	private void startScan() {
		// If the scan cannot be started, auto-sign is closed rather than left waiting for results.
		boolean isStart = AppHandler.getInstance().startScanWithoutCheck(this);
		if (!isStart) {
			Log.e("autosign", "tag2");
			AutoSignHandler.getInstance().closeAutoSign();
		}
	}

	/**
	 * Manual sign-in, request type 1. It is skipped offline or when logged out. A null response, a
	 * not-done response or an AppException all end as WHAT_SIGN_IN_ERROR, which the handler
	 * ignores.
	 */
	private void requestSignIn() {
		if (NetworkHelper.checkConnection(MainTabActivity.this)
				&& AppHandler.getInstance().isLogin()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						RequestAttendance request = new RequestAttendance();
						request.setType(1);
						ResponseAttendance response = AppHandler.getInstance()
								.signIn(request);
						if (response != null) {
							if (response.isDone()) {
								msg.what = WHAT_SIGN_IN_SUCCESS;
								msg.obj = response.getAttendance();
								// Points are updated on the worker thread before the handler shows
								// the toast.
								AppHandler.getInstance().updateSelfPoint(
										response.getAttendance().getPoint());
							} else {
								msg.what = WHAT_SIGN_IN_ERROR;
							}
						} else {
							msg.what = WHAT_SIGN_IN_ERROR;
						}
					} catch (AppException e) {
						msg.what = WHAT_SIGN_IN_ERROR;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * isFirst marks a first sighting. It travels in arg1 so that an already-signed beacon produces
	 * a dialog on a first sighting and silently resumes scanning otherwise.
	 */
	private void requestBeaconSign(final BeaconModel beacon,
			final boolean isFirst) {
		if (NetworkHelper.checkConnection(MainTabActivity.this)
				&& AppHandler.getInstance().isLogin()) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// The local signed-beacon store is checked first. A hit skips the network
						// request entirely.
						BeaconModel signedBeacon = AppHandler.getInstance()
								.searchSignedBeacon(beacon);
						if (signedBeacon != null) {
							msg.what = WHAT_AUTO_SIGN_DONE;
							msg.obj = signedBeacon;
							msg.arg1 = isFirst ? 1 : 0;
						} else {
							RequestAttendance request = new RequestAttendance();
							request.setBeacon(beacon);
							request.setType(2);
							ResponseAttendance response = AppHandler
									.getInstance().signIn(request);
							if (response != null) {
								if (response.isDone()) {
									msg.what = WHAT_AUTO_SIGN_SUCCESS;
									msg.obj = response.getAttendance();
									BeaconModel tempBeacon = response
											.getAttendance().getAttendance();
									// The beacon returned in the attendance is cached, so a later
									// sighting is answered by searchSignedBeacon without another
									// request.
									AppHandler.getInstance().saveSignedBeacon(
											tempBeacon);
									AppHandler.getInstance().updateSelfPoint(
											response.getAttendance().getPoint());
								} else {
									msg.what = WHAT_AUTO_SIGN_ERROR;
								}
							} else {
								msg.what = WHAT_AUTO_SIGN_ERROR;
							}
						}
					} catch (AppException e) {
						msg.what = WHAT_AUTO_SIGN_ERROR;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Refreshes the cached list of sign-in beacons only when checkSignBeaconCache reports it is
	 * needed, using the last stored location. A null or empty result leaves the cache as it was,
	 * and every failure is swallowed with no handler message.
	 */
	private void requestSignBeacons() {
		if (NetworkHelper.checkConnection(MainTabActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						boolean isNeedSave = AppHandler.getInstance()
								.checkSignBeaconCache();
						if (isNeedSave) {
							GpsModel gps = AppHandler.getInstance()
									.getLocation();
							RequestBeaconList request = new RequestBeaconList();
							request.setGps(gps);
							List<BeaconModel> beacons = AppHandler
									.getInstance().getSignBeaconList(request);
							if (beacons != null && beacons.size() > 0) {
								AppHandler.getInstance().saveSignBeacons(
										beacons);
							}
						}
					} catch (AppException e) {

					} catch (Exception | Error e) {
					}
				}
			}.start();
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Main, discover and user switch straight to their tagged index. Messages needs a
			// login and otherwise opens LoginActivity with loginTo 1. The add button opens
			// ChooseActivity with type 1, and a guide overlay hides itself when tapped.
			switch (v.getId()) {
			case R.id.common_footer_rlyt_main:
			case R.id.common_footer_rlyt_discover:
				setCurrentTab((Integer) v.getTag());
				break;
			case R.id.common_footer_rlyt_messages:
				if (AppHandler.getInstance().isLogin()) {
					setCurrentTab((Integer) v.getTag());
				} else {
					Intent intentMessage = new Intent();
					intentMessage.putExtra("loginTo", 1);
					intentMessage.setClass(MainTabActivity.this,
							LoginActivity.class);
					startActivity(intentMessage);
				}
				break;
			case R.id.common_footer_rlyt_user:
				setCurrentTab((Integer) v.getTag());
				break;
			case R.id.common_footer_iv_add:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 1);
				intentPhotes.setClass(MainTabActivity.this,
						ChooseActivity.class);
				startActivity(intentPhotes);
				break;
			case R.id.main_tab_rlyt_main:
			case R.id.main_tab_rlyt_coupon:
				v.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Taps inside the fast double-click window are dropped. The dialog's PopupWindow comes from
	 * the button's tag. Confirming saves the auto-sign status as on before starting, so later
	 * checkAutoSign calls start it without asking.
	 */
	View.OnClickListener openAutoSignClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				PopupWindow popup = (PopupWindow) v.getTag();
				switch (v.getId()) {
				case R.id.delete_note_dialog_btn_cancel:
					if (popup != null) {
						popup.dismiss();
					}
					break;
				case R.id.delete_note_dialog_btn_sure:
					if (popup != null) {
						popup.dismiss();
					}
					AppHandler.getInstance().setAutoSignStatus(true);
					openSign();
					break;
				}
			}
		}
	};

	/**
	 * Whichever button is pressed, auto-sign continues afterwards; confirming also jumps to the
	 * discover tab. A tap dropped as a fast double click does not resume it.
	 */
	View.OnClickListener autoSignTipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				PopupWindow popup = (PopupWindow) v.getTag();
				switch (v.getId()) {
				case R.id.delete_note_dialog_btn_cancel:
					if (popup != null) {
						popup.dismiss();
					}
					break;
				case R.id.delete_note_dialog_btn_sure:
					if (popup != null) {
						popup.dismiss();
					}
					setCurrentTab(1);
					break;
				}
				AutoSignHandler.getInstance().ContinueAutoSign();
			}
		}
	};

	/**
	 * Touches that land on the footer container itself are consumed there and stop at the footer.
	 * Touches on any other view are left unhandled.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (v.getId()) {
			case R.id.common_footer_rlyt:
				result = true;
				break;
			}
			return result;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_EXIT:
				mIsExit = false;
				break;
			case WHAT_MESSAGE_TIP:
				updateMessageTip((Boolean) msg.obj);
				break;
			case WHAT_LOCATION:
				updateLocation((GpsModel) msg.obj);
				break;
			case WHAT_VIEW_SKIP:
				// arg1 carries the tab index chosen by the sender of update id 13.
				setCurrentTab(msg.arg1);
				break;
			case WHAT_VIEW_GUIDE:
				setGuideView(msg.arg1);
				break;
			case WHAT_RESUME:
				resumeStart();
				break;
			case WHAT_LOGIN:
				resumeStart();
				break;
			case WHAT_LOGOFF:
				closeSign();
				break;
			case WHAT_OPEN_AUTO_SIGN:
				openSign();
				break;
			case WHAT_CLOSE_AUTO_SIGN:
				closeSign();
				break;
			case WHAT_AUTO_SIGN_NO_BEACON:
				openAppDialog(3, "");
				break;
			case WHAT_BEACON_SCAN_STOP:
				Log.e("autosign", "tag1");
				AutoSignHandler.getInstance().closeAutoSign();
				break;
			case WHAT_BEACON_SCAN_START:
				startScan();
				break;
			case WHAT_BEACON_SIGN:
				requestBeaconSign((BeaconModel) msg.obj, msg.arg1 == 1);
				break;
			case WHAT_BEACON_SIGN_POINT:
				showPointTip((PointModel) msg.obj, true);
				break;
			case WHAT_AUTO_SIGN_SUCCESS:
				// The attendance carries both the beacon, whose place name is toasted, and the
				// points earned.
				AttendanceDetail mAutoAttendance = (AttendanceDetail) msg.obj;
				showAutoSignTip(mAutoAttendance.getAttendance(),
						mAutoAttendance.getPoint());
				break;
			case WHAT_AUTO_SIGN_ERROR:
				AutoSignHandler.getInstance().ContinueAutoSign();
				break;
			case WHAT_AUTO_SIGN_DONE:
				// On a first sighting the dialog names the place, and its buttons resume scanning.
				// Otherwise scanning resumes at once, so every outcome ends with ContinueAutoSign.
				if (msg.arg1 == 1) {
					BeaconModel beacon = (BeaconModel) msg.obj;
					openAppDialog(2, beacon.getAddress().getName());
				} else {
					AutoSignHandler.getInstance().ContinueAutoSign();
				}
				break;
			case WHAT_SIGN_IN_SUCCESS:
				AttendanceDetail mAttendance = (AttendanceDetail) msg.obj;
				showPointTip(mAttendance.getPoint(), false);
				break;
			case WHAT_SIGN_IN_ERROR:
				// A failed manual sign-in is ignored without any message to the user.
				break;
			case WHAT_CHECK_AUTO_SIGN:
				checkAutoSign();
				break;
			case WHAT_AUTO_SIGN_OPEN_TIP:
				openAppDialog(1, "");
				break;
			}
		}
	};

	private MessageHandler.OnMessageListener mOnMessageListener = new MessageHandler.OnMessageListener() {
		@Override
		public void onNewMessages(Object owner, Object arg, Boolean hasMessages) {
			Message msg = new Message();
			msg.what = WHAT_MESSAGE_TIP;
			msg.obj = hasMessages;
			mHandler.sendMessage(msg);
		}
	};

	LocationHelper.OnLocationListener mOnLocationListener = new LocationHelper.OnLocationListener() {
		@Override
		public void onLocation(Object owner, Object firstArg, Object secondArg,
				int what, int isError) {
			// Only owner is used, and it is taken to be the GpsModel fix. A null owner is dropped,
			// and the other arguments are ignored.
			if (owner != null) {
				Message msg = new Message();
				msg.what = WHAT_LOCATION;
				msg.obj = owner;
				mHandler.sendMessage(msg);
			}
		}
	};

	AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			// For id 13, arg is a Message supplied by the caller. It is reused with only what
			// rewritten: arg2 of 0 means jump to tab arg1, and anything else means show guide
			// arg1.
			switch (id) {
			case 13:
				android.os.Message message = (android.os.Message) arg;
				if (message.arg2 == 0) {
					message.what = WHAT_VIEW_SKIP;
				} else {
					message.what = WHAT_VIEW_GUIDE;
				}
				mHandler.sendMessage(message);
				break;
			}
		}

		@Override
		public void onReLoad(Object arg, int id) {
			switch (id) {
			case 13:
				// The sign-in page hands on the beacon it found, to be signed at as a first sighting.
				if (arg instanceof BeaconModel) {
					Message messageSign = new Message();
					messageSign.what = WHAT_BEACON_SIGN;
					messageSign.obj = arg;
					messageSign.arg1 = 1;
					mHandler.sendMessage(messageSign);
				} else if (arg != null) {
					// arg1 selects the action. 1 is resume, 2 is login, 3 is logoff (auto-sign
					// stops), 4 is the no-beacon dialog, 5 and 6 open or close auto-sign, and 7
					// and 8 stop or start the scan. Other codes are ignored.
					Message signMessage = (Message) arg;
					switch (signMessage.arg1) {
					case 1:
						Message messageResume = new Message();
						messageResume.what = WHAT_RESUME;
						mHandler.sendMessage(messageResume);
						break;
					case 2:
						Message messageLogin = new Message();
						messageLogin.what = WHAT_LOGIN;
						mHandler.sendMessage(messageLogin);
						break;
					case 3:
						Message messageLogoff = new Message();
						messageLogoff.what = WHAT_LOGOFF;
						mHandler.sendMessage(messageLogoff);
						break;
					case 4:
						Message messageEmpty = new Message();
						messageEmpty.what = WHAT_AUTO_SIGN_NO_BEACON;
						mHandler.sendMessage(messageEmpty);
						break;
					case 5:
						Message messageOpen = new Message();
						messageOpen.what = WHAT_OPEN_AUTO_SIGN;
						mHandler.sendMessage(messageOpen);
						break;
					case 6:
						Message messageClose = new Message();
						messageClose.what = WHAT_CLOSE_AUTO_SIGN;
						mHandler.sendMessage(messageClose);
						break;
					case 7:
						Message messageStopScan = new Message();
						messageStopScan.what = WHAT_BEACON_SCAN_STOP;
						mHandler.sendMessage(messageStopScan);
						break;
					case 8:
						Message messageStartScan = new Message();
						messageStartScan.what = WHAT_BEACON_SCAN_START;
						mHandler.sendMessage(messageStartScan);
						break;
					}
				}
			}
		}
	};

	/**
	 * Only onSign acts. Start, stop and error notifications are accepted and ignored.
	 */
	AutoSignHandler.OnAutoSignListener mOnAutoSignListener = new AutoSignHandler.OnAutoSignListener() {
		@Override
		public void onStop(Object owner) {

		}

		@Override
		public void onStart(Object owner) {

		}

		@Override
		public void onSign(Object owner, BeaconModel ibeacon, Object arg) {
			Message messageSign = new Message();
			messageSign.what = WHAT_BEACON_SIGN;
			messageSign.obj = ibeacon;
			// arg is the first-sighting flag as a Boolean. It becomes arg1 1 or 0, which
			// requestBeaconSign turns back into isFirst.
			if ((Boolean) arg) {
				messageSign.arg1 = 1;
			} else {
				messageSign.arg1 = 0;
			}
			mHandler.sendMessage(messageSign);

		}

		@Override
		public void onError(Object owner, String message) {

		}
	};
}
