package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar under the name the newer screens use; drawn as CircleImageView.
 */
public class CircleImageViewN extends CircleImageView {

	public CircleImageViewN(Context context) {
		super(context);
	}

	public CircleImageViewN(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageViewN(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
