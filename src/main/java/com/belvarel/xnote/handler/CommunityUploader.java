/*
 * Submits a community post, creating or editing it, and first uploads its cover image when needed.
 * Callers run init, then setCover, setRquest and setType, then start. start runs startUpload on a
 * new thread, which either sends the cover through FileUploader or goes straight to sendCommunity.
 * When an upload succeeds, handleMessage writes the returned id and size onto the cover, clears
 * its load flag and calls startUpload again, which now reaches sendCommunity. Each outcome ends in
 * a toast through AppHandler, and a success also hands the community to enableUpdate.
 */
package com.belvarel.xnote.handler;

import android.graphics.Point;
import android.os.Message;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.RequestCreateCommunity;
import com.belvarel.xnote.model.ResponseCommunity;
import com.belvarel.xnote.model.ResponseUploadPhoto;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.JsonProvider;

/**
 * 论坛提交内容
 * 
 */
public class CommunityUploader {

	/** 活动图片文件 */
	private BaseImage cover;
	/** 类型 */
	private Boolean isEdit;
	/** 活动信息 */
	private RequestCreateCommunity request;
	/** 文件上传 */
	private FileUploader uploader;

	/** Message类型 */
	private final int WHAT_SEND = 1;
	/**
	 * handleMessage is the only reader of these codes, so each value only has to differ from the
	 * others in this class.
	 */
	private final int WHAT_FAILED = 2;
	private final int WHAT_ERROR = 3;
	private final int WHAT_PHOTO_UPLOAD = 4;
	private final int WHAT_PHOTO_ERROR = 5;

	/**
	 * 构造函数
	 */
	public CommunityUploader() {
		isEdit = false;
	}

	/**
	 * 设置封面图片
	 */
	public void setCover(BaseImage cover) {
		this.cover = cover;
	}

	/**
	 * 设置创建活动请求
	 */
	public void setRquest(RequestCreateCommunity request) {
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
		// The uploader and its listener are built only here. start therefore needs an earlier
		// init, or a cover that still has to be uploaded meets a null uploader, and the thread's
		// catch turns that into a generic failure toast.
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
		// The network calls are blocking, so the whole chain runs on a worker thread; the toasts
		// are handed from that thread to the main thread.
		Thread mThread = new UploadThread();
		mThread.start();
	}

	/**
	 * 开始创建论坛
	 */
	private void startUpload() {
		// A true load flag means the cover still has to be uploaded. The result then arrives
		// through mOnUploadProcessListener.onUploadDone, not as a return value.
		if (cover.getLoadWay()) {
			uploader.uploadFile(cover.getUrl(), "image",
					"https://dev.upload-host.example/media/image-save/save", null,
					AppHandler.getInstance().getSessionValue());
		} else {
			sendCommunity();
		}
	}

	/**
	 * 创建论坛
	 */
	private void sendCommunity() {
		Message msg = new Message();
		try {
			request.setCover(cover.getId());
			ResponseCommunity response = null;
			if (isEdit) {
				response = AppHandler.getInstance().changeCommunity(request);
			} else {
				response = AppHandler.getInstance().createCommunity(request);
			}
			// A null response is handled like an exception. A response that is not done carries
			// the server's code in arg1, and a done one carries the community in obj.
			if (response == null) {
				msg.what = WHAT_ERROR;
			} else {
				if (response.isDone()) {
					msg.what = WHAT_SEND;
					msg.obj = response.getCommunity();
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
	 * 发表活动失败
	 * 
	 * @param code
	 *            错误码
	 * @param isNormal
	 *            系统错误
	 */
	private void uploadFail(int code, boolean isNormal) {
		// isNormal is true for exceptions, null responses and photo failures, and it always shows
		// the plain failed tip for the current mode.
		if (isNormal) {
			if (isEdit) {
				AppHandler.getInstance().showToast(
						R.string.create_community_change_failed_tip);
			} else {
				AppHandler.getInstance().showToast(
						R.string.create_community_create_failed_tip);
			}
		} else {
			switch (code) {
			// Only code 1101 on a create shows the limit tip. With isEdit true, 1101 still gives
			// the change-failed tip, and any other code matches the isNormal branch.
			case 1101:
				// 发表数量超出限制
				if (isEdit) {
					AppHandler.getInstance().showToast(
							R.string.create_community_change_failed_tip);
				} else {
					AppHandler.getInstance().showToast(
							R.string.create_community_create_limit_tip);
				}
				break;
			default:
				if (isEdit) {
					AppHandler.getInstance().showToast(
							R.string.create_community_change_failed_tip);
				} else {
					AppHandler.getInstance().showToast(
							R.string.create_community_create_failed_tip);
				}
				break;
			}
		}
	}

	/**
	 * 发表活动成功
	 */
	private void uploadSuccess(BaseCommunity community) {
		// This Message only carries data to enableUpdate. arg1 is 2 for an edit and 1 for a
		// create, and an edit goes to targets 11 and 12 while a create goes only to 11.
		Message msg = new Message();
		msg.obj = community;
		if (isEdit) {
			msg.arg1 = 2;
			AppHandler.getInstance().enableUpdate(msg, 11);
			AppHandler.getInstance().enableUpdate(msg, 12);
			AppHandler.getInstance().showToast(
					R.string.create_community_change_success_tip);
		} else {
			msg.arg1 = 1;
			AppHandler.getInstance().enableUpdate(msg, 11);
			AppHandler.getInstance().showToast(
					R.string.create_community_create_success_tip);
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
			uploadSuccess((BaseCommunity) message.obj);
			break;
		case WHAT_FAILED:
			uploadFail(message.arg1, false);
			break;
		case WHAT_ERROR:
			uploadFail(0, true);
			break;
		case WHAT_PHOTO_UPLOAD:
			// Clearing the load flag before calling startUpload again is what routes the second
			// pass to sendCommunity. Without it, the same file would be uploaded again.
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

		// Width and height come from other, cast to Point (x is the width, y the height), and
		// replace whatever the parsed image held. A parse failure, a missing image or a null other
		// all fall into the catch as WHAT_PHOTO_ERROR.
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
