/*
 * Singleton around one Umeng UMSocialService. Callers set the current activity, register
 * platforms, fill the content with one of the set…Content methods, then open a ShareBoard or
 * PresentBoard at the bottom of that activity's window. Both boards get the same controller, so
 * they share the content set last. Each set call overwrites the text and media from the previous
 * one.
 */
package com.belvarel.xnote.handler;

import android.app.Activity;
import android.view.Gravity;

import com.belvarel.xnote.R;
import com.belvarel.xnote.finals.UrlFinals;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.UserCoupon;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.view.PresentBoard;
import com.belvarel.xnote.view.ShareBoard;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLEncoder;

/**
 * 分享(笔记, 优惠券, 邀请好友)及赠送优惠券
 */
public class ShareHelper {
	private static ShareHelper sInstance;

	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Used for string resources, images and the window the boards attach to; setContext must come
	 * before any content or board call.
	 */
	private Activity mActivity;

	public static ShareHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ShareHelper();
		}
		return sInstance;
	}

	public void setContext(Activity activity) {
		this.mActivity = activity;
	}

	public UMSocialService getController() {
		return mController;
	}

	/**
	 * 分享平台: 微信, 朋友圈, QQ, QQ空间, 新浪微博. 各平台的授权处理注册到分享服务的配置中
	 */
	public void addPlatform() {
		for (SHARE_MEDIA platform : new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA }) {
			mController.getConfig().setSsoHandler(platform, new UMSsoHandler());
		}
	}

	/**
	 * 赠送平台: 微信. 授权处理注册到分享服务的配置中
	 */
	public void addPresentPlatform() {
		mController.getConfig().setSsoHandler(SHARE_MEDIA.WEIXIN, new UMSsoHandler());
	}

	public void setShareContent(BaseNote note) {
		// The text is a format resource filled with the note title and SHARE_URL plus the note id;
		// the note's cover, if any, becomes the image.
		setContent(mActivity.getString(R.string.share_note_content_str, note.getTitle(),
				UrlFinals.SHARE_URL + note.getId()), note.getCover());
	}

	public void setCouponShareContent(BaseCoupon coupon) {
		setContent(mActivity.getString(R.string.share_coupon_content_str, coupon.getTitle(),
				UrlFinals.COUPON_SHARE_URL + coupon.getId()), coupon.getCover());
	}

	public void setPresentContent(UserCoupon userCoupon) {
		UserModel user = AppHandler.getInstance().getUserInfo();
		// A missing user or nick gives an empty name in both the text and the url.
		String userName = user == null || user.getNick() == null ? "" : user.getNick();
		String url;
		// The nick is URL-encoded as UTF-8 for the link. If encoding throws, the link is built
		// with an empty name while the text still shows the nick.
		try {
			url = String.format(UrlFinals.PRESENT_URL, userCoupon.getCode(), userCoupon
					.getCoupon().getId(), URLEncoder.encode(userName, "UTF-8"));
		} catch (Exception e) {
			url = String.format(UrlFinals.PRESENT_URL, userCoupon.getCode(), userCoupon
					.getCoupon().getId(), "");
		}
		setContent(mActivity.getString(R.string.share_present_content_str, userName,
				userCoupon.getCoupon().getTitle(), url), userCoupon.getCoupon().getCover());
	}

	public void setFriendsContent(UserModel user) {
		// Unlike the other content methods, the image is a fixed icon url and the link is
		// FRIENDS_INVITE_URL plus the user's url id.
		mController.setShareContent(mActivity.getString(R.string.share_friends_content_str,
				UrlFinals.FRIENDS_INVITE_URL + user.getUrlId()));
		mController.setShareMedia(new UMImage(mActivity, UrlFinals.FRIENDS_INVITE_ICO_URL));
	}

	/**
	 * Shared by the note, coupon and present methods: the text and the optional cover image go
	 * onto the one controller.
	 */
	private void setContent(String content, BaseImage cover) {
		mController.setShareContent(content);
		mController.setShareMedia(cover == null ? null : new UMImage(mActivity, cover.getUrl()));
	}

	/**
	 * 打开分享面板
	 */
	public void openCustomShare() {
		// A new board is made on each call and shown at the bottom of the decor view with no
		// offset.
		ShareBoard board = new ShareBoard(mActivity, mController);
		board.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 打开赠送面板
	 */
	public void openCouponPresent(PresentBoard.PresentByWeixinListener listener) {
		PresentBoard board = new PresentBoard(mActivity, mController);
		// The board reports a present through Weixin to this listener.
		board.setWeixinPresentListener(listener);
		board.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
