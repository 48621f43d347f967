package com.umeng.socialize.bean;

/*
 * Stand-in for the Umeng social share SDK: the share platforms. Each has the request code under
 * which its sign-on handler is found in the config (and its results come back to onActivityResult).
 */
public enum SHARE_MEDIA {
	WEIXIN(5650), WEIXIN_CIRCLE(5651), QQ(5652), QZONE(5653), SINA(5654);

	private final int mReqCode;

	SHARE_MEDIA(int reqCode) {
		mReqCode = reqCode;
	}

	public int getReqCode() {
		return mReqCode;
	}
}
