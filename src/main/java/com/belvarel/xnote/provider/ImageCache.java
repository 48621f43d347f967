/*
 * Sets up a bitmap cache in two levels: an in-memory LRU limited to one eighth of the heap, and a
 * 10 MB disk cache in a folder named uniqueName.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * ImageResizer的图片缓存: 内存中的位图及磁盘上的文件
 */
public class ImageCache {
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskCache;

	public ImageCache(Context context, String uniqueName) {
		// The limit is in bytes to match sizeOf (row bytes times height), e.g. a 64 MB heap limit
		// allows 8 MB of bitmaps.
		int memorySize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mDiskCache = DiskLruCache.openCache(context,
				new File(DiskLruCache.getDiskCacheDir(), uniqueName), DISK_CACHE_SIZE);
	}
}
