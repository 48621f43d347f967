package com.umeng.socialize.sso;

import android.content.Intent;

/*
 * Stand-in for the Umeng social share SDK: a platform's single-sign-on handler. No client apps
 * (WeChat, QQ, Weibo) are installed on this device, so isClientInstalled() answers false and no
 * sign-on result is ever pending.
 */
public class UMSsoHandler {

	public boolean isClientInstalled() {
		return false;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
