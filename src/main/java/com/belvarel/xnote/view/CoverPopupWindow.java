/*
 * A popup with choose and filter buttons that both report to the single click listener given to
 * the constructor, so that listener must tell them apart by view. The content is measured right
 * after inflation. Callers can then read its size through getActualWidth and getActualHeight and
 * position the popup before showing it.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belvarel.xnote.R;

public class CoverPopupWindow extends PopupWindow {

	private int height;
	private int width;

	public CoverPopupWindow(Activity context, View.OnClickListener mOnClickListener) {

		super(context);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(
				R.layout.magazine_cover_popup_dialog_layout, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		getWidthAndHeight(mView);

		mView.findViewById(R.id.magazine_cover_dialog_btn_choose)
				.setOnClickListener(mOnClickListener);

		mView.findViewById(R.id.magazine_cover_dialog_btn_filter)
				.setOnClickListener(mOnClickListener);

	}

	public void getWidthAndHeight(View view) {
		// UNSPECIFIED specs let the detached view take its natural wrap-content size, since no
		// parent constrains it yet.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();
	}

	public int getActualWidth() {
		return width;
	}

	public int getActualHeight() {
		return height;
	}

}
