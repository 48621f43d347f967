package com.belvarel.xnote.finals;

/** 系统配置 以及 系统目录配置 */
public class ConfigFinals {
	/* 初始显示 begin */
	public static final Boolean DEBUG = false;
	/* 初始显示 end */

	/* 应用目录 begin */
	public static final String FOLDER_ROOT = "XNote";
	public static final String FOLDER_CACHE = "cache";
	public static final String FOLDER_CRASH = "crash";
	public static final String FOLDER_PHOTO = "photo";
	public static final String FOLDER_DOWNLOAD = "download";
	/* 应用目录 end */

}
