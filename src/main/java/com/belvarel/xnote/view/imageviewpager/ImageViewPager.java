/*
 * Lets a page's zoomed image take horizontal drags before the pager does: the pager asks any
 * Scrollable child whether it can still move, and uses ViewPager's default check for other views.
 */
package com.belvarel.xnote.view.imageviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片浏览的ViewPager：放大的图片先在页内移动，移到边缘后才翻页
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof Scrollable) {
			Scrollable scrollable = (Scrollable) v;
			// An image at fit scale, or one whose edge already meets the view's edge in the drag
			// direction, reports false, so the pager turns the page.
			return scrollable.isScrollable() && !scrollable.isHittingEdge(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
