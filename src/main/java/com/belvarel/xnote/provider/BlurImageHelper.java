/*
 * Blurs a bitmap by scaling it and then running a box average over its packed ARGB pixels, first
 * along rows and then along columns. Each pass writes into the other buffer, so the second pass
 * reads the first pass's result.
 */
package com.belvarel.xnote.provider;

import android.graphics.Bitmap;

/**
 * 图片模糊
 */
public class BlurImageHelper {
	private static BlurImageHelper sInstance;

	public static BlurImageHelper getInstance() {
		if (sInstance == null) {
			sInstance = new BlurImageHelper();
		}
		return sInstance;
	}

	/**
	 * 先按scale缩小再做半径为radius的模糊(横竖两遍均值)
	 * 
	 * @param canReuse 为true时可直接改写原图(scale为1时)
	 */
	public Bitmap fastBlurBitmap(Bitmap src, int radius, float scale, boolean canReuse) {
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can return the source itself when the size is unchanged. That source
		// is copied unless the caller allows reuse, and any immutable result is copied too,
		// because setPixels needs a mutable bitmap.
		if (bitmap == src && !canReuse || !bitmap.isMutable()) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[pixels.length];
		blur(pixels, temp, width, height, radius, 1, width);
		// The second pass swaps width and height and the two steps, so it walks columns: points
		// are width apart, and each column starts one pixel further on.
		blur(temp, pixels, height, width, radius, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 一个方向上的均值模糊: 每行length个点, 点距step, 行距lineStep
	 */
	private void blur(int[] in, int[] out, int length, int lines, int radius, int step,
			int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped at both edges, so edge pixels average fewer neighbours:
				// with radius 2, pixel 0 averages pixels 0 to 2, a count of 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int color = in[base + k * step];
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8
						| (b / count);
			}
		}
	}
}
