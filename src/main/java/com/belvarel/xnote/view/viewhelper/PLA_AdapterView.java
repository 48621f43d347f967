package com.belvarel.xnote.view.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the "Pinterest like" lists: a ViewGroup whose children come from an adapter, with an
 * item click listener. Positions count the list's header views first.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener, if any, and plays the click sound. Returns whether a listener
	 * was called.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
