/*
 * A bottom popup with two ways to present: a Weixin share through the given Umeng social
 * controller, or picking a contact from the device contacts. Clicks are ignored when
 * Utils.isFastDoubleClick reports a quick repeat, and each handled click closes the popup. The
 * share reports its start and its success (code 200) to a PresentByWeixinListener. The contact
 * result goes to the activity with request code 1.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.provider.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class PresentBoard extends PopupWindow{
	
	private ImageButton mWeixinBtn, mPhoneBtn;
	private Activity mActivity;
	private UMSocialService mController;
	
	private PresentByWeixinListener mListener;
	
	/**
	 * The activity is used for toasts, resources and starting the contact picker. The controller
	 * must already have a Weixin SSO handler configured, because its lookup result is used without
	 * a null check.
	 */
	public PresentBoard(Activity activity, UMSocialService controller){	
		super(activity);
		mActivity = activity;
		mController = controller;
		initView(activity);
	}
	
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.coupon_present_pop_layout, null);
		mWeixinBtn = (ImageButton)view.findViewById(R.id.coupon_present_weixin_imgbtn);
		mPhoneBtn = (ImageButton)view.findViewById(R.id.coupon_present_phone_imgbtn);
		mWeixinBtn.setOnClickListener(mOnClickListener);
		mPhoneBtn.setOnClickListener(mOnClickListener);
		setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.couponpopbgcolor));
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.coupon_present_weixin_imgbtn:
					UMSsoHandler wxSsoHandler = mController.getConfig()
							.getSsoHandler(SHARE_MEDIA.WEIXIN.getReqCode());

					// Without the client installed, a short toast is shown instead; the popup
					// closes in both cases.
					if (wxSsoHandler.isClientInstalled()) {
						Log.i("sharelog", "weixin");
						performShare(SHARE_MEDIA.WEIXIN);
					} else {
						Toast.makeText(mActivity,
								"微信版本过低或无安装微信客户端", Toast.LENGTH_SHORT)
								.show();
					}
					dismiss();
					break;

				case R.id.coupon_present_phone_imgbtn:
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// Request code 1 is the value the activity's onActivityResult must match to
					// read the picked contact.
					mActivity.startActivityForResult(intent, 1);
					dismiss();
					break;
				}
			}
		}
	};
	
	/**
	 * onStart always notifies the listener. onComplete notifies it only when eCode is 200, and it
	 * calls cleanListeners on the controller's config after every completion, whether or not it
	 * succeeded.
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Log.i("sharelog", "分享中");
				if( mListener != null ){
					mListener.presentByWeixinStarted();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity postData) {
				Log.d("XXX", "onComplete");
				if( mListener != null && eCode == 200 ){
					mListener.presentByWeixinFinished();
				}
				mController.getConfig().cleanListeners();
			}

		});
	}
	
	public interface PresentByWeixinListener{
		public void presentByWeixinStarted();
		public void presentByWeixinFinished();
	};
	
	public void setWeixinPresentListener( PresentByWeixinListener listener ){
		mListener = listener;
	}
}
