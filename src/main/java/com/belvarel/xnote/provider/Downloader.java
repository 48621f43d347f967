/*
 * Downloads a url by streaming into a sibling ".tmp" file and renaming it onto the destination
 * once the stream is complete, so a partial download never sits under the final name. downFile
 * wraps downloadFile and turns its IOException into false.
 */
package com.belvarel.xnote.provider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class Downloader {
	private static Downloader sInstance;

	public static Downloader getInstance() {
		if (sInstance == null) {
			sInstance = new Downloader();
		}
		return sInstance;
	}

	/**
	 * 下载到指定文件, 失败时返回false
	 */
	public Boolean downFile(String destPath, String url) {
		try {
			return downloadFile(destPath, url);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 下载到指定文件, 失败时抛出异常
	 */
	public Boolean downloadFile(String destPath, String url) throws IOException {
		File dest = new File(destPath);
		File temp = new File(destPath + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails before the temporary file is opened; the catch then
			// deletes a temp file that may not exist, which just returns false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			temp.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
		// The result is whether the rename succeeded; when it is false, the downloaded data stays
		// in the ".tmp" file.
		return temp.renameTo(dest);
	}
}
