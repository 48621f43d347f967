/*
 * Gives each crash category a distinct byte code from 1 to 8 and fixes the tag used for crash
 * logging.
 */
package com.belvarel.xnote.finals;

public class CrashFinals {

	/* 崩溃类型 全程搜索TYPE_XXXX begin */
	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_SOCKET = 2;
	public static final byte TYPE_HTTP_CODE = 3;
	public static final byte TYPE_HTTP_ERROR = 4;
	public static final byte TYPE_XML = 5;
	public static final byte TYPE_JSON = 6;
	public static final byte TYPE_IO = 7;
	public static final byte TYPE_UNKNOW = 8;
	/* 崩溃类型 end */

	/** 崩溃日志TAG */
	public static final String CRASH_TAG = "CrashHandler";
}
