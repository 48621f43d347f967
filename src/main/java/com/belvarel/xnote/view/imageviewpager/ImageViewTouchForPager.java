/*
 * Shows a picture through three matrices: a base matrix that fits the drawable into the view, a
 * zoom matrix holding the user's scale and pan, and their product, which is set as the image
 * matrix. Double taps, pinches and drags change only the zoom matrix and then call showMatrix,
 * which centres or clamps the result and writes that correction back. The base is rebuilt when the
 * drawable or the view size changes, and ImageViewPager reads isScrollable and isHittingEdge to
 * choose between panning and paging.
 */
package com.belvarel.xnote.view.imageviewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双击放大/还原，双指缩放，放大后可拖动
 *
 * The image first fits the view. While it is zoomed in it can be moved up to its edges; the
 * pager asks it (Scrollable) whether it can still move before turning the page.
 */
public class ImageViewTouchForPager extends ImageView implements Scrollable {

	/**
	 * Limits on the zoom matrix's scale, relative to the fitted size (1 = fit).
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/**
	 * Maps drawable pixels to fit the view; it stays identity while no drawable or size is known.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan, applied after the base in view pixels; its x scale is what getScale
	 * reports.
	 */
	private final Matrix mZoomMatrix = new Matrix();
	/**
	 * Base followed by zoom, corrected by showMatrix; isHittingEdge tests the rectangle it maps
	 * to.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Reused by getImageRect, so a returned rectangle is overwritten by the next call.
	 */
	private final RectF mRect = new RectF();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private GestureDetector.OnDoubleTapListener mDoubleTapListener;

	public ImageViewTouchForPager(Context context) {
		this(context, null);
	}

	public ImageViewTouchForPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return mDoubleTapListener != null && mDoubleTapListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleTapListener != null && mDoubleTapListener.onDoubleTap(e)) {
					return true;
				}
				// If the outside listener handles the double tap, no zoom happens; otherwise a
				// zoomed image returns to fit and a fitted one doubles around the tap point.
				zoomTo(getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isScrollable()) {
					return false;
				}
				// The distances are the previous minus the current finger position, hence the
				// negation; showMatrix then stops the pan at the image's edges.
				mZoomMatrix.postTranslate(-distanceX, -distanceY);
				showMatrix();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The pinch factor multiplies the current scale and zoomTo clamps the result, e.g.
				// at 2.8 a factor of 1.2 asks for 3.36 and gets 3.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may call setImageDrawable before this class's field initializers
		// run, while mZoomMatrix is still null; fitting then waits for onSizeChanged.
		if (mZoomMatrix != null) {
			mZoomMatrix.reset();
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		showMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		mZoomMatrix.getValues(values);
		// Only the x scale is read: every scale applied uses equal x and y factors and no
		// rotation, so it equals the y scale.
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Scaling by target over current keeps the focus point fixed on screen, e.g. 2 / 1 = 2 for
		// a double tap from fit.
		float factor = scale / getScale();
		mZoomMatrix.postScale(factor, factor, focusX, focusY);
		showMatrix();
	}

	/** Shows the image, keeping it over the whole view where it is larger, centred where not. */
	private void showMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		RectF rect = getImageRect(mDisplayMatrix);
		if (rect != null) {
			float dx = 0;
			float dy = 0;
			// A narrower image is centred: width 540 in a 1080 view at left 0 gives dx = 270. A
			// wider one has any gap at its left or right edge pulled back.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			// The correction also goes into the zoom matrix, so the next gesture starts from the
			// clamped place.
			mZoomMatrix.postTranslate(dx, dy);
			mDisplayMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDisplayMatrix);
	}

	private RectF getImageRect(Matrix matrix) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(mRect);
		return mRect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress, moves are not also handled as drags or taps.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	@Override
	public boolean isScrollable() {
		// The margin absorbs float error after zooming back to 1.
		return getScale() > 1.01f;
	}

	/** Whether the image's edge lies on the view's edge in the direction of a drag by direction pixels. */
	@Override
	public boolean isHittingEdge(int direction) {
		RectF rect = getImageRect(mDisplayMatrix);
		if (rect == null) {
			return true;
		}
		// A positive direction is a drag to the right, which needs room on the left; the 1-pixel
		// margin covers rounding.
		return direction > 0 ? rect.left >= -1 : rect.right <= getWidth() + 1;
	}
}
