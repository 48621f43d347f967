package com.belvarel.xnote.provider;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class SdcardProvider {
	
	/**
	 * \brief write message to sdcard
	 * @param filename -- path of file
	 * @param message -- content of file to write
	 * @param isOverride -- if override previous file 
	 * @return -- true if the file was written
	 */
	public static boolean writeToCard(String filename, String message, boolean isOverride) {
		boolean result = false;
		FileOutputStream outStream = null;
		try {
			// isOverride true truncates the file; false appends.
			outStream = new FileOutputStream(filename,
					isOverride ? false : true);
			// Uses the platform default charset, while readFromCard decodes as UTF-8.
			byte[] wmsg = message.getBytes();
			outStream.write(wmsg);
			outStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(outStream);
		}
		return result;
	}

	public static boolean writeBytesToSDcard(String filename, byte[] message,
			boolean isOverride) {
		boolean result = false;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(filename,
					isOverride ? false : true);
			outStream.write(message);
			outStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(outStream);
		}
		return result;
	}
	
	/**
	 * \brief to read file from sdcard and get content of it.
	 * @param filename -- path of the file
	 * @return -- content of the file
	 */
	public static String readFromCard(String filename) {
		String mReadMsg = "";
		
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(filename);
			// available() is taken as the whole file size, and a single read() fills the buffer;
			// both are assumed to cover the entire file.
			int length = inStream.available();

			byte[] buffer = new byte[length];
			inStream.read(buffer);
			
			mReadMsg = EncodingUtils.getString(buffer, "UTF-8");
			inStream.close();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			close(inStream);
		}
		// Returns the empty string on any failure, so an error cannot be told apart from an empty
		// file.
		return mReadMsg;
	}

	public static String readFromCardByIndex(String filename, int length) {
		String mReadMsg = "";
		BufferedReader br = null;
		try {
			FileInputStream inStream = new FileInputStream(filename);
			br = new BufferedReader(new InputStreamReader(
					inStream));
			String line = "";
			int count = 0;
			// Returns the length-th line counting from 1; if the file is shorter, the result is
			// null. length of zero or less returns the empty string.
			while (count < length && null != line) {
				line = br.readLine();
				count++;
			}
			mReadMsg = line;
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(br);
		}
		return mReadMsg;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
