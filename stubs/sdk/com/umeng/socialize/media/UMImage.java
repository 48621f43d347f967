package com.umeng.socialize.media;

import android.content.Context;

/*
 * Stand-in for the Umeng social share SDK: an image to share, given by its URL (http or file).
 */
public class UMImage {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
