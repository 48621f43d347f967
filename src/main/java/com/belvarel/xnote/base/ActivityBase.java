/*
 * Base Activity that tracks whether this screen is active and whether the app is in the
 * foreground. It registers a connectivity receiver for the activity's lifetime, looks up optional
 * common header and footer views by id, and wires the back and network-banner clicks. It also
 * reports lifecycle events to the Umeng analytics and push agents and to AppHandler. The views are
 * looked up inside onCreate, so a subclass must set its content view before calling
 * super.onCreate, or the header and footer fields stay null. When onStop finds that another
 * package's activity is on top, the next onResume tells AppHandler to resume updates and reload.
 */
package com.belvarel.xnote.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.ConnectionChangeReceiver;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.NetworkHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

public class ActivityBase extends Activity {
	/**
	 * True from onCreate or onResume until onPause; showToast uses it to stay silent while the
	 * screen is not visible.
	 */
	private Boolean isActive = false;

	/**
	 * Set to false only by an onStop that finds another package on top, and set back to true by
	 * the next onResume.
	 */
	private Boolean isForeground = true;

	/**
	 * Built with this activity, registered in onCreate and unregistered in onDestroy, so it is
	 * active for the whole lifetime of the activity.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver(
			this);

	protected LinearLayout mHeaderLayout;

	protected RelativeLayout mHeaderNetwork;

	// first common header
	protected RelativeLayout mFirstHeader;

	protected LinearLayout mFirstLlytBack;
	protected TextView mFirstTvBack;
	protected TextView mFirstTvTitle;
	protected ImageView mFirstIvTitle;
	protected TextView mFirstTvDo;
	protected ImageView mFirstIvDo;
	protected LinearLayout mFirstLlytDo;
	protected TextView mFirstTvDoTip;
	protected LinearLayout mFirstLlytGuangdian;
	protected TextView mFirstTvGuangdian;
	protected ImageView mFirstIvGuangdian;
	protected ImageView mFirstIvGuangdianDo;
	// second common header

	protected RelativeLayout mSecondHeader;

	protected LinearLayout mSecondLlytBack;
	protected TextView mSecondTvTitle;
	protected TextView mSecondTvDo;
	protected ImageView mSecondIvDo;

	// common footer
	protected RelativeLayout mRlytFooter;
	protected ImageView mMainFooter;
	protected ImageView mDiscoverFooter;
	protected ImageView mMessageFooter;
	protected ImageView mUserFooter;
	protected ImageView mAddFooter;
	protected TextView mTxtMainFooter;
	protected TextView mTxtDiscoverFooter;
	protected TextView mTxtMessageFooter;
	protected TextView mTxtUserFooter;
	protected RelativeLayout mRlytMainFooter;
	protected RelativeLayout mRlytDiscoverFooter;
	protected RelativeLayout mRlytMessageFooter;
	protected RelativeLayout mRlytUserFooter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here as well as in onResume, so a toast requested while the activity is still being
		// created is shown.
		isActive = true;
		init();
		registListener();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		MobclickAgent.onResume(this);
		// Runs only when the app comes back from the background, not on every return to this
		// screen.
		if (!isForeground) {
			isForeground = true;
			AppHandler.getInstance().resumeUpdate();
			Message message = new Message();
			message.arg1 = 1;
			AppHandler.getInstance().enableReload(message, 13);
		}
		// Records this activity as the current one on every resume; clearReferences undoes it at
		// pause and destroy.
		AppHandler.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		isActive = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Switching between two activities of this app keeps its package on top, so isForeground
		// stays true and no stop time is saved.
		if (!isCheckAppOnForeground()) {
			isForeground = false;
			AppHandler.getInstance().saveOnStopTime();
		}
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
		unRegist();
		// Clears the shared image memory cache each time any activity derived from this class is
		// destroyed.
		ImageProvider.Loader.clearMemoryCache();
	}

	protected void init() {
		initHeader();
		initFooter();
	}

	protected void initHeader() {
		mHeaderLayout = (LinearLayout) this.findViewById(R.id.common_header_llyt_layout);
		mHeaderNetwork = (RelativeLayout) this.findViewById(R.id.common_header_rlyt_network);

		mFirstHeader = (RelativeLayout) this.findViewById(R.id.common_header_rlyt_first_header);
		mFirstLlytBack = (LinearLayout) this.findViewById(R.id.common_first_header_llyt_back);
		mFirstTvBack = (TextView) this.findViewById(R.id.common_first_header_tv_back);
		mFirstTvTitle = (TextView) this.findViewById(R.id.common_first_header_tv_title);
		mFirstIvTitle = (ImageView) this.findViewById(R.id.common_first_header_iv_title);
		mFirstTvDo = (TextView) this.findViewById(R.id.common_first_header_tv_do);
		mFirstIvDo = (ImageView) this.findViewById(R.id.common_first_header_iv_do);
		mFirstLlytDo = (LinearLayout) this.findViewById(R.id.common_first_header_llyt_do);
		mFirstTvDoTip = (TextView) this.findViewById(R.id.common_first_header_tv_do_tip);
		mFirstLlytGuangdian = (LinearLayout) this.findViewById(R.id.common_first_header_llyt_guangdian);
		mFirstTvGuangdian = (TextView) this.findViewById(R.id.common_first_header_tv_guangdian);
		mFirstIvGuangdian = (ImageView) this.findViewById(R.id.common_first_header_iv_guangdian);
		mFirstIvGuangdianDo = (ImageView) this.findViewById(R.id.common_first_header_iv_guangdian_do);

		mSecondHeader = (RelativeLayout) this.findViewById(R.id.common_header_rlyt_second_header);
		mSecondLlytBack = (LinearLayout) this.findViewById(R.id.common_second_header_llyt_back);
		mSecondTvTitle = (TextView) this.findViewById(R.id.common_second_header_tv_title);
		mSecondTvDo = (TextView) this.findViewById(R.id.common_second_header_tv_do);
		mSecondIvDo = (ImageView) this.findViewById(R.id.common_second_header_iv_do);

		// These views exist only in layouts that include the common header, so each listener is
		// attached only when its view was found.
		if (mFirstLlytBack != null) {
			mFirstLlytBack.setOnClickListener(mBackClickListener);
		}

		if (mSecondLlytBack != null) {
			mSecondLlytBack.setOnClickListener(mBackClickListener);
		}

		if (mHeaderNetwork != null) {
			mHeaderNetwork.setOnClickListener(mNetworkListener);
		}
	}

	protected void initFooter() {
		mMainFooter = (ImageView) this.findViewById(R.id.common_footer_iv_main);
		mDiscoverFooter = (ImageView) this.findViewById(R.id.common_footer_iv_discover);
		mMessageFooter = (ImageView) this.findViewById(R.id.common_footer_iv_messages);
		mUserFooter = (ImageView) this.findViewById(R.id.common_footer_iv_user);
		mAddFooter = (ImageView) this.findViewById(R.id.common_footer_iv_add);

		mTxtMainFooter = (TextView) this.findViewById(R.id.common_footer_txt_main);
		mTxtDiscoverFooter = (TextView) this.findViewById(R.id.common_footer_txt_discover);
		mTxtMessageFooter = (TextView) this.findViewById(R.id.common_footer_txt_messages);
		mTxtUserFooter = (TextView) this.findViewById(R.id.common_footer_txt_user);

		mRlytMainFooter = (RelativeLayout) this.findViewById(R.id.common_footer_rlyt_main);
		mRlytDiscoverFooter = (RelativeLayout) this.findViewById(R.id.common_footer_rlyt_discover);
		mRlytMessageFooter = (RelativeLayout) this.findViewById(R.id.common_footer_rlyt_messages);
		mRlytUserFooter = (RelativeLayout) this.findViewById(R.id.common_footer_rlyt_user);

		mRlytFooter = (RelativeLayout) this.findViewById(R.id.common_footer_rlyt);
		if (mRlytFooter != null) {
			// Returning true consumes touches that reach the footer itself, so they do not fall
			// through to views lying underneath it.
			mRlytFooter.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return true;
				}
			});
		}
	}

	View.OnClickListener mBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			onBackPressed();
		}
	};

	View.OnClickListener mNetworkListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Intent intent;
			try {
				// Above SDK 10 the Wi-Fi settings action is used; older versions open the
				// WirelessSettings component directly. If either launch throws, a short toast is
				// shown instead.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			} catch (final Exception e) {
				Toast.makeText(ActivityBase.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void clearReferences() {
		Activity currActivity = AppHandler.getInstance().getCurrentActivity();
		// Clears the entry only if it still points at this activity, so a newer activity that has
		// already registered itself is not removed.
		if (this.equals(currActivity))
			AppHandler.getInstance().setCurrentActivity(null);
	}

	private void registListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mReceiver, filter);
	}

	private void unRegist() {
		this.unregisterReceiver(mReceiver);
	}

	protected Boolean checkNetwork() {
		return NetworkHelper.checkConnection(getApplicationContext());
	}

	/**
	 * Acts only when the banner's visibility actually changes: reconnecting hides a visible banner
	 * and then calls refreshView, while a repeated state does nothing.
	 */
	public void changeView(final Boolean isCon) {
		if (isCon) {
			if (mHeaderNetwork != null && mHeaderNetwork.getVisibility() == View.VISIBLE) {
				mHeaderNetwork.setVisibility(View.GONE);
				refreshView();
			}
		} else {
			if (mHeaderNetwork != null && mHeaderNetwork.getVisibility() == View.GONE) {
				mHeaderNetwork.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Empty hook that subclasses override to reload their content after the connection returns.
	 */
	protected void refreshView() {
	}

	public void showToast(final String text, final int time) {
		if (isActive) {
			Toast.makeText(this, text, time).show();
		}
	}

	public void showToast(final String text) {
		if (isActive) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike showToast, this ignores isActive and shows the toast even while the activity is
	 * paused.
	 */
	public void showAlwaysToast(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public Boolean getActiveState() {
		return isActive;
	}

	private boolean isCheckAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; when the list is empty the app is treated as being in
		// the foreground.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(1);
		boolean isOnForeground = true;
		if (!runningTaskInfo.isEmpty()) {
			ComponentName topActivity = runningTaskInfo.get(0).topActivity;
			isOnForeground = topActivity.getPackageName().equals(getPackageName());
		}
		return isOnForeground;
	}

}
