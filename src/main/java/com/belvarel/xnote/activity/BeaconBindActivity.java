/*
 * Lists bound beacons and lets the user open a beacon's settings screen or unbind it with a swipe.
 * Removals are announced through AppHandler. Fetch and unbind calls run on worker threads and each
 * posts one Message to mHandler, which changes the list on the activity's thread. statusMap
 * records, by beacon id, whether an unbind request is pending, so taps and repeat swipes are
 * ignored until it ends. A listener added to AppHandler in init and removed in onDestroy swaps in
 * an edited beacon when update id 6 arrives.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ViewFlipper;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.BeaconBindAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.BeaconState;
import com.belvarel.xnote.model.RequestBeacon;
import com.belvarel.xnote.model.RequestBeaconList;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.swipelistview.BaseSwipeListViewListener;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeaconBindActivity extends ActivityBase {
	/**
	 * Message codes that worker threads send to mHandler, one for each outcome of a fetch or an
	 * unbind.
	 */
	private final int WHAT_BIND_LIST = 1;
	private final int WHAT_GET_DATA_FAILED = 2;
	private final int WHAT_GET_DATA_ERROR = 3;
	private final int WHAT_DELETE = 4;
	private final int WHAT_DELETE_ERROR = 5;
	
	ViewFlipper mFlipper;
	SwipeListView mBindList;
	BeaconBindAdapter mBindAdapter;
	List<BeaconModel> beacons;
	/**
	 * Beacon id to pending-unbind flag: set false when the list loads and after a failed unbind,
	 * set true while an unbind runs, and removed after a successful one. Every listed beacon needs
	 * an entry, because the listeners unbox the value directly.
	 */
	private HashMap<Integer, Boolean> statusMap;
	
	
	/**
	 * Created on the activity's thread, so handleMessage can touch views. WHAT_DELETE_ERROR clears
	 * the pending flag so the same beacon can be unbound again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WHAT_BIND_LIST:
				setBindView((List<BeaconModel>) msg.obj);
				break;
			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.beacon_bind_load_failed_tip_str));
				break;
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.beacon_bind_load_error_tip_str));
				break;
			case WHAT_DELETE:
				unbindResult(msg.arg1);
				break;
			case WHAT_DELETE_ERROR:
				showToast(getResources().getString(R.string.beacon_bind_delete_error_tip_str));
				statusMap.put(msg.arg1, false);
				break;
			}
		}
	};
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_beacon_bind_layout);
		super.init();
		setHeader();
		
		mFlipper = (ViewFlipper) findViewById(R.id.beacon_bind_vf_flipper);
		mBindList = (SwipeListView) findViewById(R.id.beacon_bind_list);
		// The adapter, list and statusMap must exist before the fetch starts, because a
		// WHAT_BIND_LIST reply writes into beacons and statusMap.
		setBindList();
		getBindList();
		AppHandler.getInstance().addListener(mUpdateListener);
	}
	
	private void setHeader() {
		this.mFirstHeader.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setVisibility(View.VISIBLE);
		this.mFirstTvTitle.setText(R.string.beacon_bind_tittle_str);
		this.mFirstLlytBack.setVisibility(View.VISIBLE);
		this.mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
	
	private void setBindList() {
		statusMap = new HashMap<Integer, Boolean>();
		beacons = new ArrayList<BeaconModel>();
		mBindAdapter = new BeaconBindAdapter(this, beacons, mBindList);
		mBindList.setAdapter(mBindAdapter);
		mBindList.setSwipeListViewListener(new SwipeListViewListener());
		mBindAdapter.setTransBtnClickListener(mOnTransBtnClickListener);
		mBindList.setSwipeMode(3);
		mBindList.setSwipeActionLeft(0);
		// The offset is the screen width less the pixel value of 90 dp. For example, if 90 dp
		// converts to 270 px on a 1080 px wide screen, the offset is 810 px.
		mBindList.setOffsetLeft(Utils.getScreenWidth(this) - Utils.dip2px(this, 90)); 
		mBindList.setAnimationTime(0);
		mBindList.setSwipeOpenOnLongPress(false);
	}
	
	/**
	 * Refills the same list object the adapter holds rather than replacing it. It then marks every
	 * loaded beacon as not pending before choosing the flipper page.
	 */
	private void setBindView(List<BeaconModel> binds) {
		beacons.clear();
		beacons.addAll(binds);
		mBindAdapter.notifyDataSetChanged();
		for(BeaconModel bind : binds) {
			statusMap.put(bind.getId(), false);
		}
		updateView();
	}
	
	/**
	 * Shows flipper child 0 when at least one beacon is listed and child 1 otherwise.
	 */
	private void updateView() {
		if(beacons.size() > 0) {
			mFlipper.setDisplayedChild(0);
		} else {
			mFlipper.setDisplayedChild(1);
		}
	}
	
	/**
	 * Drops the first row with a matching id and its flag. The broadcast below runs even when no
	 * row matched.
	 */
	private void unbindResult(int beaconId) {
		for(int i = 0 ; i < beacons.size(); i++) {
			if(beacons.get(i).getId() == beaconId) {
				beacons.remove(i);
				statusMap.remove(beaconId);
				mBindAdapter.notifyDataSetChanged();
				break;
			}
		}
		updateUnbind(beaconId);
	}
	
	/**
	 * Tells other listeners of the removal with update id 5, passing arg1 0 and the beacon id in
	 * arg2. It also requests reloads for ids 9 and 11 with no argument.
	 */
	private void updateUnbind(int beaconId) {
		Message msg = new Message();
		msg.arg1 = 0;
		msg.arg2 = beaconId;
		AppHandler.getInstance().enableUpdate(msg, 5);
		AppHandler.getInstance().enableReload(null, 9);
		AppHandler.getInstance().enableReload(null, 11);
	}
	
	/**
	 * A front-view click opens settings. A close marked as a click starts the unbind. Both check
	 * the pending flag, and the close sets it first, so one beacon never gets two unbind requests
	 * at once.
	 */
	private class SwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			int beaconId = beacons.get(position).getId();
			if(!statusMap.get(beaconId)) {
				configBeacon(beacons.get(position));
			}
		}
		@Override
		public void onClosed(int position, boolean fromRight, Boolean isClick) {
			if(isClick) {
				int beaconId = beacons.get(position).getId();
				if(!statusMap.get(beaconId)) {
					statusMap.put(beaconId, true);
					requestDelete(beacons.get(position));
				}
			}
		}
	}
	
	/**
	 * Same guard as the front-view click: a beacon being unbound cannot be opened for
	 * configuration.
	 */
	BeaconBindAdapter.onTransBtnClickListener mOnTransBtnClickListener = new BeaconBindAdapter.onTransBtnClickListener() {

		@Override
		public void onTransBtnClicked(int position) {
			int beaconId = beacons.get(position).getId();
			if(!statusMap.get(beaconId)) {
				configBeacon(beacons.get(position));
			}
		}
	};
	
	/**
	 * The beacon goes to the settings screen as a Serializable extra under the key "beacon".
	 */
	private void configBeacon(BeaconModel beacon) {
		Intent intentConfig = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("beacon", beacon);
		intentConfig.putExtras(bundle);
		intentConfig.setClass(this, BeaconSettingActivity.class);
		startActivity(intentConfig);
	}
	
	/**
	 * Reacts only to update id 6 with arg1 equal to 1, and treats msg.obj as the changed
	 * BeaconModel. Reload calls are ignored.
	 */
	private AppHandler.UpdateListener mUpdateListener = new AppHandler.UpdateListener() {

		@Override
		public void onUpdate(Object arg, int id) {
			if(id == 6) {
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
	 * Replaces every row whose id matches, not just the first, then refreshes the adapter once.
	 */
	private void updateBeacon(BeaconModel beacon) {
		for(int i = 0 ; i < beacons.size(); i++) {
			if(beacons.get(i).getId() == beacon.getId()) {
				beacons.set(i, beacon);
			}
		}
		mBindAdapter.notifyDataSetChanged();
	}
	
	private void createBeacons() {
		BeaconModel beacon = new BeaconModel();
		beacon.setName("这是测试");
		beacon.setRssi(-50);
		beacon.setStatus(BeaconState.SelfBinded);
		BeaconModel beacon1= new BeaconModel();
		beacon1.setName("这是测试");
		beacon1.setRssi(-50);
		beacon1.setStatus(BeaconState.UnBind);
		beacons.add(beacon);
		beacons.add(beacon1);
		mBindAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener added in init; the two calls are paired.
		AppHandler.getInstance().removeListener(mUpdateListener);
		super.onDestroy();
	}
	
	
	/**
	 * Does nothing without a network. Otherwise the worker sends exactly one message: a null list
	 * or an AppException becomes FAILED, and any other exception becomes ERROR.
	 */
	private void getBindList() {
		if(!checkNetwork()) {
	        return;
		}
		new Thread() {
            public void run() {
            	Message msg = new Message();
                try{
                	List<BeaconModel> binds = AppHandler.getInstance().getBindList(new RequestBeaconList());
                	if(binds != null) {
                		msg.what = WHAT_BIND_LIST;
                		msg.obj = binds;
                	} else {
                		msg.what = WHAT_GET_DATA_FAILED;
                	}
                } catch(AppException e){
                    e.printStackTrace();
                    msg.what = WHAT_GET_DATA_FAILED;
                    msg.obj = e;
                } catch (Exception e) {
                	e.printStackTrace();
                	msg.what = WHAT_GET_DATA_ERROR;
                    msg.obj = e;
                }
                mHandler.sendMessage(msg);                
            }
		}.start();
	}
	
	/**
	 * Without a network the pending flag is cleared at once so the row can be swiped again.
	 * Otherwise a true result posts WHAT_DELETE, while a false result or any exception posts
	 * WHAT_DELETE_ERROR. Both carry the id in arg1 so the handler can find the row.
	 */
	private void requestDelete(final BeaconModel beacon) {
		if(!checkNetwork()) {
			statusMap.put(beacon.getId(), false);
	        return;
		}
		new Thread() {
            public void run() {
            	Message msg = new Message();
                try{
                	RequestBeacon request = new RequestBeacon();
                	request.setBeacon(beacon);
            		boolean result = AppHandler.getInstance().unbindBeacon(request);
            		if(result) {
            			msg.what = WHAT_DELETE;
            			msg.arg1 = beacon.getId();
            		} else {
            			msg.what = WHAT_DELETE_ERROR;
            			msg.arg1 = beacon.getId();
            		}
                } catch(AppException e){
                    e.printStackTrace();
                    msg.what = WHAT_DELETE_ERROR;
                    msg.arg1 = beacon.getId();
                } catch (Exception e) {
                	e.printStackTrace();
                	msg.what = WHAT_DELETE_ERROR;
                    msg.arg1 = beacon.getId();
                }
                mHandler.sendMessage(msg);  
            }
		}.start();
	}
	
	
}
