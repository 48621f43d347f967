package com.amap.api.services.core;

/*
 * Stand-in for the AMap search SDK: the error of a search; error code 0 means none.
 */
public class AMapException extends Exception {

	private final int mErrorCode;

	public AMapException(int errorCode) {
		super("AMap error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
