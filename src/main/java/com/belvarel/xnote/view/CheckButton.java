/*
 * A layout holding one icon that switches between a checked and a normal bitmap. The attribute
 * constructor reads both bitmaps and the starting state from XML, inflates the layout, then calls
 * load to show the matching icon. Later, setChecked changes the state, notifies the listener and
 * swaps the icon. The context-only constructor inflates the layout but sets no bitmaps, so its
 * icon keeps whatever the layout gives it.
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

import com.belvarel.xnote.R;

public class CheckButton extends LinearLayout {

	private Bitmap normalBitmap;
	private Bitmap checkBitmap;

	private Boolean isChecked = false;

	private ImageView mIcoView;

	private OnCheckListener mOnCheckListener;

	public CheckButton(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.check_button_layout, this);
		mIcoView = (ImageView) findViewById(R.id.check_button_iv_ico);
	}

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CheckButton);
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// Cases are positions in the R.styleable.CheckButton array returned by getIndex, not
			// resource ids. A bitmap whose attribute is absent stays null, and the icon is then
			// left as the layout set it.
			switch (attr) {
			case 0:
				checkBitmap = BitmapFactory.decodeResource(getResources(),
						a.getResourceId(attr, 0));
				break;
			case 1:
				normalBitmap = BitmapFactory.decodeResource(getResources(),
						a.getResourceId(attr, 0));
				break;
			case 2:
				// isChecked stays false unless this attribute is set in XML.
				isChecked = a.getBoolean(attr, false);
				break;
			}
		}

		// All needed values are already copied into fields, so the TypedArray can be recycled
		// before inflating.
		a.recycle();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.check_button_layout, this);

		mIcoView = (ImageView) findViewById(R.id.check_button_iv_ico);

		load();
	}

	private void load() {

		if (isChecked) {
			if (checkBitmap != null) {
				mIcoView.setImageBitmap(checkBitmap);
			}
		} else {
			if (normalBitmap != null) {
				mIcoView.setImageBitmap(normalBitmap);
			}
		}

	}

	public void setChecked(boolean check) {
		// Only a real change does anything: passing the current state fires no callback and leaves
		// the icon alone. The listener is told before the icon is swapped.
		if (isChecked != check) {
			isChecked = check;
			if (mOnCheckListener != null) {
				mOnCheckListener.onCheckedChanged(this, isChecked);
			}
			if (isChecked) {
				if (checkBitmap != null) {
					mIcoView.setImageBitmap(checkBitmap);
				}
			} else {
				if (normalBitmap != null) {
					mIcoView.setImageBitmap(normalBitmap);
				}
			}
		}
	}

	public Boolean IsChecked() {
		return isChecked;
	}

	public void setOnCheckListener(OnCheckListener listener) {
		mOnCheckListener = listener;
	}

	public interface OnCheckListener {
		public void onCheckedChanged(View view, boolean isChecked);
	}

}
