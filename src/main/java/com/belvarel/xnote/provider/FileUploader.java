/*
 * Uploads an image, from a file path or a bitmap, as a multipart POST on a new thread per call,
 * shrinking it first when it exceeds the set maximum width or height. Both entry points end in
 * upload, which writes the form fields, the file part and the closing boundary, reports progress,
 * and delivers the outcome through sendMessage to the one listener. The listener and size limits
 * are fields read by each upload thread while it runs, so they must be set before uploadFile for
 * that upload to use them.
 */
package com.belvarel.xnote.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传(multipart/form-data): 在自己的线程中上传, 结果经OnUploadProcessListener返回
 */
public class FileUploader {
	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在或无法读取 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private static FileUploader sInstance;

	private OnUploadProcessListener onUploadProcessListener;
	private int reqWidth = 0;
	private int reqHeight = 0;

	/**
	 * All three callbacks run on the upload thread, not the caller's. initUpload and
	 * onUploadProcess count only the image bytes, not the form fields or boundaries.
	 */
	public interface OnUploadProcessListener {
		/**
		 * @param responseCode 1为成功
		 * @param message 服务器返回的内容
		 * @param other 上传图片的宽高(android.graphics.Point)
		 */
		void onUploadDone(int responseCode, String message, Object other);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public static FileUploader getInstance() {
		if (sInstance == null) {
			sInstance = new FileUploader();
		}
		return sInstance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	/** 上传图片的最大宽度, 0为不限 */
	public void setReqWidth(int reqWidth) {
		this.reqWidth = reqWidth;
	}

	/** 上传图片的最大高度, 0为不限 */
	public void setReqHeight(int reqHeight) {
		this.reqHeight = reqHeight;
	}

	public void uploadFile(final String filePath, final String fileKey, final String url,
			final Map<String, String> params, final String cookie) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = filePath == null ? null : new File(filePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the bounds are decoded, so size and type are known without loading pixels.
				// A missing or undecodable file leaves the width or height at zero or below and is
				// reported as not existing.
				options.inJustDecodeBounds = true;
				if (file != null && file.isFile()) {
					BitmapFactory.decodeFile(filePath, options);
				}
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在", null);
					return;
				}
				try {
					byte[] data;
					Point size;
					String mimeType = "image/jpeg";
					// An image already within the limits is sent byte for byte with its own type,
					// with no re-encoding. A larger one is decoded subsampled, scaled and
					// re-encoded as JPEG.
					if (fits(options.outWidth, options.outHeight)) {
						data = readFile(file);
						if (options.outMimeType != null) {
							mimeType = options.outMimeType;
						}
						size = new Point(options.outWidth, options.outHeight);
					} else {
						options.inJustDecodeBounds = false;
						// For an unlimited side, the image's own size is passed, so the requested
						// size on that side equals the image's.
						options.inSampleSize = ImageResizer.calculateInSampleSize(options,
								reqWidth > 0 ? reqWidth : options.outWidth,
								reqHeight > 0 ? reqHeight : options.outHeight);
						Bitmap bitmap = scale(BitmapFactory.decodeFile(filePath, options));
						data = compress(bitmap);
						size = new Point(bitmap.getWidth(), bitmap.getHeight());
					}
					upload(data, file.getName(), mimeType, size, fileKey, url, params, cookie);
				} catch (IOException e) {
					// A failure while reading the file is reported as a missing file, not as a
					// server error.
					sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, e.toString(), null);
				}
			}
		}).start();
	}

	public void uploadFile(final Bitmap bitmap, final String fileKey, final String url,
			final Map<String, String> params, final String cookie) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bitmap == null) {
					sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在", null);
					return;
				}
				Bitmap scaled = scale(bitmap);
				upload(compress(scaled), "image.jpg", "image/jpeg", new Point(scaled.getWidth(),
						scaled.getHeight()), fileKey, url, params, cookie);
			}
		}).start();
	}

	private boolean fits(int width, int height) {
		return (reqWidth <= 0 || width <= reqWidth) && (reqHeight <= 0 || height <= reqHeight);
	}

	/**
	 * 等比缩小到最大宽高之内
	 */
	private Bitmap scale(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (fits(width, height)) {
			return bitmap;
		}
		// The smaller ratio wins, so both sides fit and the aspect ratio is kept: a 4000x3000
		// image with limits 1000x1000 gives ratios 0.25 and 0.333 and becomes 1000x750.
		float ratio = Math.min(reqWidth > 0 ? (float) reqWidth / width : 1f,
				reqHeight > 0 ? (float) reqHeight / height : 1f);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
				Math.max(1, Math.round(height * ratio)), true);
	}

	private byte[] compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is always JPEG at quality 90, matching the image/jpeg type used for every
		// re-encoded upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private void upload(byte[] data, String fileName, String mimeType, Point size,
			String fileKey, String url, Map<String, String> params, String cookie) {
		// A random UUID as the boundary makes it unlikely to occur inside the image bytes or the
		// field values.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", HttpProvider.getCookieHeader(cookie));
			}

			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped entirely, so the server sees the field as absent
					// rather than empty.
					if (entry.getValue() == null) {
						continue;
					}
					head.append(PREFIX).append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END).append(LINE_END);
					head.append(entry.getValue()).append(LINE_END);
				}
			}
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(fileName).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(mimeType).append(LINE_END).append(LINE_END);
			byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
			byte[] endBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END)
					.getBytes(StandardCharsets.UTF_8);
			// The exact body length (head, image, tail) is known in advance, so the body streams
			// with a fixed Content-Length instead of being buffered. Any mismatch with the bytes
			// actually written would fail the request.
			conn.setFixedLengthStreamingMode(headBytes.length + data.length + endBytes.length);

			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload(data.length);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(headBytes);
			int sent = 0;
			// Writing in 8192-byte slices allows one progress report per slice: a 20000-byte image
			// reports 8192, 16384 and 20000.
			while (sent < data.length) {
				int len = Math.min(8192, data.length - sent);
				out.write(data, sent, len);
				sent += len;
				if (onUploadProcessListener != null) {
					onUploadProcessListener.onUploadProcess(sent);
				}
			}
			out.write(endBytes);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				// Only a 200 reply reaches the listener as success, with the body text as the
				// message and the uploaded pixel size as other.
				sendMessage(UPLOAD_SUCCESS_CODE, body.toString("UTF-8"), size);
			} else {
				sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败: " + status, null);
			}
		} catch (Exception e) {
			// Connection, write and read failures all arrive with the server error code and the
			// exception text.
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败: " + e, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendMessage(int responseCode, String message, Object other) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, message, other);
		}
	}
}
