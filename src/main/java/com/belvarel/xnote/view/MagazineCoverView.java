/*
 * Builds a magazine-style cover page at a given pixel height, laid out from a 1080x1920 design
 * scaled by height/1920. updateCoverView binds a MagazineCover, fills the title, date, subtitle
 * and address text views, and starts an asynchronous image load. The load result goes through
 * mHandler to setCoverViewImage, which blurs the bitmap into the background and restores or
 * records the image's saved angle, scale and offsets. While hosted in MagazineEditActivity, matrix
 * changes from the image view are written back into the cover's MagazineImage. Clicks on the
 * title, image, subtitle and address are forwarded to the registered CoverViewEditListener.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.activity.MagazineEditActivity;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.MagazineCover;
import com.belvarel.xnote.model.MagazineImage;
import com.belvarel.xnote.provider.BlurImageHelper;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.MathHelper;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.provider.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class MagazineCoverView extends LinearLayout {

	/* ImageView */
	ImageView mBlurView;
	SuperImageView mImageView;

	LinearLayout mSubTitleLayout;
	TextView mNoteTittle;

	/* Layout */
	FrameLayout mCoverLayout;
	FrameLayout mTitleLayout;
	FrameLayout mTimeLayout;
	FrameLayout mTimeBorder;
	FrameLayout mImageLayout;
	FrameLayout mImageBorder;
	LinearLayout mAddressLayout;

	/* TextView */
	TextView mTopTittle;

	TextView mTimeContent;
	TextView mAddressContent;

	/** 一些变量，比如控制修改对象 */
	private MagazineCover mCoverModel;

	private EditBoardView.OnSubViewTouchedListener mImageViewTouchedListener = null;
	private OnCoverImageChangedListener mOnCoverImageChangedListener = null;
	/**
	 * Copy of the image view's latest matrix, set from the matrix listener and from
	 * setCoverViewImage when the initial state is captured.
	 */
	private Matrix mImageViewMatrix = new Matrix();
	private Matrix mBlurViewMatrix = new Matrix();
	/**
	 * Holds the last loaded bitmap only weakly; mHandler reads it back when placing the image.
	 */
	private WeakReference<Bitmap> mBitmap = null;

	/**
	 * Receives title, subtitle, location and cover-image clicks; every call site checks it for
	 * null, so no listener means clicks do nothing.
	 */
	private CoverViewEditListener mcoverViewEditListener;

	/**
	 * Message 0 is posted after an image finishes loading and places the bitmap held in mBitmap;
	 * other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mBitmap != null) {
					setCoverViewImage(mBitmap.get());
				}
				break;
			}
		}
	};
	/**
	 * Shared click handler that dispatches on the clicked view's id; the subtitle and address
	 * cases go through the public open methods, which do their own null checks.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.magazine_cover_title_content:
				if (mcoverViewEditListener != null)
					mcoverViewEditListener.onClickTittle(view);

				break;
			case R.id.magazine_cover_image_view:
				if (mcoverViewEditListener != null)
					mcoverViewEditListener.onChooseCover(view);
				break;
			case R.id.magazine_cover_subtitle_content:

				openChooseSubTitle();
				
				break;
			case R.id.magazine_cover_address_content:

				openLocation();
				
				break;
			default:
				break;
			}
		}

	};

	/** 放入的图片的监听事件，并且记录初始的matrix的状态 */
	private SuperImageView.SuperImageMatrixChangedListener mImageMatrixListener = new SuperImageView.SuperImageMatrixChangedListener() {

		@Override
		public void onImageMatrixChanged(Matrix matrix) {
			// The context is cast to Activity, so this view must be built with an Activity context
			// or this line throws ClassCastException.
			Activity activity = (Activity) mContext;
			MagazineImage mImage = mCoverModel.getImage();
			if (activity instanceof MagazineEditActivity) {
				mImageViewMatrix.set(matrix);
				MathHelper.ImageState state = MathHelper.getImageState(matrix);
				mImage.setAngle(state.imgAngle);
				// Scale is stored relative to the initial fit scale: a matrix scale of 1.5 with
				// initScale 0.75 stores 2. If initScale is not positive, the stored scale is left
				// unchanged.
				if (mImage.getInitScale() > 0) {
					mImage.setScale(state.imgScale / mImage.getInitScale());
				}
				mImage.setXoffset(state.imgTransX);
				mImage.setYoffset(state.imgTransY);
				Log.d("XXX", "onImageMatrixChanged  scale angle tx ty "
						+ mImage.getScale() + "  " + mImage.getAngle() + "  "
						+ mImage.getXoffset() + "  " + mImage.getYoffset());
			}
		}

		@Override
		public void afterInitCenter(Matrix matrix) {
			Activity activity = (Activity) mContext;
			MagazineImage mImage = mCoverModel.getImage();
			if (activity instanceof MagazineEditActivity) {
				// After the image view re-centres its image, a positive stored initScale that
				// differs from the matrix scale is replaced, keeping later relative scales
				// consistent with the new fit.
				MathHelper.ImageState state = MathHelper.getImageState(matrix);
				if (mImage.getInitScale() > 0
						&& mImage.getInitScale() != state.imgScale) {
					Log.d("afterInitCenter  ", +mImage.getInitScale() + "  "
							+ state.imgScale);
					mImage.setInitScale(state.imgScale);
				}
			}
		}
	};

	View mAnimView;
	AnimationDrawable mAnimation;

	ImageView mTagView;

	private int viewHeight;

	private Context mContext;

	/**
	 * Ratio of this view's height to the 1920 px design height, used for every size and margin. At
	 * height 960 it is 0.5.
	 */
	private double scale;

	private Typeface mTypeFace;

	/**
	 * When false, onInterceptTouchEvent takes every touch event so no child reacts.
	 */
	private boolean mCoverViewMode = true;

	public MagazineCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor inflates the layout, looks up the child views and wires up listeners,
	 * so the setters below depend on it.
	 */
	public MagazineCoverView(Context context, int height) {
		super(context);
		mContext = context;
		viewHeight = height;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.magazine_cover_layout, this);

		mCoverLayout = (FrameLayout) findViewById(R.id.magazine_cover_layout);
		mBlurView = (ImageView) findViewById(R.id.magazine_cover_blur_view);
		mTitleLayout = (FrameLayout) findViewById(R.id.magazine_cover_title_layout);
		mTopTittle = (TextView) findViewById(R.id.magazine_cover_title_content);

		mTimeLayout = (FrameLayout) findViewById(R.id.magazine_cover_time_layout);
		mTimeBorder = (FrameLayout) findViewById(R.id.magazine_cover_time_border);
		mTimeContent = (TextView) findViewById(R.id.magazine_cover_time_content);

		mImageLayout = (FrameLayout) findViewById(R.id.magazine_cover_image_layout);
		mImageView = (SuperImageView) findViewById(R.id.magazine_cover_image_view);
		mImageBorder = (FrameLayout) findViewById(R.id.magazine_cover_image_border);

		mSubTitleLayout = (LinearLayout) findViewById(R.id.magazine_cover_subtitle_layout);
		mNoteTittle = (TextView) findViewById(R.id.magazine_cover_subtitle_content);

		mAddressLayout = (LinearLayout) findViewById(R.id.magazine_cover_address_layout);
		mAddressContent = (TextView) findViewById(R.id.magazine_cover_address_content);

		mTagView = (ImageView) findViewById(R.id.magazine_cover_tag_view);
		mAnimView = findViewById(R.id.magazine_cover_anim_view);
		// The animation view's background must be an AnimationDrawable for startAnim and stopAnim
		// to work.
		mAnimation = (AnimationDrawable) mAnimView.getBackground();

		mTypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"tittle_font_pick.ttf");

		// For example, a height of 960 gives a scale of 0.5, halving every design measurement
		// below.
		scale = (double) (viewHeight) / 1920.0;

		mImageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the image view's own handling, so its
				// gestures and click still run after the listener is told.
				if (mImageViewTouchedListener != null)
					mImageViewTouchedListener.onSubViewTouched(v);
				return false;
			}
		});

		mImageView.setImageMatrixChangedListener(mImageMatrixListener);
		mImageView.setOnClickListener(mOnClickListener);

		setView();
	}

	/** 设置每个view的LayoutParams */
	private void setView() {
		mTagView.setImageDrawable(Utils.readBitmap(mContext,
				R.drawable.cover_tag));

		LayoutParams mLayoutParams = (LayoutParams) mCoverLayout
				.getLayoutParams();
		mLayoutParams.height = viewHeight;
		// Keeps the 1080:1920 aspect ratio, so a 960 px high cover is 540 px wide.
		mLayoutParams
				.width = (int) (viewHeight * 1080.0 / 1920.0);
		mCoverLayout.setLayoutParams(mLayoutParams);

		setTitleView();
		setTimeView();
		setImageShow();
		setNoteTitleView();
		setAddressView();
	}

	private void setTitleView() {
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTitleLayout
				.getLayoutParams();
		// At scale 0.5 the title band is 125 px high with a 97 px top margin; the side margins
		// stay a fixed 5 px at any scale.
		mLayoutParams.height = (int) (250 * scale);
		int margin = (int) (195 * scale);
		int side = 5;
		mLayoutParams.setMargins(side, margin, side, 0);
		mTitleLayout.setLayoutParams(mLayoutParams);

		// The text size is truncated to an int after scaling, so small covers lose fractional
		// sizes.
		mTopTittle.setTextSize((int) (Utils.px2sp(mContext, 211.0F) * scale));
		mTopTittle.setTextColor(Color.YELLOW);

		mTopTittle.setOnClickListener(mOnClickListener);
	}

	private void setTimeView() {
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mTimeLayout
				.getLayoutParams();
		mLayoutParams.height = (int) (95 * scale);
		int marginTop = (int) (515 * scale);
		int marginLeft = (int) (24 * scale);
		mLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
		mTimeLayout.setLayoutParams(mLayoutParams);

		mTimeContent.setTextSize((int) (Utils.px2sp(mContext, 75.0F) * scale));
	}

	private void setImageShow() {
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mImageLayout
				.getLayoutParams();
		// The image area is placed by its four margins within the cover frame, so its size follows
		// from the cover size rather than being set directly.
		int marginLeft = (int) (233 * scale);
		int marginRight = (int) (113 * scale);
		int marginTop = (int) (973 * scale);
		int marginBottom = (int) (121 * scale);
		mLayoutParams.setMargins(marginLeft, marginTop, marginRight,
				marginBottom);
		mImageLayout.setLayoutParams(mLayoutParams);

		FrameLayout.LayoutParams mBorderParams = (FrameLayout.LayoutParams) mImageBorder
				.getLayoutParams();
		// Half of the scaled 688 design offset: at scale 0.5 this is 172 px.
		marginTop = (int) (688 * scale * 0.5);
		mBorderParams.setMargins(0, marginTop, 0, 0);
		mImageBorder.setLayoutParams(mBorderParams);
		// setBackground only exists from API 16, so older devices use setBackgroundDrawable with
		// the same black bottom scrim.
		if (Build.VERSION.SDK_INT >= 16) {
			mImageBorder.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(
					getResources().getColor(R.color.black),  8, Gravity.BOTTOM));
		} else {
			mImageBorder.setBackgroundDrawable(ScrimUtil.makeCubicGradientScrimDrawable(
					getResources().getColor(R.color.black),  8, Gravity.BOTTOM));
		}
	}

	private void setNoteTitleView() {
		// The cast requires the subtitle's parent to be a LinearLayout, unlike the
		// FrameLayout-hosted views above.
		LayoutParams mLayoutParams = (LayoutParams) mNoteTittle
				.getLayoutParams();
		mLayoutParams.height = (int) (60 * scale);
		int marginRight = (int) (112 * scale);
		int marginTop = (int) (688 * scale);
		int marginLeft = (int) (36 * scale);
		mLayoutParams.setMargins(marginLeft, marginTop, marginRight, 0);
		mNoteTittle.setLayoutParams(mLayoutParams);

		mNoteTittle.setTextSize((int) (Utils.px2sp(mContext, 50.0F) * scale));
		mNoteTittle.setOnClickListener(mOnClickListener);
	}

	private void setAddressView() {
		LayoutParams mLayoutParams = (LayoutParams) mAddressContent
				.getLayoutParams();
		mLayoutParams.height = (int) (41 * scale);
		int marginRight = (int) (112 * scale);
		int marginTop = (int) (747 * scale);
		int marginLeft = (int) (36 * scale);
		mLayoutParams.setMargins(marginLeft, marginTop, marginRight, 0);
		mAddressContent.setLayoutParams(mLayoutParams);

		mAddressContent.setTextSize((int) (Utils.px2sp(mContext, 31.0F) * scale));
		mAddressContent.setOnClickListener(mOnClickListener);
	}

	/**
	 * Gives the three editable text views the edit-border background so they can be seen as
	 * tappable.
	 */
	public void setBorder() {
		mTopTittle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.magazine_edit_textview_border));

		mNoteTittle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.magazine_edit_textview_border));

		mAddressContent.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.magazine_edit_textview_border));
	}

	/**
	 * Must be called before any committing setter, setImage or cancelEdit, since they all read or
	 * write mCoverModel. The texts list needs at least one entry for the top title.
	 */
	public void updateCoverView(MagazineCover mCoverModel) {

		this.mCoverModel = mCoverModel;

		setNoteTitle(mCoverModel.getTitle(), false);
		setTime(mCoverModel.getDate());
		setImage(mCoverModel.getImage());
		setTopTitle(mCoverModel.getTexts().get(0), false);
		setAddress(mCoverModel.getAddress(), false, null);

	}

	/**
	 * With commited true the text also replaces entry 0 of the cover's texts; with false only the
	 * display changes, and cancelEdit(1) can restore the saved text.
	 */
	public void setTopTitle(String tittleStr, boolean commited) {
		if (commited) {
			mCoverModel.getTexts().set(0, tittleStr);
		}
		mTopTittle.setText(tittleStr);
		mTopTittle.setTypeface(mTypeFace);
	}

	/**
	 * The timestamp is shown in the form FormatProvider.getCoverDate gives; the model is not
	 * changed.
	 */
	public void setTime(long time) {
		String timeStr = FormatProvider.getCoverDate(time);
		mTimeContent.setText(timeStr);
	}

	public void setBlurView() {
		mBlurView.setImageResource(R.drawable.guide_item0_bg);
	}

	/**
	 * Committed text becomes the cover's title; uncommitted text is display-only until
	 * cancelEdit(2) restores it.
	 */
	public void setNoteTitle(String tittle, boolean committed) {
		if (committed) {
			mCoverModel.setTitle(tittle);
		}
		mNoteTittle.setText(tittle);
	}

	/**
	 * The beacon argument is stored only on commit and only when it is a BeaconModel; null or any
	 * other type keeps the existing beacon address.
	 */
	public void setAddress(String location, boolean commited, Object beaconLoc) {
		if (commited) {
			mCoverModel.setAddress(location);
			if (beaconLoc instanceof BeaconModel) {
				mCoverModel.setBeaconAddress((BeaconModel) beaconLoc);
			}
		}
		mAddressContent.setText(location);
	}

	/**
	 * Edit types 1, 2 and 3 restore the top title, subtitle and address from the model; any other
	 * value does nothing.
	 */
	public void cancelEdit(int editType) {
		switch (editType) {
		case 1:
			mTopTittle.setText(mCoverModel.getTexts().get(0));
			break;
		case 2:
			mNoteTittle.setText(mCoverModel.getTitle());
			break;
		case 3:
			mAddressContent.setText(mCoverModel.getAddress());
			break;
		}

	}

	public void setCoverViewEditListener(CoverViewEditListener listener) {
		this.mcoverViewEditListener = listener;
	}

	public interface CoverViewEditListener {

		public void onClickLocation(View view, BeaconModel beaconLoc);

		public void onClickSubTittle(View view);

		public void onClickTittle(View view);

		public void onChooseCover(View v);
	}

	/**
	 * Passes the address view and the cover's current beacon so the listener can open a location
	 * picker starting from it.
	 */
	public void openLocation() {
		if (mcoverViewEditListener != null) {
			mcoverViewEditListener.onClickLocation(mAddressContent,
					mCoverModel.getBeaconAddress());
		}
	}

	public void openChooseSubTitle() {
		if (mcoverViewEditListener != null)
			mcoverViewEditListener.onClickSubTittle(mNoteTittle);
	}

	/**
	 * Shows the animation view before starting its frames; stopAnim reverses this order and hides
	 * it.
	 */
	public void startAnim() {
		mAnimView.setVisibility(VISIBLE);
		mAnimation.start();
	}

	public void stopAnim() {
		mAnimation.stop();
		mAnimView.setVisibility(GONE);
	}

	// ====== API for mImageView =============== //

	public void setImageViewTouchedListener(
			EditBoardView.OnSubViewTouchedListener mListener) {
		this.mImageViewTouchedListener = mListener;
	}

	public interface OnCoverImageViewTouchedListener {
		/**
		 * 触摸了子View
		 * 
		 * @param v
		 */
		public void onImageTouched(View v);
	}

	public void setOnCoverImageChangedListener(
			OnCoverImageChangedListener listener) {
		this.mOnCoverImageChangedListener = listener;
	}

	public interface OnCoverImageChangedListener {
		/**
		 * 图片状态改变
		 */
		public void onImageChanged();
	}

	// ////////////////////////////////////////

	private void updateBlurView() {
	}

	/**
	 * The image is stored in the model before loading, because setCoverViewImage later reads its
	 * saved state from mCoverModel.getImage().
	 */
	public void setImage(MagazineImage mImage) {
		mCoverModel.setImage(mImage);
		if (mImage.getInfo().getLoadWay()) {
			ImageProvider.Loader.displayImage("file://" + mImage.getInfo().getUrl(),
					mImageView, ImageProvider.NormalOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// Placement is posted to mHandler rather than done here; the handler
							// then reads the bitmap back from mBitmap.
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);

							mBitmap = new WeakReference<Bitmap>(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			ImageProvider.Loader.displayImage(mImage.getInfo().getUrl(), mImageView,
					ImageProvider.NormalOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);

							mBitmap = new WeakReference<Bitmap>(loadedImage);

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

		}

	}

	/**
	 * Three cases: no saved state, where the current matrix is recorded as the start state; a
	 * saved state with no usable initScale, where a matrix is rebuilt for the new bitmap and view
	 * sizes; otherwise the saved state is re-applied with offsets scaled to the new width.
	 */
	private void setCoverViewImage(final Bitmap bitmap) {

		// A zero width means the view has not been laid out yet, so the fit and offset math would
		// divide by zero. The image is then placed after the view's next layout.
		if (mImageView.getMeasuredWidth() == 0) {
			 Log.d("XXX", "COVERVIEW  IMAGEVIEW WIDTH  0");
			mImageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The listener removes itself first so it runs only once, then retries now
					// that the view has a size.
					v.removeOnLayoutChangeListener(this);
					setCoverViewImage(bitmap);
				}
			});
			return;
		} else {
			 Log.d("XXX",
			 "setCoverViewImage(final Bitmap bitmap)    bitMapwidth  "
			 + bitmap.getWidth() + "superImageview ID   "
			 + mImageView.getId());
			Activity activity = (Activity) mContext;
			// The blurred copy fills the background behind the cover.
			mBlurView.setImageBitmap(BlurImageHelper.getInstance()
					.fastBlurBitmap(bitmap, 1, 0.2f, false));
			MagazineImage mImage = mCoverModel.getImage();
			// The saved bitmap width is the reference for the rescale below.
			float savedBitmapWidth = mImage.getBitmapWidth();
			// Only the edit screen records the current view and bitmap sizes; elsewhere the saved
			// sizes are kept for scaling.
			if (activity instanceof MagazineEditActivity) {
				int width = mImageView.getMeasuredWidth();
				int height = mImageView.getMeasuredHeight();
				mImage.setViewHeight(height);
				mImage.setViewWidth(width);
				mImage.setBitmapWidth(bitmap.getWidth());
			}

			float superWidth = mImageView.getWidth();
			float imgWidth = bitmap.getWidth();
			float previousWidth = mImage.getViewWidth();
			float bitmapWidth = mImage.getBitmapWidth();

			float fitScale = superWidth / imgWidth;
			// In the edit screen the view width was just set from a nonzero measurement, so this
			// case there means no scale has been saved yet.
			if (mImage.getScale() == 0 || mImage.getViewWidth() == 0) {
				if (mImage.getViewWidth() > 0
						&& activity instanceof MagazineEditActivity) {
					// no saved state yet: take the current matrix as the initial state
					mImageViewMatrix = mImageView.getSuperImageViewMatrix();
					float[] values = new float[9];
					mImageViewMatrix.getValues(values);

					MathHelper.ImageState state = MathHelper.getImageState(mImageViewMatrix);

					mImage.setAngle(state.imgAngle);
					mImage.setInitScale(state.imgScale);
					// Scale 1 means unchanged from the initial fit; the fit itself is kept as
					// initScale.
					mImage.setScale(1f);
					mImage.setXoffset(state.imgTransX);
					mImage.setYoffset(state.imgTransY);
				}
			} else if (bitmapWidth != 0.0f
					&& (mImage.getInitScale() == 0 || mImage.getInitScale()<0.0001)) {
				// rebuild the saved matrix for the current bitmap and view size
				float orientation = mImage.getAngle();
				float scale = mImage.getScale();
				float offsetX = mImage.getXoffset();
				float offsetY = mImage.getYoffset();
				MathHelper.ImageState state = new MathHelper.ImageState(orientation, scale,
						offsetX, offsetY);

				// For example, a state saved for a 1000 px bitmap shown now with a 500 px bitmap
				// gives 0.5, and a view that was 1080 px and is now 540 px gives a width ratio of
				// 0.5.
				float scaleRatio = imgWidth / (savedBitmapWidth != 0.0f ? savedBitmapWidth : bitmapWidth);
				float widthRatio = superWidth / previousWidth;
				Matrix matrix = MathHelper.getScaledMatrix(state, scaleRatio, widthRatio);
				 Log.d("XXX", " getBitmapWidth  !=0");
				mImageView.setSuperImageViewMatrix(matrix);

			} else {
				// restore the saved state with offsets scaled to the current view width
				float orientation = mImage.getAngle();
				float scale = mImage.getScale();
				// Offsets scale with the view width while angle and scale are reused as saved: an
				// offset of 100 saved at 1080 px becomes 50 at 540 px.
				float ratio = superWidth / previousWidth;
				float offsetX = mImage.getXoffset() * ratio;
				float offsetY = mImage.getYoffset() * ratio;
				 Log.d("XXX", "setState  scale angle tx ty " + mImage.getScale()
				 + "  " + mImage.getAngle() + "  " + mImage.getXoffset()
				 + "  " + mImage.getYoffset());

				MathHelper.ImageState state = new MathHelper.ImageState(orientation, scale, offsetX,offsetY);
				 mImageView.setSuperImageViewState(state);


			}
		}
	}

	/**
	 * Returning true sends every event to this view instead of its children, which stops editing
	 * taps while cover view mode is off.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCoverViewMode)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	public void setCoverViewMode(boolean mode) {
		mCoverViewMode = mode;
	}

	private int getFontSize() {

		int screenWidth = Utils.getScreenWidth(mContext);
		if (screenWidth <= 480) {
			return 20;
		} else if (screenWidth <= 600) {
			return 25;
		} else if (screenWidth <= 800) {
			return 30;
		} else {
			return 35;
		}

	}
}
