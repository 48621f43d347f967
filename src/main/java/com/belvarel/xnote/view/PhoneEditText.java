/*
 * An EditText that regroups its text on every change: separators are removed, then put back after
 * the first three characters and after each further group of four. The caret is put back after the
 * same digit, and a listener is told whenever the text length equals the limit. The watcher
 * removes itself around setText so its own rewrite does not start another pass.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class PhoneEditText extends EditText{

	/**
	 * Separator placed between groups; a single space by default.
	 */
	private String spaceStr = " ";
	/**
	 * Total length, separators included, at which onFinish fires. The default 13 fits 11
	 * characters grouped 3-4-4 plus two separators.
	 */
	private int    limit = 13;
	private OnPhoneTextListener mOnPhoneTextListener;
	
	public PhoneEditText(Context context){
		this(context, null);
	}
	
	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setSpace(String space){
		spaceStr = space;
	}
	
	public void setLimit(int limit){
		this.limit = limit;
	}
	
	public void setOnPhoneTextListener(OnPhoneTextListener listener){
		mOnPhoneTextListener = listener;
	}
	
	private void init(){
		addTextChangedListener(new PhoneTextWatcher());
	}
	
	public interface OnPhoneTextListener{
		void onFinish(View view);
	}
	
	private class PhoneTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int index = 0;
			String telString = s.toString();
			String finalString = "";
			telString = telString.replace(spaceStr, "");
			// The tests are strict, so no separator is ever left at the end. Example: "1381234"
			// becomes "138 1234", "13812345678" becomes "138 1234 5678", and exactly three
			// characters stay ungrouped.
			if(3 < telString.length()){
				finalString += telString.substring(index, 3);
				finalString += spaceStr;
				index += 3;
			}
			while(index + 4 < telString.length()){
				finalString += telString.substring(index, index + 4);
				finalString += spaceStr;
				index += 4;
			}
			finalString += telString.substring(index, telString.length());
			// Counts the non-separator characters up to the end of the edit, then walks the new
			// text past the same number of them, skipping separators, to find the caret position.
			int digits = s.subSequence(0, start + count).toString().replace(spaceStr, "").length();
			int cursor = 0;
			int seen = 0;
			while (cursor < finalString.length() && seen < digits) {
				// The empty check stops the walk from looping forever, because an empty separator
				// matches at every position and advances by zero.
				if (!spaceStr.isEmpty() && finalString.startsWith(spaceStr, cursor)) {
					cursor += spaceStr.length();
				} else {
					cursor++;
					seen++;
				}
			}
			removeTextChangedListener(this);
			setText(finalString);
			// The cursor is kept after the same digit it followed before regrouping.
			setSelection(cursor);
			addTextChangedListener(this);
			// Fires on every change that leaves exactly limit characters, not only the first one.
			if (finalString.length() == limit && mOnPhoneTextListener != null) {
				mOnPhoneTextListener.onFinish(PhoneEditText.this);
			}
		}

	}
}
