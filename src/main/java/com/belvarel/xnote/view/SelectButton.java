/*
 * Compound view that inflates an icon-and-title layout and switches the icon between two bitmaps
 * according to a checked flag. The XML constructor reads the bitmaps, title and initial state from
 * styled attributes, inflates the layout and then calls load to show them. Later, setChecked swaps
 * the icon and notifies the registered listener, but only when the state actually changes.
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

public class SelectButton extends LinearLayout {
	private Bitmap normalBitmap;
	private Bitmap checkBitmap;
	private String titleStr;
	/**
	 * Boxed flag that stays unchecked when the XML sets no value for it.
	 */
	private Boolean isCheck = false;
	
	private ImageView mIcoView;
	private TextView mTitleView;
	
	private OnSelectedChangeListener mSelectedChangeListener;
	
	public SelectButton(Context context) {
		super(context);
	}
	
	public  SelectButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectButton);
		
		// getIndex returns positions within R.styleable.SelectButton, so each case number is an
		// index into that array; index 0, for example, decodes the unchecked icon. Only attributes
		// actually set in XML are visited.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i ++) {
			int attr = a.getIndex(i);
			
			switch(attr) {
			case 0:
				normalBitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
				break;
			case 1:
				checkBitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
				break;
			case 2:
				titleStr = a.getString(attr);
				break;
			case 3:
				isCheck = a.getBoolean(attr, false);
				break;
			default:
				break;
			}
		}
		// Must come after every read, because the TypedArray cannot be used once it is recycled.
		a.recycle();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the layout's children children of this LinearLayout, which is
		// why findViewById below can locate them.
		inflater.inflate(R.layout.select_button_layout, this);
		
		mIcoView = (ImageView) findViewById(R.id.select_button_iv_ico);
		mTitleView = (TextView) findViewById(R.id.select_button_tv_title);
		
		load();
	}
	
	/**
	 * Shows the icon for the current state and the title; a missing bitmap or title leaves
	 * whatever the layout itself defines.
	 */
	private void load() {
		if (isCheck) {
			if (checkBitmap != null) {
				mIcoView.setImageBitmap(checkBitmap);
			}
		}else {
			if (normalBitmap != null) {
				mIcoView.setImageBitmap(normalBitmap);
			}
		}
		
		if (titleStr != null) {
			mTitleView.setText(titleStr);
		}
	}
	
	public void setTitle(String title) {
		if (title != null) {
			mTitleView.setText(title);
		}
	}
	
	public void setChecked(boolean check) {
		// A call with the current state is ignored and the listener does not fire; otherwise the
		// listener is called before the icon is swapped.
		if (isCheck != check) {
			isCheck = check;
			
			if (mSelectedChangeListener != null) {
				mSelectedChangeListener.onCheckedChanged(this, isCheck);
			}

			if (isCheck) {
				if (checkBitmap != null) {
					mIcoView.setImageBitmap(checkBitmap);
				}
			}else {
				if (normalBitmap != null) {
					mIcoView.setImageBitmap(normalBitmap);
				}
			}
		}
	}
	
	public Boolean IsChecked() {
		return isCheck;
	}

	public interface OnSelectedChangeListener {
		 public void onCheckedChanged(View buttonView, boolean isChecked);
	}
	
	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		mSelectedChangeListener = listener;
	}
}
