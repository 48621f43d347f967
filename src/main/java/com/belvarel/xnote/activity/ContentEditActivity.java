/*
 * Lets the user edit one text value, passed in the intent extras "content", "title" and "length",
 * and hands the edited text back to the caller. Input passes Utils.emojiFilter and a cap of
 * "length" characters, while a counter shows how many remain. The header's save button returns the
 * text as the "content" extra with RESULT_OK and closes, or shows a toast when Utils.isNull
 * rejects the field.
 */
package com.belvarel.xnote.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.Utils;

/**
 * 编辑内容
 */
public class ContentEditActivity extends ActivityBase{
	/**
	 * 编辑内容
	 */
	private EditText mEdtContent;
	/**
	 * 剩余内容提示
	 */
	private TextView mTxtSurplus;
	/**
	 * 最大输入内容长度
	 */
	private int maxLength;
	
	@Override
	protected void init(){
		setContentView(R.layout.activity_content_edit_layout);
		super.init();
		setHeader();
		mEdtContent = (EditText)findViewById(R.id.content_edit_edt_message);
		mTxtSurplus = (TextView)findViewById(R.id.content_edit_tv_surplus);
		// Bundle.getInt returns 0 when "length" is absent, which leaves a length cap of 0.
		maxLength = getIntent().getExtras().getInt("length");
		mEdtContent.setFilters(new InputFilter[]{Utils.emojiFilter, new InputFilter.LengthFilter(maxLength)});
		// The watcher and filters are attached before setContent, so the incoming text also passes
		// the filters and the counter is already correct when the screen opens.
		mEdtContent.addTextChangedListener(mTextWatcher);
		setContent();
	}
	/**
	 * 显示标题栏
	 */
	private void setHeader(){
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(getIntent().getStringExtra("title"));
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_save_str);
		mFirstTvDo.setOnClickListener(mOnClickListener);
	}
	/**
	 * 显示传入的内容
	 */
	private void setContent(){
		mEdtContent.setText(getIntent().getStringExtra("content"));
	}
	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyBoard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 按钮点击监听
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick flags as repeats are ignored.
			if(Utils.isFastDoubleClick()){
				return;
			}
			switch(v.getId()){
			case R.id.common_first_header_tv_do:
				if(!Utils.isNull(mEdtContent)){
					// The keyboard is hidden before finish, using the edit field's window token.
					hideSoftKeyBoard();
					Intent intentEdit = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("content", mEdtContent.getText().toString());
					intentEdit.putExtras(bundle);
					setResult(Activity.RESULT_OK, intentEdit);
					finish();
				}else{
					showToast(getResources().getString(R.string.content_edit_text_empty_str));
				}
				break;
			}
		}
	};
	/**
	 * 输入监听，更新剩余字数提示
	 */
	private TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the chars of the current text: with a cap of 140 and 25 typed characters, the
			// tip shows 115.
			mTxtSurplus.setText(String.format(getResources().getString(R.string.content_edit_text_surplus_tip_str)
					, maxLength - s.toString().length()));
		}
		
	};
}
