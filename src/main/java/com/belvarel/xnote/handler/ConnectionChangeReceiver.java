/*
 * On each broadcast it receives, it asks NetworkHelper.checkConnection for the current state and
 * passes the result to the activity's changeView. Which broadcasts arrive depends on where the
 * caller registers it.
 */
package com.belvarel.xnote.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.NetworkHelper;

/**
 * 网络变化时通知界面
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private ActivityBase mActivity;

	public ConnectionChangeReceiver(ActivityBase activity) {
		this.mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.changeView(NetworkHelper.checkConnection(context));
	}
}
