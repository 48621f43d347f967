/*
 * Installs itself as the process's default uncaught exception handler and remembers the one that
 * was there before. On a crash it builds a report (time, package, device model, Android release
 * and stack trace), logs it, and writes it to a timestamped file in AppConfig's crash folder. It
 * then passes the exception on to the previous handler. init must run before a crash, since the
 * report reads mContext.
 */
package com.belvarel.xnote.handler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.finals.CrashFinals;
import com.belvarel.xnote.provider.SdcardProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理: 未捕获的异常写入崩溃日志目录, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Without this check a second init would store this handler as its own predecessor, and
		// uncaughtException would call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Catching Throwable means a failure while saving never keeps the exception from reaching
		// the previous handler.
		try {
			saveCrashInfo(ex);
		} catch (Throwable e) {
			Log.e(CrashFinals.CRASH_TAG, "save crash info failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		printWriter.println(time);
		printWriter.println("package: " + mContext.getPackageName());
		printWriter.println("model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String info = writer.toString();
		Log.e(CrashFinals.CRASH_TAG, info);
		// Example: a crash at millis 1000 writes "crash_1000.log" into the crash folder;
		// AppConfig.init must have run for the folder path to be right.
		String fileName = AppConfig.getInstance().getCrashFolder() + "crash_"
				+ System.currentTimeMillis() + ".log";
		SdcardProvider.writeToCard(fileName, info, true);
	}
}
