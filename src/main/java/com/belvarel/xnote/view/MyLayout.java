/*
 * A LinearLayout with both standard view constructors and no behaviour of its own, usable from
 * layout XML.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 杂志编辑页面的根布局
 */
public class MyLayout extends LinearLayout {

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
