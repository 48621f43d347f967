package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Umeng social share SDK: a controller's config. It holds one sign-on handler per
 * platform, found by the platform's request code (null for any other request code).
 */
public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();

	public SocializeConfig() {
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			mSsoHandlers.put(media.getReqCode(), new UMSsoHandler());
		}
	}

	public UMSsoHandler getSsoHandler(int reqCode) {
		return mSsoHandlers.get(reqCode);
	}

	/** No listeners are registered on the config in this stand-in, so there is nothing to clear. */
	public void cleanListeners() {
	}
}
