/*
 * Keeps the image's placement in one Matrix applied to an ImageView in matrix scale mode.
 * initCenter resets that matrix to cover and centre whenever the drawable or the view size
 * changes; onTouchEvent then adds translations, or scalings and rotations about the fingers'
 * midpoint, and changed applies the matrix and hands the listener a copy. setSuperImageViewMatrix
 * and setSuperImageViewState replace it from outside without telling the listener.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.belvarel.xnote.provider.MathHelper;

/**
 * 可拖动、缩放、旋转的图片
 *
 * A new image, or a new size, first fills the view centred (afterInitCenter). One finger moves
 * the image, two fingers scale and rotate it; each change is reported (onImageMatrixChanged).
 * A tap without moving is a click.
 */
public class SuperImageView extends ImageView {

	public interface SuperImageMatrixChangedListener {
		void onImageMatrixChanged(Matrix m);

		void afterInitCenter(Matrix m);
	}

	/**
	 * Touch modes: no gesture, one-finger drag, two-finger zoom and rotate.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix mMatrix = new Matrix();
	/**
	 * Scale at which the image covers the view; saved states give their scale relative to it.
	 */
	private float mFitScale = 1f;
	private SuperImageMatrixChangedListener mListener;

	private final int mTouchSlop;
	private int mMode = NONE;
	/**
	 * Set once the finger passes the touch slop or a second finger lands; a touch that ends
	 * without it counts as a click.
	 */
	private boolean mMoved;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	/**
	 * Finger distance, and angle in degrees, at the last zoom step; each move applies only the
	 * change since then.
	 */
	private float mLastDistance;
	private float mLastAngle;

	public SuperImageView(Context context) {
		this(context, null);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
		initCenter();
	}

	public void setImageMatrixChangedListener(SuperImageMatrixChangedListener listener) {
		mListener = listener;
	}

	/** A copy of the image's matrix. */
	public Matrix getSuperImageViewMatrix() {
		return new Matrix(mMatrix);
	}

	public void setSuperImageViewMatrix(Matrix matrix) {
		// Copies the values, so later changes to the argument do not move the image.
		mMatrix.set(matrix);
		setImageMatrix(mMatrix);
	}

	/**
	 * Places the image by a saved state: its angle (radians), its scale relative to the filling
	 * scale of this view, and its offsets in pixels.
	 */
	public void setSuperImageViewState(MathHelper.ImageState state) {
		mMatrix.reset();
		// Rotates, then scales, both about the origin, then offsets, so the offsets are where the
		// image's origin ends up; an angle of pi / 2 becomes 90 degrees.
		mMatrix.postRotate((float) (state.imgAngle * 180f / Math.PI));
		mMatrix.postScale(state.imgScale * mFitScale, state.imgScale * mFitScale);
		mMatrix.postTranslate(state.imgTransX, state.imgTransY);
		setImageMatrix(mMatrix);
	}

	public int getSuperIntrinsicWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initCenter();
	}

	/** Scales the image to fill the view and centres it. */
	private void initCenter() {
		Drawable drawable = getDrawable();
		// setImageDrawable runs in ImageView's constructor, before the fields are set
		if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float width = drawable.getIntrinsicWidth();
		float height = drawable.getIntrinsicHeight();
		// The larger ratio covers the view and crops the other side. A 540 x 540 image in a 1080 x
		// 720 view gets max(2, 1.33) = 2, grows to 1080 x 1080 and is moved by (0, -180) to be
		// centred.
		mFitScale = Math.max(getWidth() / width, getHeight() / height);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - width * mFitScale) / 2f, (getHeight() - height * mFitScale) / 2f);
		setImageMatrix(mMatrix);
		if (mListener != null) {
			// Any placement made by touch is discarded here, and the listener gets a copy of the
			// fresh matrix.
			mListener.afterInitCenter(new Matrix(mMatrix));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = DRAG;
			mMoved = false;
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mMode = ZOOM;
				mMoved = true;
				mLastDistance = distance(event);
				mLastAngle = angle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				// Nothing moves until the finger passes the slop from the down point; mLastX and
				// mLastY stay at the down point meanwhile, so the first move applies the whole
				// distance since down.
				if (!mMoved && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
					break;
				}
				mMoved = true;
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				changed();
			} else if (mMode == ZOOM && event.getPointerCount() >= 2) {
				float distance = distance(event);
				float angle = angle(event);
				float midX = (event.getX(0) + event.getX(1)) / 2f;
				float midY = (event.getY(0) + event.getY(1)) / 2f;
				// Scaling is skipped when either distance is 0, which would divide by zero or
				// shrink the image to nothing.
				if (mLastDistance > 0 && distance > 0) {
					mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, midX, midY);
				}
				// Scale and rotation both pivot on the current midpoint, so the image grows and
				// turns around the fingers.
				mMatrix.postRotate(angle - mLastAngle, midX, midY);
				mLastDistance = distance;
				mLastAngle = angle;
				changed();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left moves nothing until the next touch
			mMode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// Only a touch that neither passed the slop nor had a second finger becomes a
				// click.
				performClick();
			}
			mMode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			break;
		}
		// Every event is consumed so moves and ups keep arriving after the down.
		return true;
	}

	private void changed() {
		setImageMatrix(mMatrix);
		if (mListener != null) {
			mListener.onImageMatrixChanged(new Matrix(mMatrix));
		}
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		// Angle of the line from the first pointer to the second, in degrees from -180 to 180.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
