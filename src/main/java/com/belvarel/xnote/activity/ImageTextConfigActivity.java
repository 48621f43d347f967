/*
 * Lets the user edit the title, summary and cover of a note received in the intent, then send them
 * as an image-text request. A preview made of title, time, detail and cover views sits beside two
 * editors. One TextWatcher copies each edit from whichever editor has focus into the preview, and
 * a cover picked in ChooseActivity is stored as the cover view's tag. On confirm, sendImageText
 * checks the preview texts, builds a RequestSendImageText, hands it with the cover to a new
 * ImageTextUploader, calls start, and then returns RESULT_OK and finishes without waiting for the
 * upload.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.ImageTextUploader;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.RequestSendImageText;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageTextConfigActivity extends ActivityBase {

	TextView mSingleTitle;
	TextView mSingleTime;
	TextView mSingleDetail;
	ImageView mSingleCover;
	
	EditText mEdtTitle;
	EditText mEdtDetail;
	Button mChangeCover;
	
	/**
	 * Request code matched in onActivityResult to recognise the result of the cover picker.
	 */
	private final static int COVER_SELECT = 1;
	BaseNote mNote;
	
	// Rejects any input that contains emoji characters
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dst, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(src);
			// By the InputFilter contract, returning "" drops the whole inserted text when any
			// character matches, and returning null keeps the inserted text as typed.
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};
	
	@Override
	protected void init() {
		setContentView(R.layout.activity_image_text_config_layout);
		super.init();
		setHeader();
		mSingleTitle = (TextView)findViewById(R.id.image_text_config_title);
		mSingleTime = (TextView)findViewById(R.id.image_text_config_time);
		mSingleDetail = (TextView)findViewById(R.id.image_text_config_detail);
		mSingleCover = (ImageView)findViewById(R.id.image_text_config_view);
		
		mChangeCover = (Button)findViewById(R.id.image_text_config_btn_cover);
		mEdtTitle = (EditText)findViewById(R.id.image_text_config_edit_title);
		mEdtDetail = (EditText)findViewById(R.id.image_text_config_edit_detail);
		mChangeCover.setOnClickListener(mOnClickListener);
		mEdtTitle.addTextChangedListener(mTextWatcher);
		mEdtDetail.addTextChangedListener(mTextWatcher);
		// The emoji filter runs before the length filter; titles are capped at 32 characters and
		// details at 500.
		mEdtTitle.setFilters(new InputFilter[] { emojiFilter,new InputFilter.LengthFilter(32) });
		mEdtDetail.setFilters(new InputFilter[] { emojiFilter,new InputFilter.LengthFilter(500) });
        getIntentData();
	}
	
	private void setHeader(){
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.image_text_config_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_ensure_str);
		mFirstTvDo.setOnClickListener(mOnClickListener);

	}
	
	private void getIntentData() {
		mNote = (BaseNote)getIntent().getSerializableExtra("note");
		// When no note was passed, setCoverView skips every step and the preview stays as laid
		// out.
		setCoverView();
	}
	
	private void setCoverView(){
		if(mNote != null){
			mSingleTitle.setText(mNote.getTitle());
			mEdtTitle.setText(mNote.getTitle());
			mSingleTime.setText(FormatProvider.getFullTime(mNote.getCreateDate(), "HH:mm"));
			BaseImage cover = mNote.getCover();
			if(cover.getLoadWay()){
				mSingleCover.setTag(mNote.getCover().getUrl());
				ImageProvider.Loader.displayImage("file://"+mNote.getCover().getUrl(),mSingleCover, ImageProvider.NormalOptionsWithFadeAndExif);
			}else{
				ImageProvider.Loader.displayImage(mNote.getCover().getUrl(),mSingleCover, ImageProvider.NormalOptionsWithFadeAndExif);
			}
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_first_header_tv_do:
				sendImageText();
				break;
			case R.id.image_text_config_btn_cover:
				Intent intentPhotes = new Intent();
                intentPhotes.putExtra("type", 3);
                intentPhotes.setClass(ImageTextConfigActivity.this, ChooseActivity.class);
                startActivityForResult(intentPhotes, COVER_SELECT);
				break;
			}
		}
	};
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Both editors share this watcher, so the editor that has focus decides which preview
			// line receives the text.
			if(mEdtTitle.isFocused()){
				mSingleTitle.setText(s.toString());
			}else if(mEdtDetail.isFocused()){
				mSingleDetail.setText(s.toString());
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case COVER_SELECT:
			// Only RESULT_OK reads the "imagesPath" list; a cancelled pick leaves the current
			// cover and tag unchanged.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				updateCover(bundle.getStringArrayList("imagesPath"));
			}
				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void updateCover(List<String> coverStrs) {
		// Only the first path is used; storing it as the tag makes sendImageText send it as a
		// local cover.
		mSingleCover.setTag(coverStrs.get(0));
		ImageProvider.Loader.displayImage("file://"+coverStrs.get(0),mSingleCover, ImageProvider.NormalOptionsWithFadeAndExif);
	
	}
	private void sendImageText(){
		if(checkNetwork() && checkSend()){
			BaseImage cover = mNote.getCover();
			
			// A non-null tag means a local image, either the note's own file or a picked one. It
			// replaces the note's cover with a new BaseImage whose load way is true.
			if(mSingleCover.getTag()!= null){
				cover = new BaseImage();
				cover.setLoadWay(true);
				cover.setUrl(mSingleCover.getTag().toString());
			}
			RequestSendImageText request = new RequestSendImageText();
			request.setArticleId(mNote.getId());
			// The request text is taken from the preview views, which mirror the editors through
			// mTextWatcher.
			request.setDetail(mSingleDetail.getText().toString());
			request.setTitle(mSingleTitle.getText().toString());
			ImageTextUploader uploader = new ImageTextUploader();
			uploader.init();
			uploader.setCover(cover);
			uploader.setRquest(request);
			uploader.start();
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private Boolean checkSend(){
		Boolean b = true;
		// The title is checked first, so when both texts are empty only the title toast is shown
		// and false is returned.
		if(!(mSingleTitle.length() > 0 && !isBlank(mSingleTitle.getText().toString()))){
			showToast("图文标题不能为空",Toast.LENGTH_SHORT);
            b = false;
        }else if(!(mSingleDetail.length() > 0 && !isBlank(mSingleDetail.getText().toString()))){
        	showToast("图文摘要内容不能为空",Toast.LENGTH_SHORT);
			b = false;
		}
		return b;
	}
	
	/**
	 * Null, empty and whitespace-only strings count as blank; for example, "   " trims to length 0
	 * and returns true.
	 */
	private Boolean isBlank(String str){
		if(str == null || str.length() <= 0)
			return true;
		if(str.trim().length() == 0)
			return true;
		else return false;
	}
}
