/*
 * Lets the user crop a picture passed in the intent and returns the result as a new cache file.
 * init decodes the file at reduced size and hands it to CropView, which fits it to the view, draws
 * a movable, resizable frame over it, and maps the frame back to bitmap pixels. On save, the
 * cropped pixels are written as a JPEG named with the cache_aviary_ prefix. A previous cover is
 * deleted only if it is an earlier crop in the cache folder, and the new path goes back to the
 * caller.
 */
package com.belvarel.xnote.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.provider.Utils;

/**
 * 裁剪图片
 * 传入"imageUri"(file://)、可选"originalPath"及"AspectX"/"AspectY"(无则自由裁剪)，
 * 裁剪结果存入缓存目录的cache_aviary_*文件，以"cover"返回其路径
 */
public class CropActivity extends ActivityBase {
	/**
	 * 图片最长边
	 */
	private static final int MAX_SIDE = 2048;
	/**
	 * 裁剪视图
	 */
	private CropView mCropView;
	/**
	 * 原封面路径
	 */
	private String originalPath;

	@Override
	protected void init() {
		setContentView(R.layout.activity_crop_layout);
		super.init();
		setHeader();
		mCropView = (CropView) findViewById(R.id.crop_view);
		originalPath = getIntent().getStringExtra("originalPath");
		Uri imageUri = getIntent().getParcelableExtra("imageUri");
		// A missing Uri and an unreadable file both end in the same toast and finish.
		Bitmap bitmap = imageUri == null ? null : decodeImage(imageUri.getPath());
		if (bitmap == null) {
			showAlwaysToast(getResources().getString(R.string.crop_load_failed_tip));
			finish();
			return;
		}
		// When the aspect extras are absent they default to 0, which hasAspect treats as free
		// cropping.
		mCropView.setImage(bitmap, getIntent().getIntExtra("AspectX", 0),
				getIntent().getIntExtra("AspectY", 0));
	}

	/**
	 * 显示标题栏
	 */
	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);
		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.crop_title_str);
		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_back_str);
		mFirstTvDo.setVisibility(View.VISIBLE);
		mFirstTvDo.setText(R.string.common_header_btn_save_str);
		mFirstTvDo.setOnClickListener(mOnClickListener);
	}

	/**
	 * 按比例缩小读取图片
	 */
	private Bitmap decodeImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass reads the size without loading pixels, so an oversized image never
		// has to be decoded in full.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Halves the size until the longest side fits MAX_SIDE. A 5000x3000 image gives 2500,
		// still above 2048, then 1250, so it is decoded at sampleSize 4 to about 1250x750.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 保存裁剪结果并返回
	 */
	private void saveCrop() {
		// The timestamped name keeps crops apart, and the prefix is what deleteOriginal later uses
		// to recognise this app's own temporary crops.
		File file = new File(AppConfig.getInstance().getCacheFolder(), "cache_aviary_"
				+ System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			mCropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			showToast(getResources().getString(R.string.crop_save_failed_tip));
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// The previous crop is removed only after the new file has been written, so a failed save
		// never loses the current cover.
		deleteOriginal();
		Intent intent = new Intent();
		intent.putExtra("cover", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 原封面是上次裁剪的临时文件时删除
	 */
	private void deleteOriginal() {
		if (originalPath == null) {
			return;
		}
		File original = new File(originalPath);
		// All three checks must pass, so a picture the user chose from outside the cache folder,
		// or without the prefix, is never deleted.
		if (original.exists() && AppConfig.getInstance().isCacheFolder(original.getParent())
				&& original.getName().startsWith("cache_aviary_")) {
			original.delete();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeated taps are ignored so one save can't write two files or finish twice.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.common_first_header_tv_do:
				saveCrop();
				break;
			}
		}
	};

	/**
	 * 显示图片及裁剪框，拖动框内移动，拖动四角缩放
	 */
	public static class CropView extends View {
		private static final int NONE = -1;
		/**
		 * MOVE is 4 so it can't collide with the corner indices 0 to 3 that mDragMode also holds.
		 */
		private static final int MOVE = 4;

		private Bitmap mBitmap;
		private final Matrix mMatrix = new Matrix();
		/**
		 * 图片显示区域
		 */
		private final RectF mImageRect = new RectF();
		/**
		 * 裁剪框
		 */
		private final RectF mCropRect = new RectF();
		private int mAspectX;
		private int mAspectY;
		private final Paint mMaskPaint = new Paint();
		private final Paint mFramePaint = new Paint();
		/**
		 * 角的触摸半径
		 */
		private final float mCornerSize;
		/**
		 * NONE、MOVE或所拖的角(0左上,1右上,2左下,3右下)
		 */
		private int mDragMode = NONE;
		private float mLastX;
		private float mLastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// The 24dp corner radius also sets the minimum frame size in resize, which is twice
			// this value.
			mCornerSize = 24 * context.getResources().getDisplayMetrics().density;
			mMaskPaint.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			mBitmap = bitmap;
			mAspectX = aspectX;
			mAspectY = aspectY;
			// If the view has not been measured yet, layoutImage returns at once, and
			// onSizeChanged repeats it once a size is known.
			layoutImage();
			invalidate();
		}

		private boolean hasAspect() {
			return mAspectX > 0 && mAspectY > 0;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutImage();
		}

		/**
		 * 图片居中铺满视图，裁剪框取图片中部八成
		 */
		private void layoutImage() {
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// Fits the whole image inside the view. A 2000x1000 bitmap in a 1000x1600 view gives
			// min(0.5, 1.6) = 0.5, so it is shown at 1000x500 with left 0 and top 550.
			float scale = Math.min(getWidth() / (float) mBitmap.getWidth(),
					getHeight() / (float) mBitmap.getHeight());
			float width = mBitmap.getWidth() * scale;
			float height = mBitmap.getHeight() * scale;
			float left = (getWidth() - width) / 2;
			float top = (getHeight() - height) / 2;
			mImageRect.set(left, top, left + width, top + height);
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(left, top);
			float cropWidth = width * 0.8f;
			float cropHeight = height * 0.8f;
			if (hasAspect()) {
				// Shrinks whichever side is too long for the ratio. An 800x400 start with aspect
				// 1:1 gives 800 > 400, so the width becomes 400.
				if (cropWidth * mAspectY > cropHeight * mAspectX) {
					cropWidth = cropHeight * mAspectX / mAspectY;
				} else {
					cropHeight = cropWidth * mAspectY / mAspectX;
				}
			}
			mCropRect.set(mImageRect.centerX() - cropWidth / 2, mImageRect.centerY() - cropHeight / 2,
					mImageRect.centerX() + cropWidth / 2, mImageRect.centerY() + cropHeight / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, null);
			// The top and bottom bands span the full width, while the side bands span only the
			// frame's height, so the four dark rectangles never overlap.
			canvas.drawRect(0, 0, getWidth(), mCropRect.top, mMaskPaint);
			canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mMaskPaint);
			canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mMaskPaint);
			canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mMaskPaint);
			canvas.drawRect(mCropRect, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null) {
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Corners are tested before the interior, so a touch near a corner resizes rather
				// than moves.
				mDragMode = hitCorner(x, y);
				if (mDragMode == NONE && mCropRect.contains(x, y)) {
					mDragMode = MOVE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragMode == MOVE) {
					// Clamps the step so the frame stops at the image edges. With 10px left of the
					// frame and a drag of -30px, dx becomes -10.
					float dx = Math.max(mImageRect.left - mCropRect.left,
							Math.min(x - mLastX, mImageRect.right - mCropRect.right));
					float dy = Math.max(mImageRect.top - mCropRect.top,
							Math.min(y - mLastY, mImageRect.bottom - mCropRect.bottom));
					mCropRect.offset(dx, dy);
				} else if (mDragMode != NONE) {
					resize(x, y);
				}
				invalidate();
				break;
			default:
				// Any other action, such as up or cancel, ends the drag.
				mDragMode = NONE;
				break;
			}
			// The last point is recorded on down as well, so the first move's delta is measured
			// from where the finger landed.
			mLastX = x;
			mLastY = y;
			return true;
		}

		private int hitCorner(float x, float y) {
			float[][] corners = { { mCropRect.left, mCropRect.top }, { mCropRect.right, mCropRect.top },
					{ mCropRect.left, mCropRect.bottom }, { mCropRect.right, mCropRect.bottom } };
			for (int i = 0; i < corners.length; i++) {
				// Corners are tried in index order, and the first within mCornerSize on both axes
				// wins.
				if (Math.abs(x - corners[i][0]) <= mCornerSize && Math.abs(y - corners[i][1]) <= mCornerSize) {
					return i;
				}
			}
			return NONE;
		}

		/**
		 * 对角固定，所拖的角随手指移动，有比例时保持比例
		 */
		private void resize(float x, float y) {
			// The corner opposite the dragged one stays fixed. For example, dragging corner 0
			// (top-left) pins the right and bottom edges.
			float fixedX = (mDragMode == 0 || mDragMode == 2) ? mCropRect.right : mCropRect.left;
			float fixedY = (mDragMode == 0 || mDragMode == 1) ? mCropRect.bottom : mCropRect.top;
			// The finger position is clamped into the image, so the frame can't grow past the
			// picture.
			x = Math.max(mImageRect.left, Math.min(x, mImageRect.right));
			y = Math.max(mImageRect.top, Math.min(y, mImageRect.bottom));
			float width = Math.abs(x - fixedX);
			float height = Math.abs(y - fixedY);
			if (hasAspect()) {
				if (width * mAspectY > height * mAspectX) {
					width = height * mAspectX / mAspectY;
				} else {
					height = width * mAspectY / mAspectX;
				}
			}
			// A step that would make either side smaller than two corner radii is ignored, and the
			// frame keeps its previous size.
			if (width < mCornerSize * 2 || height < mCornerSize * 2) {
				return;
			}
			float left = x < fixedX ? fixedX - width : fixedX;
			float top = y < fixedY ? fixedY - height : fixedY;
			mCropRect.set(left, top, left + width, top + height);
			// Recomputes which corner is held, because dragging past the fixed corner flips sides.
			// Dragging corner 3 left of fixedX gives 0 + 2 = 2, the bottom-left corner.
			mDragMode = (x < fixedX ? 0 : 1) + (y < fixedY ? 0 : 2);
		}

		/**
		 * 裁剪框内的原图部分
		 */
		public Bitmap getCroppedBitmap() {
			// A single factor serves both axes, because layoutImage scales the image uniformly.
			float scale = mBitmap.getWidth() / mImageRect.width();
			int left = Math.max(0, Math.round((mCropRect.left - mImageRect.left) * scale));
			int top = Math.max(0, Math.round((mCropRect.top - mImageRect.top) * scale));
			// Rounding can push the edge one pixel past the bitmap, so the size is clamped to what
			// remains, and at least 1 is used because createBitmap rejects zero sizes.
			int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width() * scale));
			int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height() * scale));
			return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
		}
	}
}
