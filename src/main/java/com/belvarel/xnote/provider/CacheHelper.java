/*
 * Stores serializable objects as files in the app's cache directory; each file holds the save time
 * as a long, followed by the object. read is the only place files are parsed, and the public
 * readers differ only in how they judge that time: by a maximum age, by the same calendar day, or
 * not at all. setContext must be called before any read or save, because every file path comes
 * from the context's cache directory.
 */
package com.belvarel.xnote.provider;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地缓存: 对象按名称存于应用的缓存目录, 并记下保存时间
 */
public class CacheHelper {
	private static CacheHelper sInstance;

	/** 默认的缓存有效时间 */
	private static final long CACHE_TIME = 60000L;

	private Context mContext;

	public static CacheHelper getInstance() {
		if (sInstance == null) {
			sInstance = new CacheHelper();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * @param failure 为true(在线)时过期的缓存返回null, 为false(离线)时不论新旧都返回
	 */
	public Object readObject(String file, boolean failure) {
		return readObject(file, failure, CACHE_TIME);
	}

	public Object readObject(String file, boolean failure, long maxAge) {
		Object[] cache = read(file);
		if (cache == null) {
			return null;
		}
		// Age is measured in milliseconds: with the default 60000, an entry saved 61 seconds ago
		// is stale when failure is true.
		if (failure && System.currentTimeMillis() - (Long) cache[0] > maxAge) {
			return null;
		}
		return cache[1];
	}

	public boolean saveObject(Serializable object, String file) {
		File cacheFile = getFile(file);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(cacheFile));
			out.writeLong(System.currentTimeMillis());
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write can leave a partial file; deleting it keeps later reads from finding
			// a half-written entry.
			cacheFile.delete();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> readListObject(String file, boolean failure) {
		return (List<T>) readObject(file, failure);
	}

	public boolean saveListObject(List<?> list, String file) {
		// Copying into an ArrayList gives a serializable container whatever list type is passed
		// in. The elements must still be serializable, or saveObject returns false.
		return saveObject(new ArrayList<Object>(list), file);
	}

	/**
	 * 只返回今天保存的列表
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> readListWithDayCheck(String file) {
		Object[] cache = read(file);
		if (cache == null) {
			return null;
		}
		Calendar saved = Calendar.getInstance();
		saved.setTimeInMillis((Long) cache[0]);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// Year and day of year are both compared, because the day of year alone would match the
		// same date a year apart.
		if (saved.get(Calendar.YEAR) != now.get(Calendar.YEAR)
				|| saved.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			return null;
		}
		return (List<T>) cache[1];
	}

	/**
	 * @return 缓存不存在或已过期(需要更新)时为true
	 */
	public boolean checkCacheData(String file, long maxAge) {
		Object[] cache = read(file);
		// A missing or unreadable file counts as needing an update.
		return cache == null || System.currentTimeMillis() - (Long) cache[0] > maxAge;
	}

	/**
	 * @return [保存时间, 对象], 不存在或读取失败时为null
	 */
	private Object[] read(String file) {
		File cacheFile = getFile(file);
		if (!cacheFile.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(cacheFile));
			long time = in.readLong();
			return new Object[] { time, in.readObject() };
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private File getFile(String file) {
		return new File(mContext.getCacheDir(), file);
	}
}
