/*
 * Static info page with a titled header, a back control and two images loaded once through
 * Utils.readBitmap, and no listeners or state beyond the two view fields.
 */
package com.belvarel.xnote.activity;

import android.view.View;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.provider.Utils;

public class GuangDianBeaconActivity extends ActivityBase {

	private ImageView mIvBeaconInfo;
	private ImageView mIvCommunityInfo;
	
	@Override
	protected void init() {

		// The layout is set first so that setHeader and initView can find their views.
		setContentView(R.layout.activity_guang_dian_beacon_layout);
		super.init();
		setHeader();
		initView();
	}

	private void initView() {

		mIvBeaconInfo = (ImageView) findViewById(R.id.guangdian_beacon_iv_beacon);
		mIvBeaconInfo.setImageDrawable(Utils.readBitmap(this, R.drawable.guangdian_beacon_ico));
		mIvCommunityInfo= (ImageView) findViewById(R.id.guangdian_beacon_iv_community);
		mIvCommunityInfo.setImageDrawable(Utils.readBitmap(this, R.drawable.guangdian_community_ico));
	}
	
	private void setHeader() {

		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.guangdian_beacon_tittle_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}
}
