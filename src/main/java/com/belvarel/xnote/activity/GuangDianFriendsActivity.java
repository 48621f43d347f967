/*
 * Invite-friends page: init shows a header and a background image, then prepares the shared
 * ShareHelper with this activity as its context, its platforms and, when a user is cached, content
 * built from that user. The invite button only opens ShareHelper's custom share panel, so it
 * relies on setShare having run during init. Results from other activities go to the social SDK's
 * SSO handler for the matching request code, so a sign-in started through a share platform can
 * finish.
 */
package com.belvarel.xnote.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.ShareHelper;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.Utils;
import com.umeng.socialize.sso.UMSsoHandler;

public class GuangDianFriendsActivity extends ActivityBase {

	private Button mBtnInvite;

	private ImageView mIvFriendsInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = ShareHelper.getInstance().getController().getConfig()
				.getSsoHandler(requestCode);
		// Request codes with no registered SSO handler are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void init() {

		setContentView(R.layout.activity_guang_dian_friends_layout);
		super.init();
		setHeader();
		initView();
		setShare();
	}

	private void initView() {

		mBtnInvite = (Button) findViewById(R.id.guangdian_friends_btn_invite);
		mIvFriendsInfo = (ImageView) findViewById(R.id.guangdian_friends_image);
		mIvFriendsInfo.setImageDrawable(Utils.readBitmap(this, R.drawable.guangdian_friends_background));
		mBtnInvite.setOnClickListener(mOnClickListener);
	}

	private void setHeader() {

		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.guangdian_friends_tittle_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
	}

	/**
	 * Every click on this listener opens the share panel; it is attached only to the invite
	 * button.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ShareHelper.getInstance().openCustomShare();
		}
	};

	private void setShare() {

		ShareHelper.getInstance().setContext(this);
		ShareHelper.getInstance().addPlatform();
		UserModel user = AppHandler.getInstance().getUserInfo();
		// With no cached user, no friend content is set here.
		if (user != null) {
			ShareHelper.getInstance().setFriendsContent(user);
		}
	}
}
