package com.amap.api.location.core;

/*
 * Stand-in for the AMap location SDK: the error of a location fix; error code 0 means none.
 */
public class AMapLocException extends Exception {

	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		super("AMap location error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
