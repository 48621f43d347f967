/*
 * Static helpers shared across the app: an emoji input filter and an emoji-to-image renderer,
 * pixel and screen measures, low-memory bitmap reading, format checks, a double-click guard and
 * small conversions. The filter and the renderer recognise emoji by the same two code-point ranges
 * in isEmoji. lastClickTime is the one piece of shared state, used by every caller of
 * isFastDoubleClick.
 */
package com.belvarel.xnote.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Utils {

	private static long lastClickTime = 0;

	/** 过滤输入中的表情符号 */
	public static InputFilter emojiFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			StringBuilder builder = new StringBuilder();
			boolean changed = false;
			// Walks code points, not chars, so an emoji stored as a surrogate pair is dropped
			// whole, e.g. "a" + U+1F600 + "b" comes back as "ab".
			for (int i = start; i < end;) {
				int codePoint = Character.codePointAt(source, i);
				int count = Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					changed = true;
				} else {
					builder.append(source, i, i + count);
				}
				i += count;
			}
			// Returning null tells the framework to keep the input unchanged; text is returned
			// only when something was dropped.
			return changed ? builder.toString() : null;
		}
	};

	private static boolean isEmoji(int codePoint) {
		// U+1F000–U+1F7FF and U+2600–U+27FF; code points outside both ranges count as ordinary
		// text.
		return (codePoint >= 0x1F000 && codePoint <= 0x1F7FF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27FF);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3 dp at
		// density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getStatusHeight(Context context) {
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// Gives 0 when the system defines no status_bar_height dimension.
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 文字中的表情显示为图片(drawable emoji_<码位>), 没有图片的保持原样
	 */
	public static SpannableString getEmojiStr(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		if (str == null) {
			return spannable;
		}
		Resources res = context.getResources();
		int size = dip2px(context, 20);
		for (int i = 0; i < str.length();) {
			int codePoint = str.codePointAt(i);
			int count = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				// The name uses lowercase hex, e.g. U+1F600 looks up drawable emoji_1f600; without
				// such a drawable, the character stays as text.
				int resId = res.getIdentifier("emoji_" + Integer.toHexString(codePoint),
						"drawable", context.getPackageName());
				if (resId != 0) {
					Drawable drawable = res.getDrawable(resId);
					drawable.setBounds(0, 0, size, size);
					// Span bounds count chars, so a surrogate-pair emoji covers two; each image is
					// drawn 20 dp square.
					spannable.setSpan(new ImageSpan(drawable), i, i + count,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i += count;
		}
		return spannable;
	}

	/**
	 * 以较少内存读取大图
	 */
	public static BitmapDrawable readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
			return new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Starts a direct call; without the call permission the dialer opens with the same number.
	 */
	public static void startCall(Context context, Intent callIntent) {
		try {
			context.startActivity(callIntent);
		} catch (SecurityException e) {
			// Only a SecurityException falls back to the dialer; any other failure to start the
			// call still propagates.
			context.startActivity(new Intent(Intent.ACTION_DIAL, callIntent.getData()));
		}
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		// Requires a local part of word characters, '.', '+' or '-', then '@' and a domain with at
		// least one dot, so a@localhost fails.
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 手机号 */
	public static boolean isPhoneNums(String number) {
		return number != null && Pattern.matches("^1\\d{10}$", number);
	}

	/** 固定电话 */
	public static boolean isTelephone(String number) {
		// An optional area code (0 plus 2–3 digits, optional '-'), then 7–8 digits and an optional
		// '-' extension, e.g. 010-12345678-123.
		return number != null
				&& Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$", number);
	}

	public static boolean isVerifyCode(String code) {
		return code != null && Pattern.matches("^\\d{4,6}$", code);
	}

	public static boolean isLengthRange(String str, int min) {
		// Only a lower bound: true when str has at least min chars.
		return str != null && str.length() >= min;
	}

	public static boolean isNull(EditText editText) {
		return editText == null || editText.getText() == null
				|| editText.getText().length() == 0;
	}

	/** 防止连续点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// A click within 500 ms of the last accepted one returns true and leaves lastClickTime as
		// it was, so the window counts from the accepted click. A negative interval counts as a
		// new click.
		if (interval >= 0 && interval < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean hasBrowser(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null) {
			// null gives null and an empty array gives ""; each byte gives two uppercase hex
			// digits, e.g. {0x0A, 0xFF} gives "0AFF".
			return null;
		}
		for (byte b : src) {
			builder.append(String.format("%02X", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * 数值检查, pattern "0+" 为大于0的数
	 */
	public static boolean checkFloat(String value, String pattern) {
		float number;
		try {
			// Any parse failure returns false, a null value included.
			number = Float.parseFloat(value);
		} catch (Exception e) {
			return false;
		}
		// parseFloat accepts "NaN" and "Infinity", so they are turned away here.
		if (Float.isNaN(number) || Float.isInfinite(number)) {
			return false;
		}
		if ("0+".equals(pattern)) {
			return number > 0;
		}
		// Any other pattern only requires a finite number.
		return true;
	}

	public static int BinaryStringToInt(String binary) {
		return Integer.parseInt(binary, 2);
	}

	public static boolean IntToBinaryBit(int value, int bit) {
		// Bits count from 0 at the lowest, e.g. value 6 (binary 110) with bit 1 gives true.
		return ((value >> bit) & 1) == 1;
	}

	/** Froyo之前的HttpURLConnection连接复用问题 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// The property affects every HttpURLConnection in the process, so it is set only below
			// API 8.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
