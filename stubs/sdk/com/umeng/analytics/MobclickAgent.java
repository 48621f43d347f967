package com.umeng.analytics;

import android.content.Context;

/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent): session, profile and online-config
 * statistics. There is no statistics server here, so every call is accepted and does nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onProfileSignIn(String uid) {
	}

	public static void onProfileSignIn(String provider, String uid) {
	}

	public static void onProfileSignOff() {
	}

	public static void onKillProcess(Context context) {
	}
}
