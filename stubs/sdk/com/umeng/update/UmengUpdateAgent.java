package com.umeng.update;

import android.content.Context;

/*
 * Stand-in for the Umeng self-update SDK (UmengUpdateAgent). There is no update server here, so a
 * check finds no newer version and shows nothing.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void update(Context context) {
	}
}
