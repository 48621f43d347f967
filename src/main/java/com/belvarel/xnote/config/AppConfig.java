/*
 * Lazily created singleton holding the app's root folder on external storage and the subfolders
 * derived from it. init must run before the getters, since each getter appends its folder name and
 * a separator to rootFolder, which stays null until then.
 */
package com.belvarel.xnote.config;

import android.os.Environment;

import com.belvarel.xnote.finals.ConfigFinals;

import java.io.File;

/**
 * 系统配置及应用目录
 */
public class AppConfig {
	private static AppConfig sInstance;

	private String rootFolder;

	public static AppConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfig();
		}
		return sInstance;
	}

	/**
	 * 建立应用目录
	 */
	public void init() {
		// Example: a root named R gives "<external storage>/R/", and the cache folder becomes that
		// plus the cache name and "/".
		rootFolder = new File(Environment.getExternalStorageDirectory(),
				ConfigFinals.FOLDER_ROOT).getAbsolutePath() + File.separator;
		// mkdirs also creates missing parents; folders that already exist are left alone and the
		// results are not checked.
		new File(getCacheFolder()).mkdirs();
		new File(getCrashFolder()).mkdirs();
		new File(getPhotoFolder()).mkdirs();
		new File(getDownloadFolder()).mkdirs();
	}

	public boolean debug() {
		return ConfigFinals.DEBUG;
	}

	public String getCacheFolder() {
		return rootFolder + ConfigFinals.FOLDER_CACHE + File.separator;
	}

	public String getCrashFolder() {
		return rootFolder + ConfigFinals.FOLDER_CRASH + File.separator;
	}

	public String getPhotoFolder() {
		return rootFolder + ConfigFinals.FOLDER_PHOTO + File.separator;
	}

	public String getDownloadFolder() {
		return rootFolder + ConfigFinals.FOLDER_DOWNLOAD + File.separator;
	}

	/**
	 * 目录是否为缓存目录(结尾有无分隔符均可)
	 */
	public boolean isCacheFolder(String dirPath) {
		if (dirPath == null) {
			return false;
		}
		// new File drops a trailing separator, which is why both forms of the path compare equal.
		// A relative path is resolved against the working directory first.
		return new File(dirPath).getAbsolutePath().equals(
				new File(getCacheFolder()).getAbsolutePath());
	}
}
