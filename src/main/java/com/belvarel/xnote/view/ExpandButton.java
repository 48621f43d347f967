/*
 * A layout showing an icon, a title and an optional tip, where the icon switches between a normal
 * and an expanded bitmap. The attribute constructor reads both bitmaps, both strings and the two
 * flags from XML, inflates the layout and calls load once to apply them all. Each setter
 * afterwards changes one part and keeps its field in step, so IsExpand reports the last value set.
 * No listener is notified, so callers decide when to toggle.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;

public class ExpandButton extends LinearLayout {

	private Bitmap normalBitmap;
	private Bitmap expandBitmap;

	private String titleStr;
	private String tipStr;

	private Boolean isExpand;
	private Boolean isTip;

	private ImageView mIcoView;
	private TextView mTvTitle;
	private TextView mTvTip;

	public ExpandButton(Context context) {
		this(context, null);
	}

	public ExpandButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandButton);
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// Cases are positions in the R.styleable.ExpandButton array from getIndex. An absent
			// bitmap stays null and leaves the icon untouched, and an absent string stays null.
			switch (attr) {
			case 0:
				normalBitmap = BitmapFactory.decodeResource(getResources(),
						a.getResourceId(attr, 0));
				break;
			case 1:
				expandBitmap = BitmapFactory.decodeResource(getResources(),
						a.getResourceId(attr, 0));
				break;
			case 2:
				titleStr = a.getString(attr);
				break;
			case 3:
				tipStr = a.getString(attr);
				break;
			case 4:
				// isExpand and isTip stay null unless these attributes are set, and load() treats
				// a missing one as false.
				isExpand = a.getBoolean(attr, false);
				break;
			case 5:
				isTip = a.getBoolean(attr, false);
				break;
			}
		}

		a.recycle();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.expand_button_layout, this);

		mIcoView = (ImageView) findViewById(R.id.expand_iv_ico);
		mTvTitle = (TextView) findViewById(R.id.expand_tv_title);
		mTvTip = (TextView) findViewById(R.id.expand_tv_tip);

		load();
	}

	private void load() {

		if (Boolean.TRUE.equals(isExpand)) {
			if (expandBitmap != null) {
				mIcoView.setImageBitmap(expandBitmap);
			}
		} else {
			if (normalBitmap != null) {
				mIcoView.setImageBitmap(normalBitmap);
			}
		}

		if (Boolean.TRUE.equals(isTip)) {
			mTvTip.setVisibility(View.VISIBLE);
		} else {
			mTvTip.setVisibility(View.GONE);
		}

		mTvTitle.setText(titleStr);
		// The tip text is set even while the tip is hidden, so a later setTip(true) shows it
		// without another setText.
		mTvTip.setText(tipStr);

	}

	public void setExpand(boolean expand) {
		isExpand = expand;
		if (isExpand) {
			if (expandBitmap != null) {
				mIcoView.setImageBitmap(expandBitmap);
			}
		} else {
			if (normalBitmap != null) {
				mIcoView.setImageBitmap(normalBitmap);
			}
		}
	}

	/**
	 * Returns null when the expanded attribute was never set and setExpand was never called.
	 */
	public Boolean IsExpand() {
		return isExpand;
	}

	public void setTitle(String title) {
		titleStr = title;
		mTvTitle.setText(titleStr);
	}

	public void setTipContent(String tip) {
		tipStr = tip;
		mTvTip.setText(tipStr);
	}

	public void setTip(boolean visibale) {
		isTip = visibale;
		if (isTip) {
			mTvTip.setVisibility(View.VISIBLE);
		} else {
			mTvTip.setVisibility(View.GONE);
		}
	}
}
