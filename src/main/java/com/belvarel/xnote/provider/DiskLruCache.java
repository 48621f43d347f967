/*
 * Maps image keys to files in one cache directory and keeps the directory under a byte limit,
 * judging recency by each file's modification time. openCache creates the directory and trims it
 * once on opening. containsKey touches any file it finds, so files that are looked up become the
 * newest and survive the next trim.
 */
package com.belvarel.xnote.provider;

import android.content.Context;

import com.belvarel.xnote.config.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的磁盘缓存: 每个键(图片url)对应缓存目录中的一个文件, 总大小超出上限时删除最久未用的文件
 */
public class DiskLruCache {
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	private static final String IMAGE_FOLDER = "image";

	private final File mCacheDir;
	private final long maxCacheByteSize;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}

	/**
	 * 应用缓存目录下的图片目录
	 */
	public static File getDiskCacheDir() {
		return new File(AppConfig.getInstance().getCacheFolder(), IMAGE_FOLDER);
	}

	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		DiskLruCache cache = new DiskLruCache(cacheDir, maxByteSize);
		cache.trimToSize();
		return cache;
	}

	/**
	 * 键对应的缓存文件路径, 同一个键总是同一个文件
	 */
	public String createFilePath(String key) {
		try {
			// Asterisks are removed before URL-encoding, so keys that differ only in "*" share one
			// file. Encoding turns "/" and ":" into "%2F" and "%3A", so a whole url becomes a
			// single file name.
			return mCacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}

	public boolean containsKey(String key) {
		File file = new File(createFilePath(key));
		if (file.exists() && file.length() > 0) {
			file.setLastModified(System.currentTimeMillis());
			return true;
		}
		return false;
	}

	private void trimToSize() {
		File[] files = mCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		// Files are deleted oldest first until the total fits. Files without the prefix still
		// count toward the total but are never deleted.
		for (int i = 0; i < files.length && size > maxCacheByteSize; i++) {
			if (files[i].getName().startsWith(CACHE_FILENAME_PREFIX)) {
				size -= files[i].length();
				files[i].delete();
			}
		}
	}
}
