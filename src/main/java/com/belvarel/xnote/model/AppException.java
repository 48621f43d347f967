/*
 * Checked exception that wraps a cause and tags it with a byte type from CrashFinals. The
 * constructor is private, so instances come only from getIoExp and getNetworkExp.
 */
package com.belvarel.xnote.model;

import com.belvarel.xnote.finals.CrashFinals;

/**
 * A failed backend call, typed with the CrashFinals codes.
 */
public class AppException extends Exception {
	private final byte type;

	private AppException(byte type, Exception cause) {
		super(cause);
		this.type = type;
	}

	public static AppException getIoExp(Exception e) {
		return new AppException(CrashFinals.TYPE_IO, e);
	}

	public static AppException getNetworkExp(Exception e) {
		return new AppException(CrashFinals.TYPE_NETWORK, e);
	}
}
