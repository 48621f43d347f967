package com.belvarel.xnote.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of a quick action menu: an icon (may be null) and a title.
 */
public class QuickAction {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public QuickAction(Drawable drawable, String title) {
		mDrawable = drawable;
		mTitle = title;
	}
}
