/*
 * Stand-in for the Umeng social share SDK: the share controller (made by UMServiceFactory). It keeps
 * the share content; a post calls the listener's onStart at once and onComplete later on the main
 * thread: 200 for Sina (a web share), 40000 for the platforms that need their client app, as no
 * client is installed here. A platform the app has not registered on the config cannot be posted to.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

	public static final int STATUS_OK = 200;
	public static final int STATUS_NO_CLIENT = 40000;

	private final SocializeEntity mEntity;
	private final SocializeConfig mConfig = new SocializeConfig();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mShareContent;
	private UMImage mShareMedia;

	UMSocialService() {
		mEntity = new SocializeEntity();
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public SocializeEntity getEntity() {
		return mEntity;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public UMImage getShareMedia() {
		return mShareMedia;
	}

	public void initEntity(Context context, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mEntity.mInitialized = true;
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	/** No platform is ever authorised here, so there is nothing to delete. */
	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		UMSsoHandler sso = mConfig.getSsoHandler(platform.getReqCode());
		if (sso == null) {
			throw new IllegalStateException(platform + " is not registered on the config");
		}
		final int code = platform == SHARE_MEDIA.SINA || sso.isClientInstalled() ? STATUS_OK : STATUS_NO_CLIENT;
		Log.i("UMSocialService", "share to " + platform + ": " + mShareContent + " -> " + code);
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, code, mEntity);
			}
		});
	}
}
