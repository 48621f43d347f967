/*
 * Makes focusable PopupWindows around a given view: one filling the screen over half-transparent
 * black, and one sized to its content over a given background or a transparent one. Both go
 * through setListeners, which wires the optional touch and key handling.
 */
package com.belvarel.xnote.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出框
 */
public class PopupMenu {

	/**
	 * 全屏半透明弹出框
	 */
	public static PopupWindow getFullMenu(View view,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		// The true argument makes the window focusable, so its content can receive key events.
		PopupWindow pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0x80000000));
		setListeners(pop, view, touchListener, keyListener);
		return pop;
	}

	/**
	 * 按内容大小的弹出框
	 */
	public static PopupWindow getFitMenu(View view, Drawable background,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		PopupWindow pop = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A null background is replaced by a transparent one, so the window always has a
		// background.
		pop.setBackgroundDrawable(background != null ? background
				: new ColorDrawable(0x00000000));
		setListeners(pop, view, touchListener, keyListener);
		return pop;
	}

	private static void setListeners(PopupWindow pop, View view,
			View.OnTouchListener touchListener, View.OnKeyListener keyListener) {
		// A touch listener also lets touches outside the window reach it, where the interceptor
		// sees every touch first.
		if (touchListener != null) {
			pop.setOutsideTouchable(true);
			pop.setTouchInterceptor(touchListener);
		}
		if (keyListener != null) {
			// The content view must be able to take focus in touch mode for its key listener to
			// receive key events.
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(keyListener);
		}
	}
}
