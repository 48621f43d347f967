/*
 * Stand-in for the Umeng social share SDK: a controller's config. It starts empty and holds the
 * sign-on handlers the app registers, found by the platform's request code (null for any other).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(SHARE_MEDIA platform, UMSsoHandler handler) {
		mSsoHandlers.put(platform.getReqCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int reqCode) {
		return mSsoHandlers.get(reqCode);
	}

	/** No listeners are registered on the config in this stand-in, so there is nothing to clear. */
	public void cleanListeners() {
	}
}
