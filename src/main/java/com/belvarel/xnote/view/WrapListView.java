/*
 * Measures the list with an almost unlimited AT_MOST height, whatever the parent offers, so it
 * measures to the total height of its rows instead of scrolling them itself.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的列表（放在ScrollView中使用）
 */
public class WrapListView extends ListView {

	public WrapListView(Context context) {
		super(context);
	}

	public WrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, and the full Integer.MAX_VALUE would spill into them.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
