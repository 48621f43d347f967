/*
 * Creates or edits a coupon, uploading its cover image first when the cover still needs it. After
 * init and the setters, start runs startUpload on a worker thread. That either uploads the cover,
 * whose callback stores the new image id and size and then re-enters startUpload, or calls
 * sendCoupon directly. sendCoupon turns the server reply into a Message that handleMessage sends
 * on to a success update or a failure toast, both chosen by isEdit.
 */
package com.belvarel.xnote.handler;

import android.graphics.Point;
import android.os.Message;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.RequestCreateCoupon;
import com.belvarel.xnote.model.ResponseCoupon;
import com.belvarel.xnote.model.ResponseUploadPhoto;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.JsonProvider;

/**
 * 优惠券提交内容
 * 
 */
public class CouponUploader {

	/** 优惠券图片文件 */
	private BaseImage cover;
	/** 类型 */
	private Boolean isEdit;
	/** 优惠券信息 */
	private RequestCreateCoupon request;
	/** 文件上传 */
	private FileUploader uploader;

	/** Message类型 */
	private final int WHAT_SEND = 1;
	private final int WHAT_FAILED = 2;
	private final int WHAT_ERROR = 3;
	private final int WHAT_PHOTO_UPLOAD = 4;
	private final int WHAT_PHOTO_ERROR = 5;

	/**
	 * 构造函数
	 */
	public CouponUploader() {
		isEdit = false;
	}

	/**
	 * 设置封面图片
	 */
	public void setCover(BaseImage cover) {
		this.cover = cover;
	}

	/**
	 * 设置创建优惠券请求
	 */
	public void setRquest(RequestCreateCoupon request) {
		this.request = request;
	}

	/**
	 * 设置操作类型
	 */
	public void setType(Boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * 初始化
	 */
	public void init() {
		this.cover = null;
		this.request = null;
		this.isEdit = false;
		// init clears cover, request and mode, so setCover, setRquest and setType must come after
		// it. The FileUploader is created once and reused by later init calls.
		if (uploader == null) {
			uploader = new FileUploader();
			uploader.setOnUploadProcessListener(mOnUploadProcessListener);
			uploader.setReqHeight(1136);
			uploader.setReqWidth(640);
		}
	}

	/**
	 * 开始处理
	 */
	public void start() {
		Thread mThread = new UploadThread();
		mThread.start();
	}

	/**
	 * 开始创建优惠券
	 */
	private void startUpload() {
		// When the load flag is false, the cover's existing id is sent as is and no upload
		// happens.
		if (cover.getLoadWay()) {
			uploader.uploadFile(cover.getUrl(), "image",
					"https://dev.upload-host.example/media/image-save/save", null,
					AppHandler.getInstance().getSessionValue());
		} else {
			sendCoupon();
		}
	}

	/**
	 * 创建优惠券
	 */
	private void sendCoupon() {
		Message msg = new Message();
		try {
			// If request was never set, the NullPointerException here is caught below and reported
			// as WHAT_ERROR.
			request.setCover(cover.getId());
			ResponseCoupon response = null;
			if (isEdit) {
				response = AppHandler.getInstance().changeCoupon(request);
			} else {
				response = AppHandler.getInstance().createCoupon(request);
			}
			// A null response counts as an error. Otherwise isDone picks between handing the
			// coupon to uploadSuccess and handing the server code in arg1 to uploadFail.
			if (response == null) {
				msg.what = WHAT_ERROR;
			} else {
				if (response.isDone()) {
					msg.what = WHAT_SEND;
					msg.obj = response.getCoupon();
				} else {
					msg.what = WHAT_FAILED;
					msg.arg1 = response.getCode();
				}
			}
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = (Object) e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = (Object) e;
		}
		// handleMessage runs directly on this thread, so the toast or update is issued before
		// sendCoupon returns.
		handleMessage(msg);
	}

	/**
	 * 发表优惠券失败
	 * 
	 * @param code
	 *            错误码
	 * @param isNormal
	 *            系统错误
	 */
	private void uploadFail(int code, boolean isNormal) {
		// Both branches show the same tip for the current mode, so code does not change the
		// message. An edit always gets the change-failed tip and a create the create-failed tip.
		if (isNormal) {
			if (isEdit) {
				AppHandler.getInstance().showToast(
						R.string.create_coupon_send_change_failed_tip);
			} else {
				AppHandler.getInstance().showToast(
						R.string.create_coupon_send_create_failed_tip);
			}
		} else {
			if (isEdit) {
				AppHandler.getInstance().showToast(
						R.string.create_coupon_send_change_failed_tip);
			} else {
				AppHandler.getInstance().showToast(
						R.string.create_coupon_send_create_failed_tip);
			}
		}
	}

	/**
	 * 发表优惠券成功
	 */
	private void uploadSuccess(BaseCoupon coupon) {
		Message msg = new Message();
		msg.obj = coupon;
		// arg1 is 3 for an edit and 2 for a create, and both go to enableUpdate target 9 along
		// with the coupon in obj.
		if (isEdit) {
			msg.arg1 = 3;
			AppHandler.getInstance().enableUpdate(msg, 9);
			AppHandler.getInstance().showToast(
					R.string.create_coupon_change_success_tip);
		} else {
			msg.arg1 = 2;
			AppHandler.getInstance().enableUpdate(msg, 9);
			AppHandler.getInstance().showToast(
					R.string.create_coupon_create_success_tip);
		}
	}

	/**
	 * 消息响应函数
	 * 
	 * @param message
	 */
	private void handleMessage(Message message) {
		switch (message.what) {
		case WHAT_SEND:
			uploadSuccess((BaseCoupon) message.obj);
			break;
		case WHAT_FAILED:
			uploadFail(message.arg1, false);
			break;
		case WHAT_ERROR:
			uploadFail(0, true);
			break;
		case WHAT_PHOTO_UPLOAD:
			// Stores the uploaded image's id and size on the cover and clears its load flag. The
			// following startUpload then calls sendCoupon instead of uploading again.
			ResponseUploadPhoto resPhoto = (ResponseUploadPhoto) message.obj;
			cover.setId(resPhoto.getImage().getId());
			cover.setLoadWay(false);
			cover.setWidth(resPhoto.getImage().getWidth());
			cover.setHeight(resPhoto.getImage().getHeight());
			startUpload();
			break;
		case WHAT_PHOTO_ERROR:
			uploadFail(0, true);
			break;
		}
	}

	/**
	 * 发表线程
	 * 
	 */
	private class UploadThread extends Thread {

		@Override
		public void run() {
			try {
				startUpload();
			} catch (Exception e) {
				// Any RuntimeException thrown in the chain, such as one from an unset cover, ends
				// as one generic failure toast.
				uploadFail(0, true);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// 文件数据上传操作
	/**
	 * 上传回调事件监听器
	 */
	FileUploader.OnUploadProcessListener mOnUploadProcessListener = new FileUploader.OnUploadProcessListener() {
		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void initUpload(int fileSize) {
		}

		// Only a responseCode of 1 is parsed. A reply that is not done, a parse error, a missing
		// image or an other that is not a Point each become WHAT_PHOTO_ERROR.
		@Override
		public void onUploadDone(int responseCode, String message, Object other) {
			Message msg = new Message();
			// 1 表示上传成功
			if (responseCode == 1) {
				try {
					ResponseUploadPhoto resPhoto = JsonProvider.parseJson(
							message, ResponseUploadPhoto.class);
					if (resPhoto.isDone()) {
						msg.what = WHAT_PHOTO_UPLOAD;
						Point imgPoint = (Point) other;
						resPhoto.getImage().setWidth(imgPoint.x);
						resPhoto.getImage().setHeight(imgPoint.y);
						msg.obj = resPhoto;
					} else {
						msg.what = WHAT_PHOTO_ERROR;
					}
				} catch (Exception e) {
					msg.what = WHAT_PHOTO_ERROR;
				}
				handleMessage(msg);
			} else {
				msg.what = WHAT_PHOTO_ERROR;
				handleMessage(msg);
			}
		}
	};
}
