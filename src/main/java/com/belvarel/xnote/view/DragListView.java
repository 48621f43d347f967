/*
 * A plain ListView; it stops scrolling during a drag because DragGridView asks its ancestors not
 * to intercept touch events.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 笔记内容列表：其中每段的DragGridView可拖动排序图片（拖动时列表不滚动）
 */
public class DragListView extends ListView {

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
