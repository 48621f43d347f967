/*
 * Uploads a note's photos one at a time and then publishes the note, saving it locally as failed
 * when any step goes wrong. Call init first, because it creates the lists and cacheMap the other
 * methods use; then the setters, addPhoto and addBeaconId; then start. A background thread loops
 * while isUpload holds, calling startUpload whenever isPhoto is false. Each photo is either reused
 * from cacheMap by URL or sent through FileUploader, whose callback feeds handleMessage, which
 * advances curIndex and clears isPhoto. After the last photo, publishNote builds the request, and
 * publishData maps the outcome to a code that handleMessage ends with uploadSuccess or uploadFail.
 */
package com.belvarel.xnote.handler;

import android.graphics.Point;
import android.os.Message;

import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.model.AppException;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.model.RequestNoteUpdate;
import com.belvarel.xnote.model.ResponseUploadPhoto;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.JsonProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteUploader {
	// 消息类型
	private final int WHAT_UPDATE = 1, WHAT_UPLOAD = 2, WHAT_FAILED = 3, WHAT_ERROR = 4, WHAT_PHOTO_UPLOAD = 5, WHAT_PHOTO_ERROR = 6;
	// 当前编辑的日记
	private NoteModel curNote;
	// 需要上传的图片队列
	private List<BaseImage> uploadPhotos;
	// 调用系统功能加载的图片
	private List<String> tempFiles;
	// 本地连接的beacon id 列表
	private List<Integer> beacons;
	// 上次已成功上传的图片记录
	private HashMap<String, BaseImage> cacheMap;
	// 文件上传类
	private FileUploader uploader;
	// 当前图片上传的序列号
	private int curIndex = 0;
	// 是否继续上传
	private Boolean isUpload = true;
	// 是否上传图片
	private Boolean isPhoto = false;
	// 日记的发布状态
	private Boolean pubState = true;
	// 日记是否为更新
	private Boolean isUpdate = false;
	// 当前用户的id
	private int userId = -1;
	// 是否可以上传封面
	private Boolean hasCover = true;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * 发布状态设置
	 */
	public void setPubState(Boolean state) {
		this.pubState = state;
	}

	/***
	 * 设置是否为更新
	 */
	public void setUpdateState(Boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * 要上传的数据模型
	 */
	public void setUploadNote(NoteModel mNoteModel) {
		this.curNote = mNoteModel;
		// Merging into cacheMap needs init to have run first, because cacheMap is created there.
		if (mNoteModel.getCache() != null) {
			if (mNoteModel.getCache().size() > 0) {
				cacheMap.putAll(mNoteModel.getCache());
			}
		}
	}

	/**
	 * 设置是否可以更改封面
	 */
	public void setHasCover(Boolean state) {
		this.hasCover = state;
	}

	/***
	 * 初始化上传数据
	 */
	public void init() {
		// Resets every flag so the same instance can be reused; the existing lists are kept and
		// cleared rather than replaced.
		curIndex = 0;
		pubState = true;
		isUpdate = false;
		isUpload = true;
		isPhoto = false;
		curNote = null;
		hasCover = true;
		userId = -1;
		if (uploadPhotos == null)
			uploadPhotos = new ArrayList<BaseImage>();
		uploadPhotos.clear();

		if (tempFiles == null)
			tempFiles = new ArrayList<String>();
		tempFiles.clear();

		if (cacheMap == null)
			cacheMap = new HashMap<String, BaseImage>();
		cacheMap.clear();

		if (beacons == null)
			beacons = new ArrayList<Integer>();
		beacons.clear();

		// 图片上传初始化
		if (uploader == null) {
			// Created only once per instance, so its listener and size limits carry over across
			// later init calls.
			uploader = new FileUploader();
			uploader.setOnUploadProcessListener(mOnUploadProcessListener);
			// 限定最大高宽
			uploader.setReqHeight(1136);
			uploader.setReqWidth(640);
		}
	}

	/**
	 * 添加图片
	 */
	public void addPhoto(BaseImage image) {
		uploadPhotos.add(image);
	}

	public void addPhoto(int index, BaseImage image) {
		// Inserting shifts the later photos, so this belongs before start, since curIndex counts
		// list positions.
		uploadPhotos.add(index, image);
	}

	/***
	 * 添加上传beacon id
	 */
	public void addBeaconId(int id) {
		beacons.add(id);
	}

	/**
	 * 启动上传
	 */
	public void start() {
		// Returns at once; results surface only through the local note store and the enableUpdate
		// refresh.
		new UploadThread().start();
	}

	private class UploadThread extends Thread {
		@Override
		public void run() {
			try {
				// The loop ends when handleMessage sets isUpload to false; any exception also ends
				// it, via uploadFail.
				while (isUpload) {
					if (!isPhoto) {
						isPhoto = true;
						startUpload();
					} else
						Thread.sleep(100);
				}
			} catch (Exception e) {
				uploadFail();
			}
		}
	}

	/**
	 * 开始上传图片
	 */
	private void startUpload() {
		// With no photos, or once all are handled, this publishes on the same thread. For example,
		// with 2 photos where the first is cached: curIndex goes 0 to 1 here, the next pass
		// uploads photo 1, its callback moves curIndex to 2, and the pass after that publishes.
		if (uploadPhotos.size() > 0 && curIndex < uploadPhotos.size()) {
			BaseImage image = uploadPhotos.get(curIndex);
			// 判断是否已经上传过了
			BaseImage temp = cacheMap.get(image.getUrl());
			// 如果上传过，则跳过上传
			if (temp != null) {
				image.setId(temp.getId());
				image.setWidth(temp.getWidth());
				image.setHeight(temp.getHeight());
				// Marking the load way false treats the image as already handled, matching what
				// handleMessage does after a real upload.
				image.setLoadWay(false);
				curIndex++;
				isPhoto = false;
			} else {
				// isPhoto stays true here; the next step happens when onUploadDone reports back.
				uploader.uploadFile(uploadPhotos.get(curIndex).getUrl(), "image",
						"http://dev.notes-server.example/media/image-save/save", null, AppHandler.getInstance().getSessionValue());
			}
		} else
			publishNote();
	}

	/**
	 * 提交日记信息内容
	 */
	private void publishNote() {
		RequestNoteUpdate reqUpdate = new RequestNoteUpdate();
		reqUpdate.setTitle(curNote.getTitle());
		reqUpdate.setState(pubState);
		// 如果有封面则要设置封面
		if (hasCover)
			reqUpdate.setUrl(curNote.getNote().getCover().getId());
		reqUpdate.setAddress(curNote.getAddress());
		reqUpdate.setType(curNote.getType());
		reqUpdate.setContent(curNote.getContent());
		reqUpdate.setBeaconIds(beacons);
		reqUpdate.setCommunityId(curNote.getCommunityId());
		if (isUpdate) // 如果是编辑更新的话，需要传入noteid
			reqUpdate.setNoteId(curNote.getId());
		publishData(reqUpdate);
	}

	/***
	 * 提交日记数据
	 */
	private void publishData(RequestNoteUpdate reqUpdate) {
		Message msg = new Message();
		try {
			BaseResponse done = null;
			if (isUpdate) {
				done = AppHandler.getInstance().updateNote(reqUpdate);
				msg.what = WHAT_UPDATE;
			} else {
				done = AppHandler.getInstance().uploadNote(reqUpdate);
				msg.what = WHAT_UPLOAD;
			}
			// A non-null response with isDone set counts as success and carries the response.
			// Anything else, or an AppException, gives WHAT_FAILED, while other exceptions give
			// WHAT_ERROR; both end in uploadFail.
			if (done != null && done.isDone())
				msg.obj = done;
			else
				msg.what = WHAT_FAILED;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = e;
		}
		handleMessage(msg);
	}

	/***
	 * 初始化上传信息
	 */
	private void uploadReady() {
		AppHandler.getInstance().saveNoteModel(curNote);
		AppHandler.getInstance().enableUpdate(null, 0);
	}

	/***
	 * 上传失败处理
	 */
	private void uploadFail() {
		// Sets the note's state to 3, flags every photo's load way true, and stores the cache on
		// the note so a later attempt reuses the ids already uploaded.
		curNote.setNoteState(3);
		for (int i = 0; i < uploadPhotos.size(); i++)
			uploadPhotos.get(i).setLoadWay(true);
		curNote.setCache(cacheMap);
		boolean state = AppHandler.getInstance().updateNativeNote(curNote, userId);
		if (state) {
			// 广播通知更新信息界面
			AppHandler.getInstance().enableUpdate(null, 0);
		}
	}

	/**
	 * 上传成功
	 */
	private void uploadSuccess() {
		// 处理本地临时文件
		clearTempFiles();
		// 更新本地的缓存信息,从缓存列表中删除本日记
		boolean state = AppHandler.getInstance().deleteNativeNote(curNote.getNoteCreateTime(), userId);
		// The refresh is broadcast only when the local copy, found by creation time and user id,
		// was actually deleted.
		if (state) {
			// 广播通知更新信息界面
			AppHandler.getInstance().enableUpdate(null, 0);
		}
	}

	private void handleMessage(Message message) {
		switch (message.what) {
		case WHAT_UPDATE:
		case WHAT_UPLOAD:
			// Both success and failure set isUpload to false, so the thread loop exits once this
			// call returns.
			isUpload = false;
			uploadSuccess();
			break;
		case WHAT_FAILED:
		case WHAT_ERROR:
		case WHAT_PHOTO_ERROR:
			isUpload = false;
			uploadFail();
			break;
		case WHAT_PHOTO_UPLOAD:
			// On photo success, the server id and real size are copied onto the current image. An
			// aviary temp file is queued for deletion after a successful publish, and the image is
			// cached by URL before moving on.
			ResponseUploadPhoto resPhoto = (ResponseUploadPhoto) message.obj;
			// 获取返回的图片信息
			BaseImage tempUpload = uploadPhotos.get(curIndex);
			tempUpload.setId(resPhoto.getImage().getId());
			tempUpload.setWidth(resPhoto.getImage().getWidth());
			tempUpload.setHeight(resPhoto.getImage().getHeight());
			// 如果为系统加的图片，则要移除系统临时文件
			if (tempUpload.getLoadWay() && checkDeleteFile(tempUpload.getUrl()))
				tempFiles.add(tempUpload.getUrl());
			// 将图片信息存入缓存中
			BaseImage cacheImage = new BaseImage();
			cacheImage.setId(tempUpload.getId());
			cacheImage.setWidth(tempUpload.getWidth());
			cacheImage.setHeight(tempUpload.getHeight());
			cacheMap.put(tempUpload.getUrl(), cacheImage);
			// 修改加载方式，当缓存处理后，就表示是从本地加载的文件
			tempUpload.setLoadWay(false);
			// 继续上传
			curIndex++;
			// Clearing isPhoto lets the thread loop start the next photo or publish.
			isPhoto = false;
			break;
		}
	}

	/***
	 * 使系统消息更新多媒体文件
	 * 
	 * @param filePaths
	 */
	private void updateMedias(List<String> filePaths) {
		String[] temps = new String[filePaths.size()];
		filePaths.toArray(temps);
		AppHandler.getInstance().updateMedias(temps);
	}

	/***
	 * 删除指定路径文件
	 */
	private boolean deleteFileNoThrow(String filePath) {
		// Returns false for a missing file or a failed delete, and also when a null path throws
		// NullPointerException.
		boolean ret = false;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				ret = file.delete();
			}
		} catch (NullPointerException e) {
		}
		return ret;
	}

	/***
	 * 判断文件是否为aviary的处理的图片
	 */
	private Boolean checkDeleteFile(String filePath) {
		// True only for an existing file in the app's cache folder whose name starts with
		// "cache_aviary_"; a null path gives false.
		Boolean ret = false;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				String imageName = file.getName();
				String imageFolder = file.getParent();
				if (AppConfig.getInstance().isCacheFolder(imageFolder) && imageName.startsWith("cache_aviary_")) {
					ret = true;
				}
			}
		} catch (NullPointerException e) {
		}
		return ret;
	}

	/**
	 * 清除临时aviary文件
	 */
	private void clearTempFiles() {
		// Runs only after a successful publish. The media update then gets every queued path,
		// including any whose delete failed.
		for (String temp : tempFiles) {
			deleteFileNoThrow(temp);
		}
		if (tempFiles.size() > 0)
			updateMedias(tempFiles);
	}

	/**
	 * 文件上传回调
	 */
	FileUploader.OnUploadProcessListener mOnUploadProcessListener = new FileUploader.OnUploadProcessListener() {
		@Override
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message, Object obj) {
			Message msg = new Message();
			// Only responseCode 1 counts as a finished upload, and obj must then be a Point with
			// the real width and height. A parse error or a not-done reply becomes
			// WHAT_PHOTO_ERROR, which stops the whole upload.
			if (responseCode == 1) {
				try {
					ResponseUploadPhoto resPhoto = JsonProvider.parseJson(message, ResponseUploadPhoto.class);
					if (resPhoto.isDone()) {
						msg.what = WHAT_PHOTO_UPLOAD;
						// 返回图片真实宽高
						Point imgPoint = (Point) obj;
						resPhoto.getImage().setWidth(imgPoint.x);
						resPhoto.getImage().setHeight(imgPoint.y);
						msg.obj = resPhoto;
					} else
						msg.what = WHAT_PHOTO_ERROR;
				} catch (Exception e) {
					msg.what = WHAT_PHOTO_ERROR;
				}
			} else {
				msg.what = WHAT_PHOTO_ERROR;
			}
			handleMessage(msg);
		}
	};
}
