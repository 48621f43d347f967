/*
 * Shows the user's blocked list in a left-swipe list and lets each entry be removed. init starts a
 * worker thread that loads the list and posts a Message to mHandler, which then fills shieldList
 * through setData or shows a toast. A click that closes a swiped row calls requestDelete, whose
 * thread reports back to the same handler. statusMap marks, per user id, whether a delete is in
 * flight, so repeated clicks send one request. Success removes the entry locally and in the native
 * copy, and failure clears the mark.
 */
package com.belvarel.xnote.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ShieldListAdapter;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.RequestShield;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.swipelistview.BaseSwipeListViewListener;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shield Activiry in setting module
 */
public class ShieldActivity extends ActivityBase {

	/**
	 * Keyed by getUrlId(): true while a delete request for that id is pending, false otherwise.
	 * Entries are created in setData and dropped in deleteUpdate.
	 */
	private HashMap<Integer, Boolean> statusMap;

	private ShieldListAdapter shielAdapter;

	private SwipeListView shieldListView;
	private List<UserModel> shieldList;

	private final int WHAT_BLACK_LIST = 1;
	private final int WHAT_GET_DATA_FAILED = 2;
	private final int WHAT_GET_DATA_ERROR = 3;
	private final int WHAT_DELETE = 4;
	private final int WHAT_DELETE_ERROR = 5;

	private int leftOffset = 400;

	@Override
	protected void init() {
		setContentView(R.layout.activity_shield_layout);
		super.init();

		shieldListView = (SwipeListView) findViewById(R.id.shiled_listview);

		setHeader();
		setListView();
		getBlackList();
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.shield_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	private void setListView() {
		shieldList = new ArrayList<UserModel>();
		statusMap = new HashMap<Integer, Boolean>();
		shielAdapter = new ShieldListAdapter(this, shieldList, shieldListView);
		shieldListView.setAdapter(shielAdapter);
		shieldListView.setSwipeListViewListener(new MyListViewListener());
		shieldListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		shieldListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// The reveal offset leaves a strip of 90dp, converted to pixels, visible on the right of a
		// swiped row. For example, if the conversion gives 270 on a 1080px-wide screen, the offset
		// is 810.
		leftOffset = getDeviceWidth() - Utils.dip2px(this, 90);
		shieldListView.setOffsetLeft(leftOffset);
		shieldListView.setAnimationTime(0);
		shieldListView.setSwipeOpenOnLongPress(false);
	}

	private class MyListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClosed(int position, boolean fromRight, Boolean isClick) {
			if (isClick) {
				int userId = shieldList.get(position).getUrlId();
				// A true flag means a request for this user is already running, so further clicks
				// are dropped until mHandler or requestDelete resets it.
				if (!statusMap.get(userId)) {
					statusMap.put(userId, true);
					requestDelete(shieldList.get(position).getUrlId());
				}
			}
		}
	}

	/**
	 * Builds a fresh row for position 0 and measures its delete button with unspecified
	 * constraints to get its natural width. Returns 0 while the adapter is empty.
	 */
	public int getDeleteButtonWidth() {
		if (shielAdapter.getCount() != 0) {
			Button deleteButton = (Button) shielAdapter.getView(0, null,
					shieldListView).findViewById(R.id.delete_button);
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			deleteButton.measure(w, h);
			return deleteButton.getMeasuredWidth();
		}
		return 0;
	}

	// delete data from local data source
	private void deleteUpdate(int id) {
		// Removes the first matching entry only. The list is saved natively even when no id
		// matched.
		for (int i = 0; i < shieldList.size(); i++) {
			if (shieldList.get(i).getUrlId() == id) {
				shieldList.remove(i);
				statusMap.remove(id);
				shielAdapter.notifyDataSetChanged();
				break;
			}
		}
		AppHandler.getInstance().saveNativeShields(shieldList);
	}

	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	private void setData(List<UserModel> shields) {
		// The list is refilled in place rather than reassigned, because the adapter was built
		// around this same list object.
		shieldList.clear();
		shieldList.addAll(shields);
		shielAdapter.notifyDataSetChanged();
		AppHandler.getInstance().saveNativeShields(shields);

		if (shieldList.size() == 0) {
			showToast(getResources().getString(R.string.shield_load_empty));
		} else {
			for (UserModel userModel : shieldList) {
				statusMap.put(userModel.getUrlId(), false);
			}
		}

	}

	private void getBlackList() {
		if (checkNetwork()) {
			Thread netThread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						List<UserModel> blackList = AppHandler.getInstance()
								.getShieldList();
						if (blackList != null) {
							msg.what = WHAT_BLACK_LIST;
							msg.obj = blackList;
						} else
							msg.what = WHAT_GET_DATA_FAILED;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_GET_DATA_ERROR;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			};
			netThread.start();
		}
	}

	
	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_BLACK_LIST:
				setData((List<UserModel>) msg.obj);
				break;
			case WHAT_GET_DATA_FAILED:
				showToast(getResources().getString(R.string.shield_load_failed));
				break;
			case WHAT_GET_DATA_ERROR:
				showToast(getResources().getString(R.string.shield_load_error));
				break;
			case WHAT_DELETE:
				deleteUpdate(msg.arg1);
				break;
			case WHAT_DELETE_ERROR:
				showToast(getResources().getString(
						R.string.shield_delete_error));
				statusMap.put(msg.arg1, false);
				break;
			}
		}
	};

	private void requestDelete(final int id) {
		if (checkNetwork()) {
			Thread netThread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					final RequestShield request = new RequestShield();
					request.setId(id);
					request.setShield(false);
					try {
						boolean success = AppHandler.getInstance().setShield(
								request);
						if (success) {
							msg.what = WHAT_DELETE;
							msg.arg1 = id;
						} else {
							msg.what = WHAT_DELETE_ERROR;
							msg.arg1 = id;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = WHAT_DELETE_ERROR;
						msg.arg1 = id;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = WHAT_DELETE_ERROR;
						msg.arg1 = id;
					}
					mHandler.sendMessage(msg);
				}
			};
			netThread.start();
		} else {
			// With no network no thread starts, so the pending flag is reset here directly instead
			// of by mHandler.
			statusMap.put(id, false);
		}
	}
}
