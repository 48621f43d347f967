/*
 * Lists bound beacons so the user can pick one, and returns the pick to the caller as the activity
 * result. A beacon is returned only if its address has a non-empty name, contact and detail.
 * Otherwise a confirmation popup offers to open that beacon's settings screen. The list loads on a
 * worker thread that posts to mHandler. An AppHandler listener, added in init and removed in
 * onDestroy, swaps in a beacon edited elsewhere when update id 10 arrives.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.BeaconChooseAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.view.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BeaconChooseActivity extends ActivityBase {
	private final int WHAT_GET_LIST = 1;
	private final int WHAT_GET_LIST_FAILED = 2;
	private final int WHAT_GET_LIST_ERROR = 3;
	
	ViewFlipper mFlipper;
	ListView mBeaconList;
	BeaconChooseAdapter mBeaconAdapter;
	List<BeaconModel> beacons;
	
	
	
	@Override
	protected void onPause() {
		// Dismisses the confirmation popup whenever the activity leaves the foreground, for
		// example when the settings screen opens.
		super.onPause();
		closeDialog();
	}

	@Override
	protected void onDestroy() {
		AppHandler.getInstance().removeListener(mUpdateListener);
		super.onDestroy();
	}

	/**
	 * Both failure codes just refresh the flipper for the current list, so a failed first load
	 * shows the empty page with no toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WHAT_GET_LIST:
				setBeaconView((List<BeaconModel>) msg.obj);
				break;
			case WHAT_GET_LIST_FAILED:
				updateView();
				break;
			case WHAT_GET_LIST_ERROR:
				updateView();
				break;
			}
		}
	};
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_beacon_choose_layout);
		super.init();
		setHeader();
		mFlipper = (ViewFlipper) findViewById(R.id.beacon_choose_vf_flipper);
		mBeaconList = (ListView) findViewById(R.id.beacon_choose_list_view);
		setListView();
		getBeaconList();
		initPopupDialog();
		AppHandler.getInstance().addListener(mUpdateListener);
	}

	/**
	 * btnSure's tag holds the index of the row the popup refers to. The click handler reads it
	 * back.
	 */
	private Button btnSure;
	private Button btnCancel;
	private PopupWindow pop;
	
	private void initPopupDialog() {
		// Reuses the delete-note dialog layout but swaps in this screen's tip text.
		View view = getLayoutInflater().inflate(R.layout.delete_note_dialog_layout, null);
		btnSure = (Button) view.findViewById(R.id.delete_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.delete_note_dialog_btn_cancel);
		TextView tvInfo = (TextView) view.findViewById(R.id.delete_note_dialog_tip_tv);
		tvInfo.setText(R.string.beacon_choose_reset_beacon_info_str);
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);
		btnSure.setOnClickListener(mPopupClickListener);
        btnCancel.setOnClickListener(mPopupClickListener);
	}
	
	/**
	 * Toggles the popup. The row index is stored on the confirm button in either branch.
	 */
	private void openDialog(int index) {
		if(pop.isShowing()){
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.beacon_choose_vf_flipper), Gravity.CENTER, 0, 0);
		}
		btnSure.setTag(index);
	}
	
	private void closeDialog() {
		if(pop!=null && pop.isShowing()){
			pop.dismiss();
		}
	}
	
	private void setHeader() {
		this.mFirstHeader.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setText(R.string.beacon_choose_title_str);
		this.mFirstLlytBack.setVisibility(View.VISIBLE);
		this.mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
	
	private void setListView() {
		beacons = new ArrayList<BeaconModel>();
		mBeaconAdapter = new BeaconChooseAdapter(this, beacons);
		mBeaconList.setAdapter(mBeaconAdapter);
		mBeaconList.setOnItemClickListener(mOnItemClickListener);
	}
	
	private void setBeaconView(List<BeaconModel> binds) {
		beacons.clear();
		beacons.addAll(binds);
		mBeaconAdapter.notifyDataSetChanged();
		updateView();
	}
	
	private void updateView() {
		if(beacons.size() > 0) {
			mFlipper.setDisplayedChild(0);
		} else {
			mFlipper.setDisplayedChild(1);
		}
	}
	
	private void configBeacon(BeaconModel beacon) {
		Intent intentConfig = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("beacon", beacon);
		intentConfig.putExtras(bundle);
		intentConfig.setClass(this, BeaconSettingActivity.class);
		startActivity(intentConfig);
	}
	
	/**
	 * Needs an address object whose name, contact and detail are each non-null and non-empty. For
	 * example, an address with contact "" fails, and the tap opens the popup instead of returning.
	 */
	private boolean checkBeacon(BeaconModel beacon) {
		return beacon.getAddress() != null
				&& beacon.getAddress().getName() != null
				&& !beacon.getAddress().getName().equals("")
				&& beacon.getAddress().getContact() != null
				&& !beacon.getAddress().getContact().equals("")
				&& beacon.getAddress().getDetail() != null
				&& !beacon.getAddress().getDetail().equals("");
	}
	
	/**
	 * arg2 is the tapped position. The bounds check ignores positions outside the list. A valid
	 * beacon is set as the RESULT_OK data and the activity finishes, handing it to the caller.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(arg2 >=0 && arg2 < beacons.size()) {
				if(checkBeacon(beacons.get(arg2))) {
					Intent intentChoose = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("beacon", beacons.get(arg2));
					intentChoose.putExtras(bundle);
					setResult(RESULT_OK, intentChoose);
					finish();
				} else {
					openDialog(arg2);
				}
			}
		}
	};
	
	/**
	 * Only the confirm button opens settings, for the row stored in its tag. Either button closes
	 * the popup afterwards.
	 */
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.delete_note_dialog_btn_sure:
				configBeacon(beacons.get((Integer) v.getTag()));
				break;
			}
			closeDialog();
		}
	};
	
	/**
	 * Reacts only to update id 10 with arg1 equal to 1, taking msg.obj as the updated BeaconModel.
	 */
	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			if(id == 10) {
				Message msg = (Message) arg;
				if(msg.arg1 == 1) {
					updateBeacon((BeaconModel)msg.obj);
				}
			}
		}

		@Override
		public void onReLoad(Object arg, int id) {
		}
	};
	
	/**
	 * Swaps in the edited beacon for every matching id, so a beacon fixed in settings can pass
	 * checkBeacon on the next tap.
	 */
	private void updateBeacon(BeaconModel beacon) {
		for(int i = 0 ; i < beacons.size(); i++) {
			if(beacons.get(i).getId() == beacon.getId()) {
				beacons.set(i, beacon);
			}
		}
		mBeaconAdapter.notifyDataSetChanged();
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch outside the popup closes it and consumes the event.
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
			// Menu or Back pressed down closes the popup and is consumed. Other keys pass through.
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
	
	
	/**
	 * Does nothing without a network. The worker posts one message: the list, FAILED for a null
	 * list or an AppException, and ERROR for any other exception.
	 */
	private void getBeaconList() {
		if(!checkNetwork()) {
	        return;
		}
		new Thread() {
            public void run() {
            	Message msg = new Message();
                try{
                	List<BeaconModel> binds = AppHandler.getInstance().getBindList(new RequestBeaconList());
                	if(binds != null) {
                		msg.what = WHAT_GET_LIST;
                		msg.obj = binds;
                	} else {
                		msg.what = WHAT_GET_LIST_FAILED;
                	}
                } catch(AppException e){
                    e.printStackTrace();
                    msg.what = WHAT_GET_LIST_FAILED;
                    msg.obj = e;
                } catch (Exception e) {
                	e.printStackTrace();
                	msg.what = WHAT_GET_LIST_ERROR;
                    msg.obj = e;
                }
                mHandler.sendMessage(msg);                
            }
		}.start();
	}
}
