/*
 * Sends an image-text message either as a single item with a cover image or as a multi item
 * without one. start runs startUpload on a worker thread. In single mode a cover that still needs
 * uploading is sent through FileUploader first, and the upload callback stores the new image id
 * and size before re-entering startUpload. sendImageText then calls the single or multi AppHandler
 * method and hands the result to handleMessage. Failures show toasts that depend on the server
 * code, and success only triggers an update.
 */
package com.belvarel.xnote.handler;

import android.graphics.Point;
import android.os.Message;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestSendImageText;
import com.belvarel.xnote.model.ResponseUploadPhoto;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.JsonProvider;

/**
 * 图文信息提交内容
 * 
 */
public class ImageTextUploader {

	/** 缩略图文件 */
	private BaseImage cover;
	/** 类型 */
	private Boolean isSingle;
	/** 创建图文请求 */
	private RequestSendImageText request;
	/** 文件上传 */
	private FileUploader uploader;

	/** Message类型 */
	private final int WHAT_SEND = 1;
	private final int WHAT_FAILED = 2;
	private final int WHAT_ERROR = 3;
	/**
	 * The what values only have to be distinct within this class, because handleMessage is their
	 * only reader.
	 */
	private final int WHAT_PHOTO_UPLOAD = 5;
	private final int WHAT_PHOTO_ERROR = 6;

	/**
	 * 构造函数
	 */
	public ImageTextUploader() {
		// isSingle defaults to true, so a caller that never calls setType takes the single path
		// with its cover.
		isSingle = true;
	}

	/**
	 * 设置封面图片
	 */
	public void setCover(BaseImage cover) {
		this.cover = cover;
	}

	/**
	 * 设置创建图文请求
	 */
	public void setRquest(RequestSendImageText request) {
		this.request = request;
	}

	/**
	 * 设置操作类型
	 */
	public void setType(Boolean isSingle) {
		this.isSingle = isSingle;
	}

	/**
	 * 初始化
	 */
	public void init() {
		this.cover = null;
		this.request = null;
		this.isSingle = true;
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
	 * 开始发送图文信息
	 */
	private void startUpload() {
		// Because of the short circuit, cover is never read when isSingle is false, so multi mode
		// works with no cover set.
		if (isSingle && cover.getLoadWay()) {
			uploader.uploadFile(cover.getUrl(), "image",
					"https://dev.upload-host.example/media/image-save/save", null,
					AppHandler.getInstance().getSessionValue());
		} else {
			sendImageText();
		}
	}

	/**
	 * 创建图文信息
	 */
	private void sendImageText() {
		Message msg = new Message();
		try {
			BaseResponse response = null;
			// Only the single path attaches a cover id. The multi request goes out without one.
			if (isSingle) {
				request.setCoverId(cover.getId());
				response = AppHandler.getInstance().sendSingleImageText(request);
			} else {
				response = AppHandler.getInstance().sendMutiImageText(request);
			}
			if (response == null) {
				msg.what = WHAT_ERROR;
			} else {
				if (response.isDone()) {
					msg.what = WHAT_SEND;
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
		handleMessage(msg);
	}

	/**
	 * 发表失败
	 * 
	 * @param code
	 *            错误码
	 * @param isNormal
	 *            系统错误
	 */
	private void uploadFail(int code, boolean isNormal) {
		// isNormal is true for exceptions, null responses and photo failures, and they share one
		// generic tip.
		if (isNormal) {
			AppHandler.getInstance().showToast(
					R.string.image_text_send_failed_tip);
		} else {
			switch (code) {
			case 4107:
				// 未认证
				AppHandler.getInstance().showToast(
						R.string.image_text_select_no_verified_tip);
				break;
			case 4106:
				// 已经群发过
				AppHandler.getInstance().showToast(
						R.string.image_text_select_has_send_tip);
				break;
			case 4101:
				// 权限错误
				AppHandler.getInstance().showToast(
						R.string.image_text_select_no_author_tip);
				break;
			// Any other server code shows no toast at all, so the user sees no failure message for
			// it.
			default:
				break;
			}
		}
	}

	/**
	 * 发表成功
	 */
	private void uploadSuccess() {
		// Success shows no toast here. It only signals enableUpdate with true and target 1.
		AppHandler.getInstance().enableUpdate(true, 1);
	}

	/**
	 * 消息响应函数
	 * 
	 * @param message
	 */
	private void handleMessage(Message message) {
		switch (message.what) {
		case WHAT_SEND:
			uploadSuccess();
			break;
		case WHAT_FAILED:
			uploadFail(message.arg1, false);
			break;
		case WHAT_ERROR:
			uploadFail(0, true);
			break;
		case WHAT_PHOTO_UPLOAD:
			// Clearing the load flag sends the next startUpload call on to sendImageText instead
			// of a second upload.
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
