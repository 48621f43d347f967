/*
 * Popup that slides up from the bottom, shows a grid of share targets and sends each tap to the
 * social share controller passed in. The grid position selects the platform, and most positions
 * first ask the controller's SSO handler whether the client app is installed, showing a toast
 * instead of sharing if it is not. Sina goes through shareSina, which makes sure the controller
 * entity is initialized and deletes the stored Sina authorization before sharing. Every tap
 * dismisses the popup whether or not a share started.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.ShareAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class ShareBoard extends PopupWindow{
	
	private Activity mActivity;
	private UMSocialService mController;
	
	public ShareBoard(Activity activity, UMSocialService controller) {
		super(activity);
		mActivity = activity;
		mController = controller;
		initView(activity);
	}
	
	private void initView(Context context) {
		// Inflated with a null parent because it becomes the popup's content view.
		View v = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		GridView gv = (GridView) v.findViewById(R.id.share_gridview);
		ShareAdapter adapter = new ShareAdapter(context);
		gv.setAdapter(adapter);
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events such as back while it is shown.
		setFocusable(true);

		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		setBackgroundDrawable(dw);
		gv.setOnItemClickListener(new ShareItemClickListener(this));
	}
	
	private class ShareItemClickListener implements AdapterView.OnItemClickListener{
		private PopupWindow pop = null;
		
		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UMSsoHandler handler ;
			// Positions are read as 0 WeChat, 1 QQ, 2 Sina, 3 WeChat moments and 4 Qzone, so the
			// grid's item order must follow this mapping.
			switch(position) {
			case 0:
			    handler = mController.getConfig().getSsoHandler(SHARE_MEDIA.WEIXIN.getReqCode());
				//判断是否安装了微信客户端，已安装则返回TRUE
				if(handler.isClientInstalled()){
				   //直接调用分享
					Log.i("ShareBoard", "weixin");
					performShare(SHARE_MEDIA.WEIXIN);
				}else{
					Toast.makeText(mActivity, "微信版本过低或无安装微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				handler = mController.getConfig().getSsoHandler(SHARE_MEDIA.QQ.getReqCode());
				//判断是否安装了QQ客户端，已安装则返回TRUE
				if(handler.isClientInstalled()){
				   //直接调用分享
					performShare(SHARE_MEDIA.QQ);
				}else{
					Toast.makeText(mActivity, "QQ版本过低或无安装QQ客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				shareSina();
				break;
			case 3:
				// Moments sharing goes straight to performShare without an installed-client check.
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case 4:
				handler = mController.getConfig().getSsoHandler(SHARE_MEDIA.QZONE.getReqCode());
				//判断是否安装了QQ客户端，已安装则返回TRUE
				if(handler.isClientInstalled()){
				   //直接调用分享
					performShare(SHARE_MEDIA.QZONE);
				}else{
					Toast.makeText(mActivity, "QQ版本过低或无安装QQ客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			} 
			// Runs after every branch, including the not-installed toasts and unknown positions,
			// so any tap closes the popup.
			pop.dismiss();
		}
	}

	/**
	 * Initializes the controller entity if needed, then deletes the stored Sina authorization and
	 * shares once the delete completes. Either delete status leads to performShare. If
	 * initialization reports a status other than 200, nothing is shared and no toast appears.
	 */
	private void shareSina() {
		if (!mController.getEntity().mInitialized) {
			mController.initEntity(mActivity, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {

				}
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if (status == 200) {
						//初始化成功，删除授权
						mController.deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
							@Override
							public void onStart() {
								
							}
							@Override
							public void onComplete(int status, SocializeEntity entity) {
								if (status == 200) {
									//重新授权
									performShare(SHARE_MEDIA.SINA);
								}else {
									//重新授权
									performShare(SHARE_MEDIA.SINA);
								}
							}
						});
					}
				}
			});
		}else {
			//已经初始化过了，取消授权再重新授权
			mController.deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if (status == 200) {
						performShare(SHARE_MEDIA.SINA);
					}else {
						performShare(SHARE_MEDIA.SINA);
					}
				}
			});
		}
	}
	
	/**分享到指定平台*/
	private void performShare(final SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				Log.i("ShareBoard", "分享中");
					
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				//清除监听
				mController.getConfig().cleanListeners();
			}
		});
	}
}
