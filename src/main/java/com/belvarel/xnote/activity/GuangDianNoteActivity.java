/*
 * Note-info page with a background image and two actions: the relate button opens
 * GuangDianBeaconActivity, and the publish image opens ChooseActivity with int extra type set to
 * 1. Both share one click listener that dispatches on the view id.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.Utils;

public class GuangDianNoteActivity extends ActivityBase {

	private Button mBtnRelate;
	private ImageView mIvNoteInfo;
	private ImageView mIvPublish;

	@Override
	protected void init() {

		setContentView(R.layout.activity_guang_dian_note_layout);
		super.init();
		setHeader();
		initView();
	}

	private void initView() {

		mBtnRelate = (Button) findViewById(R.id.guangdian_note_btn_relate);
		mIvNoteInfo = (ImageView) findViewById(R.id.guangdian_note_iv_info);
		mIvPublish = (ImageView) findViewById(R.id.guangdian_note_iv_publish);

		// Only the info image gets a bitmap here; the publish image keeps what its layout defines.
		mIvNoteInfo.setImageDrawable(Utils.readBitmap(this, R.drawable.guangdian_note_background));
		mBtnRelate.setOnClickListener(mOnClickListener);
		mIvPublish.setOnClickListener(mOnClickListener);
	}

	private void setHeader() {

		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.guangdian_note_tittle_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// There is no default branch, so clicks from any other view do nothing.
			switch (v.getId()) {
			case R.id.guangdian_note_btn_relate:
				Intent intent = new Intent();
				intent.setClass(GuangDianNoteActivity.this, GuangDianBeaconActivity.class);
				startActivity(intent);
				break;
			case R.id.guangdian_note_iv_publish:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 1);
				intentPhotes.setClass(GuangDianNoteActivity.this, ChooseActivity.class);
				startActivity(intentPhotes);
				break;
			}
		}
	};
}
