/*
 * A ScrollView whose onTouchEvent always returns false, so it never consumes touch events itself.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
