/*
 * Shows the image named by the "imagePath" extra, lets the user drag and pinch-zoom it, and
 * returns the same path with RESULT_OK when the ensure button is pressed. Loading runs in two
 * steps: getScaleImage decodes the file shrunk to fit 480x800, then rotateBitmapByDegree turns it
 * by the EXIF angle from getBitmapDegree. When the window first gains focus, the view has its
 * measured size, and the image is fitted and centred through an image matrix. TouchListener then
 * rebuilds that matrix from a snapshot taken when each gesture starts.
 */
package com.belvarel.xnote.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;

import java.io.IOException;

public class ImageDetailsActivity extends ActivityBase {
	private ImageView zoomView;
	private Button mBtnEnsure;

	private Bitmap bitmap;
	private String imagePath;
	/**
	 * currentMaritx is the snapshot taken at gesture start and matrix is what is displayed; each
	 * move rebuilds matrix from the snapshot, so offsets do not add up between events.
	 */
	private Matrix currentMaritx = new Matrix();
	private Matrix matrix = new Matrix();
	/**
	 * Makes the fit run only at the first focus gain, so later focus changes keep the user's zoom.
	 */
	private Boolean isChange = false;

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The result carries the path unchanged; it is null when no path was supplied.
			intent.putExtra("imagePath", imagePath);
			setResult(RESULT_OK, intent);
			ImageDetailsActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_image_detail_layout);
		super.init();
		setHeader();

		zoomView = (ImageView) findViewById(R.id.imgdetails_view);
		mBtnEnsure = (Button) findViewById(R.id.image_detail_footer_btn_ensure);

		imagePath = getIntent().getStringExtra("imagePath");

		// With a null or empty path, no bitmap is loaded and touch handling is never attached.
		if (imagePath != null && !imagePath.equals("")) {
			bitmap = rotateBitmapByDegree(getScaleImage(imagePath),
					getBitmapDegree(imagePath));
			zoomView.setImageBitmap(bitmap);
			zoomView.setOnTouchListener(new TouchListener());

		}
		mBtnEnsure.setOnClickListener(mClickListener);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measured sizes are only valid after layout, and gaining window focus is used as the
		// point where they are known.
		if (hasFocus && !isChange) {
			int imgWidth;
			int imgHeight;
			int viewWidth = zoomView.getMeasuredWidth();
			int viewHeight = zoomView.getMeasuredHeight();

			if (bitmap != null) {

				imgWidth = bitmap.getWidth();
				imgHeight = bitmap.getHeight();

				float scale;
				float dx;
				float dy;
				float scaleX = (float) viewWidth / (float) imgWidth;
				float scaleY = (float) viewHeight / (float) imgHeight;
				// The smaller ratio is used so the whole image fits. For a 1080x1920 view and a
				// 480x640 image, scaleX is 2.25 and scaleY is 3.0, so the scale is 2.25, with dx 0
				// and dy (1920-1440)/2 = 240.
				if (scaleX < scaleY) {
					scale = scaleX;
				} else {
					scale = scaleY;
				}

				dx = (viewWidth - (imgWidth * scale)) / 2;
				dy = (viewHeight - (imgHeight * scale)) / 2;

				// MATRIX scale type is needed for setImageMatrix to take effect.
				zoomView.setScaleType(ImageView.ScaleType.MATRIX);

				currentMaritx.reset();
				currentMaritx.postScale(scale, scale);
				currentMaritx.postTranslate(dx, dy);
				matrix.set(currentMaritx);
				zoomView.setImageMatrix(matrix);
			}
			isChange = true;
		}
	}

	private void setHeader() {
		mFirstHeader.setVisibility(View.VISIBLE);

		mFirstTvTitle.setVisibility(View.VISIBLE);
		mFirstTvTitle.setText(R.string.imgdetails_title_str);

		mFirstLlytBack.setVisibility(View.VISIBLE);
		mFirstTvBack.setText(R.string.common_header_btn_cancel_str);
	}

	/**
	 * 两点的距离
	 */
	@SuppressLint("FloatMath")
	private float distance(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must have at least two pointers.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private PointF mid(MotionEvent event) {
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	private class TouchListener implements View.OnTouchListener {

		/** 拖动 */
		private static final int DRAG = 1;
		/** 缩放 */
		private static final int ZOOM = 2;
		/** 开始触摸坐标 */
		private PointF startPoint = new PointF();
		/** 中点 */
		private PointF midPoint;
		/** 缩放的初始距离 */
		private float startDis = 0;
		/** 拖动或者缩放 */
		private int mode = 0; // 初始

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index, so the multi-touch actions match their
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				// 保存单击 时图片的 矩阵状态
				currentMaritx.set(zoomView.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDis = distance(event);
				// When the fingers start 10 px apart or less, zoom does not start and the base
				// matrix and midpoint are not refreshed. The move step also ignores distances of
				// 10 px or less, which avoids huge scale factors from a tiny start distance.
				if (startDis > 10f) {
					mode = ZOOM;
					midPoint = mid(event);
					// 保存当前
					currentMaritx.set(zoomView.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// The finger's offset from the touch-down point is applied to the snapshot,
					// not added to the current matrix.
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currentMaritx);
					matrix.postTranslate(dx, dy);
				} else if (mode == ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// The scale is relative to the starting spread: fingers moving from 200 px
						// to 300 px apart give 1.5, centred on the starting midpoint.
						float scale = endDis / startDis;
						matrix.set(currentMaritx);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, so a remaining finger does not drag until a
				// new touch-down.
				mode = 0;
				break;
			}
			// Applied on every event; for down and up events the matrix is unchanged.
			zoomView.setImageMatrix(matrix);
			return true;
		}
	}

	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
		// density 1.5 gives 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	private int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 25 px at density 2 gives 12.5 + 0.5, so 13.
		return (int) (pxValue / scale + 0.5f);
	}

	private Bitmap getScaleImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds this decode returns no pixels and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		//目标高和宽
		float hh = 800f;//这里设置高度为800f
		float ww = 480f;//这里设置宽度为480f
		//缩放比，取高、宽缩放比中较大者
		int be = 1;//be=1表示不缩放
		// For a 3000x4000 image, heightRatio is round(5.0) = 5 and widthRatio is round(6.25) = 6,
		// so the sample size is 6. The decoder rounds that down to a power of two, giving
		// 750x1000.
		if (h > 800 || w > 480) {
			int heightRatio = Math.round(h / hh);
			int widthRatio = Math.round(w / ww);
			if (heightRatio > widthRatio) {
				be = heightRatio;
			} else {
				be = widthRatio;
			}
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//按缩放比例读入图片
		// An unreadable file yields null, which rotateBitmapByDegree passes through, so nothing is
		// displayed.
		if (bitmap == null) {
			return null;
		}
		
		// After a real decode, outWidth and outHeight describe the sampled bitmap, and they drive
		// the exact resize. In the example, hScale 0.8 and wScale 0.64 give 0.64, so the result is
		// 480x640.
		w = newOpts.outWidth;
		h = newOpts.outHeight;
	     if (h > 800 || w > 480)  {
	            float hScale = hh/h;
	            float wScale = ww/w;
	            float scale = 1.0f;
	            if (hScale < wScale)
	                scale = hScale;
	            else
	                scale = wScale;

	            Matrix matrix = new Matrix();
	            matrix.postScale(scale, scale);

	            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	            bitmap.recycle();
	            return resizeBitmap;
	        } else {
	            return bitmap;
	        }
	}


	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Other orientations, such as flipped or transposed, leave the degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, the image is shown unrotated.
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片 @param bm
	 * 
	 * @param degree
	 * 
	 * @return Bitmap
	 */
	private Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		if (bm == null) {
			return null;
		}

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// Bitmap.createBitmap may return the source itself for an identity matrix, which is why
		// the source is recycled only when a new bitmap came back.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// After an OutOfMemoryError the unrotated bitmap is kept rather than returning null.
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
}
