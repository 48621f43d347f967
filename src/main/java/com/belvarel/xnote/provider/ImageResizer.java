/*
 * Decodes an image file at reduced resolution for a target width and height. A first decode reads
 * only the size, and a power-of-two sample factor then drives the real decode.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标大小读取图片(缩小采样)
 */
public class ImageResizer {
	protected Context mContext;
	protected int mImageWidth;
	protected int mImageHeight;

	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	private int mLoadingImage;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/**
	 * @param data 本地图片路径
	 */
	protected Bitmap processBitmap(Object data, Boolean isNative) {
		// isNative is not read here; data becomes a path through String.valueOf, so null becomes
		// the path "null".
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills outWidth and outHeight without allocating pixels; for a file that
		// cannot be decoded, the second decodeFile returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * 不小于目标大小的最大2的幂采样
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the factor while both halved sides still reach the target. E.g. for a 4000x3000
		// image and a 1000x1000 target, factor 2 gives 2000x1500, but factor 4 gives only 750
		// rows, so 2 is returned.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
