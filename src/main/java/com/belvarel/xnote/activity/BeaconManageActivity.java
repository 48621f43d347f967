/*
 * Scans for nearby beacons over Bluetooth, lists them strongest signal first, then asks the server
 * about each found beacon's binding. It lets the user bind an unbound beacon or open settings for
 * one bound to the current user. Scanner callbacks and worker threads post Messages to mHandler,
 * and handleMessage applies them on the main thread. A search runs as startScan, then a
 * WHAT_BEACON_SCAN_OPEN result read by scanResult, then a start message that clears the list and
 * shows the animation. A stop message delayed by SCAN_TIME ends the scan and starts the server
 * query, whose result sets statuses and hides the animation.
 */
package com.belvarel.xnote.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.BeaconSearchAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.BeaconHelper;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.BeaconState;
import com.belvarel.xnote.model.RequestBeacon;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.model.ResponseBeacon;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BeaconManageActivity extends ActivityBase {
	/**
	 * Message codes dispatched by mHandler's switch, so each value must stay distinct;
	 * WHAT_BEACON_SCAN_OPEN's value 3 is also reused as a scan result code in startScan.
	 */
	private final int WHAT_BEACON_SCAN_STATE = 0;
	private final int WHAT_BEACON_SCAN_DONE = 1;
	private final int WHAT_BEACON_SCAN_ERROR = 2;
	private final int WHAT_BEACON_SCAN_OPEN = 3;
	private final int WHAT_BEACON_SEARCH_STATE = 4;
	private final int WHAT_BEACONS_QUERY_DONE = 5;
	private final int WHAT_BEACONS_QUERY_FAILED = 6;
	private final int WHAT_BEACONS_QUERY_ERROR = 7;
	private final int WHAT_BEACONS_BIND_DONE = 8;
	private final int WHAT_BEACONS_BIND_FAILED = 9;
	private final int WHAT_BEACONS_BIND_ERROR = 10;
	/**
	 * Delay in milliseconds before the stop message ends a search, so 6000 gives six seconds of
	 * scanning.
	 */
	private final int SCAN_TIME = 6000;
	LinearLayout mSearchLlyt;
	LinearLayout mAnimLlyt;
	View mAnimView;
	TextView mSearchState;
	AnimationDrawable mAnimation;
	ViewFlipper mFlipper;
	ListView mSearchList;
	BeaconSearchAdapter mSearchAdapter;
	/**
	 * Reset to false by each startScan and set true by scanResult for codes 2, 4 and 5; stopScan
	 * reads it to choose between stopping the scanner and only dropping this screen's watch.
	 */
	private boolean isStart = false;
	private Button mPopBtnSure;
	private Button mPopBtnCancel;
	private PopupWindow mPopupWindow;

	/**
	 * The same instance backs mSearchAdapter, so it must not be reassigned, and each change needs
	 * notifyDataSetChanged; mQueryBeacons is the snapshot handed to the query thread.
	 */
	List<BeaconModel> beacons;
	private List<BeaconModel> mQueryBeacons;

	/**
	 * Created during activity construction with no Looper argument, so it binds to the main
	 * thread's looper and every case below runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_BEACON_SCAN_STATE:
				handleScanState((Boolean) msg.obj);
				break;
			case WHAT_BEACON_SCAN_DONE:
				addBeacon((BeaconModel) msg.obj);
				break;
			case WHAT_BEACON_SCAN_ERROR:
				stopScan();
				break;
			case WHAT_BEACON_SCAN_OPEN:
				scanResult(msg);
				break;
			case WHAT_BEACON_SEARCH_STATE:
				handleSearchMessage((Boolean) msg.obj);
				break;
			case WHAT_BEACONS_QUERY_DONE:
				// Unchecked cast: obj is the list returned by AppHandler.searchBeacons in
				// searchBeaconDetails, possibly null.
				updateBeaconState((List<BeaconModel>) msg.obj);
				break;
			// Failed and error queries both just stop the animation, and stopAnim then picks the
			// list or empty page.
			case WHAT_BEACONS_QUERY_FAILED:
				stopAnim();
				break;
			case WHAT_BEACONS_QUERY_ERROR:
				stopAnim();
				break;
			case WHAT_BEACONS_BIND_DONE:
				bindResult((BeaconModel) msg.obj);
				break;
			case WHAT_BEACONS_BIND_FAILED:
				// arg1 carries the server's response code; the error case passes true so a generic
				// failure tip is shown.
				bindResultTip(msg.arg1, false);
				break;
			case WHAT_BEACONS_BIND_ERROR:
				bindResultTip(0, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered for the activity's lifetime; when the adapter reports STATE_OFF the shared scan
	 * is stopped, and the -1 default matches no case.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				AppHandler.getInstance().stopScan();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handed to the scanner when the user taps search; once Bluetooth reports STATE_ON it retries
	 * startScan with null, so the retry does not pass it again, then unregisters itself so it acts
	 * once.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				startScan(null);
				context.unregisterReceiver(this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the bind popup from staying up over a paused screen.
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		// The listener goes first so AppHandler updates stop reaching a finishing activity, then
		// the scan and the state receiver are released.
		AppHandler.getInstance().removeListener(mUpdateListener);
		stopScan();
		unRegist();
		super.onDestroy();
	}

	protected void init() {
		// The layout must be set before the lookups below; mAnimView's background must be an
		// AnimationDrawable or the cast fails.
		setContentView(R.layout.activity_beacon_manage_layout);
		super.init();
		setHeader();
		mSearchLlyt = (LinearLayout) this
				.findViewById(R.id.beacon_manage_search);
		mAnimLlyt = (LinearLayout) this
				.findViewById(R.id.beacon_manage_search_anim_llyt);
		mAnimView = this.findViewById(R.id.beacon_manage_search_view);
		mAnimation = (AnimationDrawable) mAnimView.getBackground();
		mSearchState = (TextView) findViewById(R.id.beacon_manage_txt_search_state);
		mFlipper = (ViewFlipper) this
				.findViewById(R.id.beacon_manage_vf_flipper);
		mSearchList = (ListView) findViewById(R.id.beacon_manage_search_list);
		setSearchList();
		mSearchLlyt.setOnClickListener(mOnClickListener);
		mAnimLlyt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the animation overlay is visible it consumes every touch, blocking the
				// list and search button during a search.
				return mAnimLlyt.getVisibility() == View.VISIBLE;
			}
		});
		initPopupDialog();
		registerBleReceiver();
		AppHandler.getInstance().addListener(mUpdateListener);
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.beacon_manage_tittle_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_bind_str);
		mFirstTvDo.setOnClickListener(mOnClickListener);
	}

	private void setSearchList() {
		beacons = new ArrayList<BeaconModel>();
		// setSearchList must run before anything adds to beacons, since the adapter is built on
		// this list.
		mSearchAdapter = new BeaconSearchAdapter(this, beacons);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnItemClickListener(mOnItemClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick rejects are dropped before any action.
			if (Utils.isFastDoubleClick())
				return;
			switch (v.getId()) {
			case R.id.beacon_manage_search:
				startScan(scanReceiver);
				break;
			case R.id.common_first_header_tv_do:
				Intent bindIntent = new Intent();
				bindIntent.setClass(BeaconManageActivity.this,
						BeaconBindActivity.class);
				startActivity(bindIntent);
				break;
			case R.id.delete_note_dialog_btn_cancel:
				closeDialog();
				break;
			case R.id.delete_note_dialog_btn_sure:
				// The tag is the beacon stored by openDialog when the popup was shown.
				BeaconModel beacon = (BeaconModel) v.getTag();
				bindBeacon(beacon);
				closeDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reuses the delete-note dialog layout with bind wording; getFullMenu receives touchListener
	 * and keyListener, which close it on an outside touch or on back or menu.
	 */
	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout,
				null);
		((TextView) view.findViewById(R.id.delete_note_dialog_tip_tv))
				.setText(R.string.beacon_bind_dialog_tip_str);
		mPopBtnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		mPopBtnCancel = (Button) view
				.findViewById(R.id.delete_note_dialog_btn_cancel);

		mPopBtnSure.setText(R.string.beacon_bind_dialog_bind_str);
		mPopupWindow = PopupMenu.getFullMenu(view, touchListener, keyListener);
		mPopBtnSure.setOnClickListener(mOnClickListener);
		mPopBtnCancel.setOnClickListener(mOnClickListener);
	}

	/**
	 * Acts as a toggle: if the popup is already showing this call only dismisses it and leaves the
	 * tag unchanged; otherwise it shows it centred and tags the sure button with the beacon.
	 */
	private void openDialog(BeaconModel beacon) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(mSearchList, Gravity.CENTER, 0, 0);
			mPopBtnSure.setTag(beacon);
		}
	}

	private void closeDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void startAnim() {
		mAnimLlyt.setVisibility(View.VISIBLE);
		mAnimation.start();
		if (!mAnimation.isRunning())
			mAnimation.start();
	}

	/**
	 * Ending the animation also refreshes the flipper page, so every path that ends a search
	 * settles the visible page here.
	 */
	private void stopAnim() {
		mAnimation.stop();
		mAnimLlyt.setVisibility(View.GONE);
		updateBeaconView();
	}

	private void updateBeaconView() {
		// Child 1 is shown when the list has entries and child 2 when it is empty; child 0 is
		// never chosen here.
		if (beacons.size() > 0) {
			mFlipper.setDisplayedChild(1);
		} else {
			mFlipper.setDisplayedChild(2);
		}
	}

	private void createBeacons() {
		BeaconModel beacon = new BeaconModel();
		beacon.setName("这是测试");
		beacon.setRssi(-50);
		beacon.setStatus(BeaconState.SelfBinded);
		BeaconModel beacon1 = new BeaconModel();
		beacon1.setName("这是测试");
		beacon1.setRssi(-50);
		beacon1.setStatus(BeaconState.UnBind);
		beacons.add(beacon);
		beacons.add(beacon1);
		mSearchAdapter.notifyDataSetChanged();
	}

	private void registerBleReceiver() {
		IntentFilter stateFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateChangeReceiver, stateFilter);
	}

	private void unRegist() {
		// Exceptions from unregistering, such as for a receiver not registered, are swallowed.
		try {
			unregisterReceiver(stateChangeReceiver);
		} catch (Exception e) {
		}
	}

	private void startScan(final BroadcastReceiver receiver) {
		// The watch is only set up when clearing the previous one returns true; otherwise arg1 0
		// with a tip string makes scanResult stop and show a toast.
		if (clearScan()) {
			isStart = false;
			AppHandler.getInstance().startScanWatch(mOnBeaconListener, true);
			if (!AppHandler.getInstance().getScanStatus()) {
				// The open call runs off the main thread, and its returned Message keeps the arg1
				// code set by AppHandler but is retagged as a scan-open result.
				new Thread() {
					public void run() {
						Message message = AppHandler.getInstance()
								.startScanWithBroadcaster(
										BeaconManageActivity.this, false,
										receiver);
						message.what = WHAT_BEACON_SCAN_OPEN;
						mHandler.sendMessage(message);
					};
				}.start();
			} else {
				Message message = new Message();
				message.what = WHAT_BEACON_SCAN_OPEN;
				// Scanner already running: code 3 makes scanResult run the timed search but leave
				// isStart false, so stopScan later drops only this watch.
				message.arg1 = WHAT_BEACON_SCAN_OPEN;
				mHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.what = WHAT_BEACON_SCAN_OPEN;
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
		// If this screen owns the scan it stops the scanner; otherwise it only removes
		// mOnBeaconListener, leaving a scan started elsewhere running.
		if (isStart)
			AppHandler.getInstance().stopScan();
		else
			clearScan();
	}

	private void scanResult(Message message) {
		// Codes 0 and 1 need a String in obj for the toast; 2 and 5 take ownership and run a timed
		// search; 3 runs it without ownership; 4 takes ownership and only schedules the stop; 6
		// shows the search without scheduling its end.
		switch (message.arg1) {
		case 0:
		case 1:
			stopScan();
			showToast((String) message.obj);
			break;
		case 2:
			isStart = true;
			sendStartMessage();
			sendStopMessage();
			break;
		case 3:
			sendStartMessage();
			sendStopMessage();
			break;
		case 4:
			isStart = true;
			sendStopMessage();
			break;
		case 5:
			isStart = true;
			sendStartMessage();
			sendStopMessage();
			break;
		case 6:
			sendStartMessage();
			break;
		default:
			break;
		}
	}

	private void sendStopMessage() {
		Message msg = new Message();
		msg.what = WHAT_BEACON_SEARCH_STATE;
		msg.obj = false;
		mHandler.sendMessageDelayed(msg, SCAN_TIME);
	}

	private void sendStartMessage() {
		Message msg = new Message();
		msg.what = WHAT_BEACON_SEARCH_STATE;
		msg.obj = true;
		mHandler.sendMessage(msg);
	}

	/**
	 * true empties the list and starts the animation; false stops the scan and queries the server
	 * only if the animation is still running.
	 */
	private void handleSearchMessage(boolean state) {
		if (state) {
			beacons.clear();
			mSearchAdapter.notifyDataSetChanged();
			startAnim();
		} else {
			stopScan();
			if (mAnimation != null && mAnimation.isRunning())
				searchBeacons();
		}
	}

	private void handleScanState(Boolean state) {
		// Only a false state acts, ending the scan; the search UI is driven by scanResult.
		if (!state)
			stopScan();
	}

	private void addBeacon(BeaconModel beacon) {
		// Duplicates by uuid (case-sensitive here, unlike matchBeacon), major and minor are
		// ignored, so the first sighting's rssi is kept.
		for (int i = 0; i < beacons.size(); i++) {
			if (beacons.get(i).getUuid().equals(beacon.getUuid())
					&& beacons.get(i).getMajor() == beacon.getMajor()
					&& beacons.get(i).getMinor() == beacon.getMinor()) {
				return;
			}
		}
		beacons.add(beacon);
		// If sorting throws, the exception is swallowed and the new beacon stays at the end.
		try {
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(beacons, new RssiSortComparator());
		} catch (Exception e) {
		}

		mSearchAdapter.notifyDataSetChanged();
		updateBeaconView();
	}

	@SuppressWarnings("rawtypes")
	private class RssiSortComparator implements Comparator {
		public int compare(Object lhs, Object rhs) {
			BeaconModel aModel = ((BeaconModel) lhs);
			BeaconModel bModel = ((BeaconModel) rhs);
			// Sorts descending: for -50 as lhs and -70 as rhs it returns -70 - (-50) = -20, so the
			// -50 beacon comes first.
			return bModel.getRssi() - aModel.getRssi(); /* 降序 */
		}
	}

	private void updateBeaconState(List<BeaconModel> tempBeacons) {
		// Each server record replaces its matching scanned entry; afterwards any entry without a
		// user, including ones the server skipped, is marked UnBind. A null list only stops the
		// animation.
		if (tempBeacons != null) {
			for (int i = 0; i < tempBeacons.size(); i++) {
				matchBeacon(tempBeacons.get(i));
			}
			for (BeaconModel beacon : beacons) {
				if (beacon.getUser() == null) {
					beacon.setStatus(BeaconState.UnBind);
				}
			}
			mSearchAdapter.notifyDataSetChanged();
		}
		stopAnim();
	}

	/**
	 * Matches on uuid ignoring case plus major and minor, first match only; unmatched server
	 * records are ignored. The server record replaces the entry with the scanned rssi kept, marked
	 * SelfBinded when its user's urlId equals the current user's, OtherBinded for another user,
	 * and unchanged when it has no user.
	 */
	private void matchBeacon(BeaconModel tempBeacon) {
		for (int j = 0; j < beacons.size(); j++) {
			if (beacons.get(j).getUuid().equalsIgnoreCase(tempBeacon.getUuid())
					&& beacons.get(j).getMajor() == tempBeacon.getMajor()
					&& beacons.get(j).getMinor() == tempBeacon.getMinor()) {
				if (tempBeacon.getUser() == null) {
					beacons.set(j,
							copyBeacon(beacons.get(j), tempBeacon));
				} else if (tempBeacon.getUser().getUrlId() == AppHandler
						.getInstance().getUserInfo().getUrlId()) {
					tempBeacon.setStatus(BeaconState.SelfBinded);
					beacons.set(j,
							copyBeacon(beacons.get(j), tempBeacon));
				} else {
					tempBeacon.setStatus(BeaconState.OtherBinded);
					beacons.set(j,
							copyBeacon(beacons.get(j), tempBeacon));
				}
				break;
			}
		}
	}

	/**
	 * Mutates and returns newBeacon so the replacing record keeps the signal strength measured by
	 * the scan.
	 */
	private BeaconModel copyBeacon(BeaconModel oldBeacon, BeaconModel newBeacon) {
		newBeacon.setRssi(oldBeacon.getRssi());
		return newBeacon;
	}

	/**
	 * Each callback only forwards its data to mHandler, so list and view changes happen on the
	 * main thread.
	 */
	BeaconHelper.OnBeaconListener mOnBeaconListener = new BeaconHelper.OnBeaconListener() {

		@Override
		public void onState(Object owner, Boolean isStart) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_STATE;
			msg.obj = isStart;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(Object owner, String message) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_ERROR;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onBeaconDone(Object owner, BeaconModel ibeacon) {
			Message msg = new Message();
			msg.what = WHAT_BEACON_SCAN_DONE;
			msg.obj = ibeacon;
			mHandler.sendMessage(msg);
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Bounds check guards a click on a list that changed; OtherBinded entries do nothing.
			if (position >= 0 && position < beacons.size()) {
				BeaconModel beacon = beacons.get(position);
				if (beacon.getStatus() == BeaconState.SelfBinded) {
					configBeacon(beacon);
				} else if (beacon.getStatus() == BeaconState.UnBind) {
					openDialog(beacon);
				}
			}
		}
	};

	private void configBeacon(BeaconModel beacon) {
		Intent intentConfig = new Intent();
		Bundle bundle = new Bundle();
		// The beacon travels as a Serializable under the key "beacon".
		bundle.putSerializable("beacon", beacon);
		intentConfig.putExtras(bundle);
		intentConfig.setClass(this, BeaconSettingActivity.class);
		startActivity(intentConfig);
	}

	private void unbindRefresh(int beaconId) {
		// Only the first entry with this id is cleared; the adapter is notified even when none
		// matched.
		for (int j = 0; j < beacons.size(); j++) {
			if (beacons.get(j).getId() == beaconId) {
				beacons.get(j).setUser(null);
				beacons.get(j).setStatus(BeaconState.UnBind);
				break;
			}
		}
		mSearchAdapter.notifyDataSetChanged();
	}

	private void configRefresh(BeaconModel beacon) {
		for (int j = 0; j < beacons.size(); j++) {
			if (beacons.get(j).getId() == beacon.getId()) {
				// The incoming beacon is forced to SelfBinded and replaces the entry with the same
				// id, keeping the scanned rssi.
				beacon.setStatus(BeaconState.SelfBinded);
				beacons.set(j,
						copyBeacon(beacons.get(j), beacon));
				break;
			}
		}
		mSearchAdapter.notifyDataSetChanged();
	}

	private void bindResult(BeaconModel beacon) {
		// matchBeacon sets the status from the returned user before settings open; AppHandler is
		// then asked to reload ids 9 and 11.
		matchBeacon(beacon);
		mSearchAdapter.notifyDataSetChanged();
		configBeacon(beacon);

		AppHandler.getInstance().enableReload(null, 9);
		AppHandler.getInstance().enableReload(null, 11);
	}

	private void bindResultTip(int code, Boolean isNormal) {
		// true gives the generic failure tip; otherwise code 2011 gets the already-bound tip and
		// any other code the generic one.
		if (isNormal) {
			showToast(getResources().getString(
					R.string.beacon_manage_bind_failed_tip_str));
		} else {
			switch (code) {
			case 2011:
				showToast(getResources().getString(
						R.string.beacon_manage_bind_has_binded_tip_str));
				break;
			default:
				showToast(getResources().getString(
						R.string.beacon_manage_bind_failed_tip_str));
				break;
			}
		}
	}

	private void searchBeacons() {
		// With no network or an empty list the search ends at once; otherwise the worker gets a
		// copy, so main-thread changes to beacons don't affect the request.
		if (!checkNetwork()) {
			stopAnim();
		} else if (beacons.size() > 0) {
			mQueryBeacons = new ArrayList<BeaconModel>(beacons);
			new Thread() {
				public void run() {
					mHandler.sendMessage(searchBeaconDetails());
				};
			}.start();
		} else {
			stopAnim();
		}
	}

	/**
	 * Runs on a worker thread and reads a copy of beacons taken on the main thread. AppException and other exceptions
	 * go to different message codes, but both only stop the animation.
	 */
	private Message searchBeaconDetails() {
		Message msg = new Message();
		try {
			RequestBeaconList request = new RequestBeaconList();
			request.setBeacons(mQueryBeacons);
			List<BeaconModel> tempBeacons = AppHandler.getInstance()
					.searchBeacons(request);
			msg.what = WHAT_BEACONS_QUERY_DONE;
			msg.obj = tempBeacons;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_BEACONS_QUERY_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_BEACONS_QUERY_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	private void bindBeacon(final BeaconModel beacon) {
		// Without network nothing is sent and nothing is shown here.
		if (checkNetwork()) {
			new Thread() {
				public void run() {
					mHandler.sendMessage(sendBind(beacon));
				};
			}.start();
		}
	}

	private Message sendBind(final BeaconModel beacon) {
		Message msg = new Message();
		try {
			RequestBeacon request = new RequestBeacon();
			request.setBeacon(beacon);
			ResponseBeacon response = AppHandler.getInstance().bindBeacon(
					request);
			// Done with a beacon gives BIND_DONE; done without one, or any exception, gives
			// BIND_ERROR; not done gives BIND_FAILED with the response code in arg1.
			if (response.isDone()) {
				if (response.getBeacon() != null) {
					msg.what = WHAT_BEACONS_BIND_DONE;
					msg.obj = response.getBeacon();
				} else {
					msg.what = WHAT_BEACONS_BIND_ERROR;
				}
			} else {
				msg.what = WHAT_BEACONS_BIND_FAILED;
				msg.arg1 = response.getCode();
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_BEACONS_BIND_ERROR;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_BEACONS_BIND_ERROR;
			msg.obj = e;
		}
		return msg;
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch outside the popup closes it and is consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				return true;
			}
			return false;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back or menu on key-down closes the popup and is consumed; other keys pass on.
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

	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {
		
		@Override
		public void onUpdate(Object arg, int id) {
			// Only id 5 is handled: arg1 0 clears the binding of the beacon whose id is in arg2,
			// and arg1 1 applies the BeaconModel in obj.
			if (id == 5) {
				Message msg = (Message) arg;
				if (msg.arg1 == 0) {
					unbindRefresh(msg.arg2);
				} else if (msg.arg1 == 1) {
					configRefresh((BeaconModel) msg.obj);
				}
			}
		}
		
		@Override
		public void onReLoad(Object arg, int id) {
			
		}
	};
}
