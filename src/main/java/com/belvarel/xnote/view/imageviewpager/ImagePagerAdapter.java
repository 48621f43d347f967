/*
 * Builds each page of a ViewPager as a new zoomable image view that fills the container, then lets
 * the subclass put the picture in it. The page view itself is the key object handed back to the
 * pager, so destroyItem removes it directly and isViewFromObject compares by identity.
 */
package com.belvarel.xnote.view.imageviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片浏览页面适配器：每页一个可缩放的图片，由子类设置其内容
 */
public abstract class ImagePagerAdapter extends PagerAdapter {

	protected final Context mContext;

	public ImagePagerAdapter(Context context) {
		mContext = context;
	}

	/** Shows the image of the page at position in imageView. */
	protected abstract void setupImageView(ImageViewTouchForPager imageView, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view is made for every page; nothing is reused after destroyItem removes it.
		ImageViewTouchForPager imageView = new ImageViewTouchForPager(mContext);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setupImageView(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
