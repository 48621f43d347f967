/*
 * Draws its drawable as a circle. The image is scaled to cover the largest circle that fits inside
 * the padding, centred on it and painted through a bitmap shader, so only the middle of a
 * non-square image shows. onDraw replaces ImageView's own drawing, so scaleType has no effect.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪后画在圆内
 */
public class CircleImageView extends ImageView {

	/**
	 * The Paint and Matrix are reused on every draw; anti-aliasing smooths the circle's edge.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float radius = Math.min(width, height) / 2f;
		// The larger ratio makes the shorter side equal the diameter, e.g. a 200x100 bitmap in a
		// 100x100 area gives radius 50 and scale max(0.5, 1) = 1.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mShaderMatrix.setScale(scale, scale);
		// Centres the scaled bitmap on the circle; in the example it shifts 50 px left of the
		// padding, so columns 50–149 fill the circle.
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so 1x1 is the least used; such drawables are
		// drawn into a new ARGB bitmap on every draw.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
