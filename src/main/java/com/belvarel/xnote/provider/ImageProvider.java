/*
 * Holds the shared Universal Image Loader instance and the display option sets that screens pass
 * with each load. Each set shows one placeholder while loading, for an empty URI and on failure,
 * caches in memory and on disk, and some fade the image in. The derived sets copy a base set with
 * cloneFrom, so they must stay declared after it, because static fields are initialised in text
 * order.
 */
package com.belvarel.xnote.provider;

import com.belvarel.xnote.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载(Universal Image Loader)及其显示选项
 */
public class ImageProvider {

	/**
	 * The library's singleton, so every screen loads through this one instance and its caches.
	 */
	public static ImageLoader Loader = ImageLoader.getInstance();

	/**
	 * empty_photo covers the loading, empty-URI and failure states alike.
	 */
	public static DisplayImageOptions NormalOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_photo)
			.showImageForEmptyUri(R.drawable.empty_photo)
			.showImageOnFail(R.drawable.empty_photo)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Same as NormalOptions, plus a 300 ms fade-in when the loaded image is shown.
	 */
	public static DisplayImageOptions NormalOptionsWithFade = new DisplayImageOptions.Builder()
			.cloneFrom(NormalOptions)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	/** 本地(file://)图片, 按EXIF旋转 */
	public static DisplayImageOptions NormalOptionsWithFadeAndExif = new DisplayImageOptions.Builder()
			.cloneFrom(NormalOptionsWithFade)
			.considerExifParams(true).build();

	/** 头像 */
	public static DisplayImageOptions HeaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_img)
			.showImageForEmptyUri(R.drawable.user_img)
			.showImageOnFail(R.drawable.user_img)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** 首页列表中的头像 */
	public static DisplayImageOptions MainHeaderOptions = new DisplayImageOptions.Builder()
			.cloneFrom(HeaderOptions)
			.displayer(new FadeInBitmapDisplayer(300)).build();
}
