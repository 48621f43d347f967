/*
 * Runs a short Bluetooth beacon scan so the user can sign in. It then passes the strongest
 * qualifying beacon to AppHandler, or offers a dialog that leads to the shops tab. startScan
 * attaches mOnBeaconListener to AppHandler and may start the scan on a worker thread; the outcome
 * comes back as a WHAT_BEACON_SEARCH_OPEN message whose arg1 code scanResult reads. That code can
 * open a sign window: a start message that shows the animation, and a stop message posted
 * SHORT_SCAN_TIME later. Beacons reported during the window are filtered into beaconCache, and the
 * stop message ends the scan and decides the result. All listener and thread results go through
 * mHandler, while the Bluetooth state receivers show or hide the open-BLE panel.
 */
package com.belvarel.xnote.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.BeaconHelper;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class GuangDianSignActivity extends ActivityBase {

	private ImageView mIvSignInfo;
	private ImageView mIvBeacon;
	private TextView mTvGoshop;
	private Button mBtnOpenBle;
	private PopupWindow pop;
	private LinearLayout mLlytBle;

	/**
	 * Message codes for mHandler: 0 to 2 come from the beacon listener, 3 carries the scan-start
	 * outcome in arg1, and 4 starts or ends the sign window.
	 */
	private final int WHAT_BEACON_SEARCH_STATE = 0;
	private final int WHAT_BEACON_SEARCH_DONE = 1;
	private final int WHAT_BEACON_SEARCH_ERROR = 2;
	private final int WHAT_BEACON_SEARCH_OPEN = 3;
	private final int WHAT_BEACON_SIGN_STATE = 4;

	/**
	 * Set true only by scanResult codes 2, 4 and 5; stopScan uses it to choose between stopping
	 * the whole scan and only detaching this screen's listener.
	 */
	private boolean isStart = false;

	/**
	 * Length of the sign window in milliseconds: with code 2 the animation starts at once and the
	 * stop message fires 4000 ms later.
	 */
	private final long SHORT_SCAN_TIME = 4000;

	/**
	 * Becomes true when a sign window starts; after that, Bluetooth turning off no longer brings
	 * the open-BLE panel back.
	 */
	private boolean hasSigned = false;

	private Button btnShield;
	private Button btnCancel;

	// 蓝牙开关状态变化
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default matches neither case, so broadcasts without a state are ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				if (!hasSigned) {
					updateBleView(false);
				}
				AppHandler.getInstance().stopScan();
				break;
			case BluetoothAdapter.STATE_ON:
				updateBleView(true);
				break;
			}
		}
	};

	// 打开后，继续自动扫描
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the adapter reaching STATE_ON: it restarts the scan without a
			// receiver and unregisters itself, so each registration fires once.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				startScan(false, null);
				context.unregisterReceiver(this);
				break;
			}
		}
	};

	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity; the
	 * listener callbacks and the scan worker thread post their results here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_BEACON_SEARCH_STATE:
				// The listener always puts a Boolean into obj for this code, so the cast holds.
				handleScanState((Boolean) msg.obj);
				break;
			case WHAT_BEACON_SEARCH_DONE:
				addBeacon((BeaconModel) msg.obj);
				break;
			case WHAT_BEACON_SEARCH_ERROR:
				stopScan();
				break;
			case WHAT_BEACON_SEARCH_OPEN:
				scanResult(msg);
				break;

			case WHAT_BEACON_SIGN_STATE:
				handleSignMessage((Boolean) msg.obj);
				break;
			}

		}
	};

	// 点击事件
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks for which Utils.isFastDoubleClick returns true are dropped.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {

				case R.id.guangdian_sign_btn_open_ble:
					startScan(false, scanReceiver);
					break;
				case R.id.guangdian_sign_iv_beacon:
				case R.id.guangdian_sign_tv_goshop:
					goShops();
					break;

				case R.id.delete_note_dialog_btn_cancel:
					closeDialog();
					break;
				case R.id.delete_note_dialog_btn_sure:
					goShops();
					closeDialog();
					break;
				}
			}
		}
	};

	// beacon
	BeaconHelper.OnBeaconListener mOnBeaconListener = new BeaconHelper.OnBeaconListener() {

		@Override
		public void onState(Object owner, Boolean isStart) {
			// Each callback only wraps its argument in a Message. For onError the handler ignores
			// the string and just stops the scan.
			Message msg = new Message();
			msg.what = WHAT_BEACON_SEARCH_STATE;
			msg.obj = isStart;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(Object owner, String message) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SEARCH_ERROR;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onBeaconDone(Object owner, BeaconModel ibeacon) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SEARCH_DONE;
			msg.obj = ibeacon;
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Holds the beacons accepted by isCanSign during the current scan; created lazily and cleared
	 * at each successful startScan.
	 */
	private List<BeaconModel> beaconCache;

	@Override
	protected void init() {
		setContentView(R.layout.activity_guang_dian_sign_layout);
		super.init();

		// header主题
		setHeader();
		// 各组件
		initView();
		// ble界面
		setBleView();
		// 弹窗
		initPopupWindow();
		// Paired with unRegist in onDestroy.
		registerBleReceiver();

	}

	/**
	 * 弹出框触摸事件 不同于onkeyDown
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 点击弹窗外部
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				// 隐藏自身
				closeDialog();
				// 拦截事件(拦截后其他侦听器不可用)
				return true;
			}
			return false;

		}

	};

	/**
	 * 返回按键
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Menu and back keys close the dialog on key down and are consumed, so they do not
			// reach the activity.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					closeDialog();
					return true;
				}
			}
			return false;
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is dismissed on every pause, so it is never left attached while the screen is
		// hidden.
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		unRegist();
		super.onDestroy();

	}

	private void initView() {
		mBtnOpenBle = (Button) findViewById(R.id.guangdian_sign_btn_open_ble);
		mIvSignInfo = (ImageView) findViewById(R.id.guangdian_sign_iv_info);
		mIvBeacon = (ImageView) findViewById(R.id.guangdian_sign_iv_beacon);
		mTvGoshop = (TextView) findViewById(R.id.guangdian_sign_tv_goshop);
		mLlytBle = (LinearLayout) findViewById(R.id.guangdian_sign_llyt_ble);

		mIvSignInfo.setImageDrawable(Utils.readBitmap(GuangDianSignActivity.this, R.drawable.guangdian_sign_background));
		
		mAnimLlyt = (LinearLayout) findViewById(R.id.guangdian_sign_llyt_anim);
		mAnimView = findViewById(R.id.guangdian_sign_anim_view);

		// The view's background must be an AnimationDrawable, or this cast throws.
		mAnimation = (AnimationDrawable) mAnimView.getBackground();

		mBtnOpenBle.setOnClickListener(mOnClickListener);
		mIvBeacon.setOnClickListener(mOnClickListener);
		mTvGoshop.setOnClickListener(mOnClickListener);

	}

	private void setHeader() {

		mFirstHeader.setVisibility(View.VISIBLE);

		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.guangdian_sign_tittle_str);

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);

	}

	private void setBleView() {

		// The panel starts hidden; only stateChangeReceiver shows it again.
		mLlytBle.setVisibility(View.GONE);
	}

	private void updateBleView(boolean isBleOn) {
		if (isBleOn) {
			mLlytBle.setVisibility(View.GONE);
		} else {
			mLlytBle.setVisibility(View.VISIBLE);
		}

	}

	private void initPopupWindow() {

		View menuView = getLayoutInflater().inflate(
				R.layout.delete_note_dialog_layout, null);
		btnShield = (Button) menuView
				.findViewById(R.id.delete_note_dialog_btn_sure);

		btnCancel = (Button) menuView
				.findViewById(R.id.delete_note_dialog_btn_cancel);
		// The touch and key listeners let an outside tap, back or menu dismiss the popup.
		pop = PopupMenu.getFullMenu(menuView, touchListener, keyListener);
		btnShield.setText(R.string.guangdian_sign_dialog_yes_str);
		btnCancel.setText(R.string.guangdian_sign_dialog_no_str);

		TextView tvTip = (TextView) menuView
				.findViewById(R.id.delete_note_dialog_tip_tv);
		tvTip.setText(R.string.guangdian_sign_search_empty_tip_str);

		btnShield.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);
	}

	private void openDialog() {

		// Acts as a toggle: if the dialog is already up, this call dismisses it instead of showing
		// it again.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(mIvSignInfo, Gravity.CENTER, 0, 0);
		}
	}

	private void closeDialog() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void registerBleReceiver() {

		IntentFilter stateFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateChangeReceiver, stateFilter);
	}

	private void unRegist() {

		try {
			// Exceptions are swallowed, for example when the receiver is no longer registered.
			unregisterReceiver(stateChangeReceiver);
		} catch (Exception e) {}

	}

	private void startScan(boolean hasChecked, BroadcastReceiver receiver) {

		// clearScan detaches the listener; if it returns false, code 0 is posted with a check tip
		// that scanResult shows as a toast.
		if (clearScan()) {
			isStart = false;

			if (beaconCache == null) {
				beaconCache = new ArrayList<BeaconModel>();
			}
			beaconCache.clear();

			// The listener is attached again before the scan starts, so no early beacon is missed.
			AppHandler.getInstance().startScanWatch(mOnBeaconListener, true);
			// If no scan is running, startScanWithBroadcaster runs off the main thread and its
			// returned Message is retagged, so its arg1 selects the scanResult branch. If a scan
			// is already running, code 3 opens a window without setting isStart.
			if (!AppHandler.getInstance().getScanStatus()) {
				new Thread() {
					@Override
					public void run() {
						Message message = AppHandler.getInstance()
								.startScanWithBroadcaster(
										GuangDianSignActivity.this, hasChecked,
										receiver);
						message.what = WHAT_BEACON_SEARCH_OPEN;
						mHandler.sendMessage(message);
					}
				}.start();
			} else {
				Message message = new Message();
				message.what = WHAT_BEACON_SEARCH_OPEN;
				message.arg1 = 3;
				mHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.what = WHAT_BEACON_SEARCH_OPEN;
			message.arg1 = 0;
			message.obj = getResources().getString(
					R.string.beacon_manage_search_check_tip_str);
			mHandler.sendMessage(message);
		}
	}

	private boolean clearScan() {
		return AppHandler.getInstance().stopScanWatch(mOnBeaconListener, false);
	}

	private void stopScan() {

		// When this screen started the scan it stops the scan itself; otherwise it only detaches
		// this screen's listener.
		if (isStart) {
			AppHandler.getInstance().stopScan();
		} else {
			clearScan();
		}
	}

	/**
	 * 
	 * 开始搜索后处理
	 * 
	 */

	private void scanResult(Message message) {
		// Codes 0 and 1 stop and show obj as a String. Codes 2 and 5 set isStart and open a 4000
		// ms window; 3 opens the window without isStart. Code 4 schedules only the stop, so no
		// animation shows, and 6 starts the animation with no scheduled stop.
		switch (message.arg1) {
		case 0:
		case 1:
			stopScan();
			showToast((String) message.obj);
			break;
		case 2:
			isStart = true;
			sendStartMessage();
			sendStopMessage(SHORT_SCAN_TIME);
			break;
		case 3:
			sendStartMessage();
			sendStopMessage(SHORT_SCAN_TIME);
			break;
		case 4:
			isStart = true;
			sendStopMessage(SHORT_SCAN_TIME);
			break;
		case 5:
			isStart = true;
			sendStartMessage();
			sendStopMessage(SHORT_SCAN_TIME);
			break;
		case 6:
			sendStartMessage();
			break;
		}
	}

	private void sendStopMessage(long time) {

		Message msg = new Message();
		msg.what = WHAT_BEACON_SIGN_STATE;
		msg.obj = false;
		// The false payload makes handleSignMessage end the window once the delay runs out.
		mHandler.sendMessageDelayed(msg, time);

	}

	private void sendStartMessage() {
		Message msg = new Message();
		msg.what = WHAT_BEACON_SIGN_STATE;
		msg.obj = true;
		mHandler.sendMessage(msg);
	}

	private void handleScanState(Boolean state) {

		// A listener report that scanning ended also stops this screen's scan.
		if (!state) {
			stopScan();
		}

	}

	private void handleSignMessage(boolean state) {

		// true marks the user as signed and shows the animation; false stops the scan and
		// animation, then evaluates beaconCache.
		if (state) {
			hasSigned = true;
			startAnim();
		} else {
			stopScan();
			stopAnim();
			handleSign();

		}

	}

	View mAnimView;
	LinearLayout mAnimLlyt;
	AnimationDrawable mAnimation;

	private void startAnim() {
		mAnimLlyt.setVisibility(View.VISIBLE);
		mAnimation.start();
		// start is called again if the drawable does not report running after the first call.
		if (!mAnimation.isRunning()) {
			mAnimation.start();
		}
	}

	private void stopAnim() {
		mAnimation.stop();
		mAnimLlyt.setVisibility(View.GONE);
	}

	private void addBeacon(BeaconModel beacon) {

		// Only beacons passing isCanSign are kept; a beacon reported twice is added twice.
		if (AppHandler.getInstance().isCanSign(beacon)) {

			if (beaconCache == null) {
				beaconCache = new ArrayList<BeaconModel>();
			}

			beaconCache.add(beacon);

		}
	}

	private void handleSign() {
		if (beaconCache != null && beaconCache.size() > 0) {
			sendSignMessage();
		} else {
			// With nothing found, the dialog is shown only while the activity is active and not
			// finishing, so no popup is attached to a closing window.
			if (getActiveState() && !isFinishing()) {
				openDialog();
			}
		}
	}

	private void sendSignMessage() {
		// Picks the entry with the highest RSSI, and ties keep the earlier one: for -70, -55, -55
		// the loop ends at index 1.
		int index = 0;
		int curRssi = beaconCache.get(index).getRssi();
		int tempRssi;
		for (int i = 0; i < beaconCache.size(); i++) {
			tempRssi = beaconCache.get(i).getRssi();
			if (tempRssi > curRssi) {
				index = i;
				curRssi = tempRssi;
			}
		}

		// The chosen beacon is handed to AppHandler.enableReload together with the code 13.
		AppHandler.getInstance().enableReload(beaconCache.get(index), 13);
	}

	private void goShops() {
		// Before MainTabActivity opens, AppHandler.enableUpdate receives a message with arg1 1 and
		// arg2 0 and the same code 13.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = 0;
		AppHandler.getInstance().enableUpdate(msg, 13);

		Intent intentShops = new Intent(this, MainTabActivity.class);
		startActivity(intentShops);
	}

}
