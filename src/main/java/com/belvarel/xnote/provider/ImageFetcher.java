package com.belvarel.xnote.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images
 * fetched from a URL.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";
	/**
	 * Upper bound passed to DiskLruCache.openCache for remote images: 10 * 1024 * 1024 = 10485760
	 * bytes.
	 */
	private static final int PHOTO_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	/**
	 * Initialize providing a target image width and height for the processing
	 * images.
	 */
	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		init(context);
	}

	/**
	 * Initialize providing a single target image size (used for both width and
	 * height);
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		init(context);
	}

	private void init(Context context) {
	}

	/**
	 * Simple network connection check.
	 *
	 * @param context
	 */
	private void checkConnection(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			Toast.makeText(context, "No network connection found.",
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "checkConnection - no connection found");
		}
	}

	/**
	 * The main process method.
	 *
	 * @param data
	 *            The data to load the bitmap, either a local path or an http URL
	 * @return The downloaded and resized bitmap
	 */
	private Bitmap processBitmap(String data, Boolean isNative) {
		// Download a bitmap, write it to a file
		final File f = downloadBitmap(mContext, data, isNative);
		if (f != null) {
			// Return a sampled down version
			final Bitmap bitmap = decodeSampledBitmapFromFile(f.toString(),
					mImageWidth, mImageHeight);
			return bitmap;
		}
		return null;
	}

	@Override
	protected Bitmap processBitmap(Object data, Boolean isNative) {
		// Any data object is turned into a string, so a null becomes the text "null" rather than a
		// null path.
		return processBitmap(String.valueOf(data), isNative);
	}

	/**
	 * Download a bitmap from a URL and write the content to a cache file.
	 *
	 * @param urlString
	 *            The URL to fetch, or a local path if isNative is set
	 * @return the file holding the image, or null if the download failed
	 */
	public static File downloadBitmap(Context context, String urlString,
			Boolean isNative) {
		File cacheFile = null;
		// Local paths skip both the cache and the network; the file is returned even if it does
		// not exist, so decoding has to cope with a missing file.
		if (isNative) {
			cacheFile = new File(urlString);
			return cacheFile;
		} else {
			final File cacheDir = DiskLruCache.getDiskCacheDir();
			final DiskLruCache cache = DiskLruCache.openCache(context,
					cacheDir, PHOTO_CACHE_SIZE);

			// The cache path is derived from the URL, so the same URL always maps to the same file
			// and a hit can be returned without any network access.
			cacheFile = new File(cache.createFilePath(urlString));
			if (cache.containsKey(urlString)) {
				return cacheFile;
			}
		}
		// Connection reuse is settled before the first connection is opened here.
		Utils.disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;

		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();

			final InputStream in = new BufferedInputStream(
					urlConnection.getInputStream(), 8192);

			out = new BufferedOutputStream(new FileOutputStream(cacheFile),
					8192);

			int b;
			// Copies one byte at a time; the 8192-byte buffers on both streams keep this from
			// being a system call per byte.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			// The finally block still runs after this return, so the file is flushed and closed
			// before the caller decodes it.
			return cacheFile;
		} catch (final IOException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				Log.e(TAG, "Error in downloadBitmap - " + e);
			}
		}
		// Reached only after an IOException; a partly written cache file may remain on disk.
		return null;
	}

}
