/*
 * A LinearLayout that draws one magazine content page. It scales every child's size, margins and
 * text from a 1080x1920 design to the height it is given, and fills them from a MagazinePage
 * passed to updateContentView. Title, subtitle and address setters either only change the text or
 * also write it into the model, and cancelEdit restores the model's text. The cover image is
 * loaded asynchronously; when loading completes, a handler message leads to setContentViewImage.
 * That method restores a saved transform or records the first fit. In MagazineEditActivity, the
 * matrix listener writes the user's pan, zoom and rotation back into the MagazineImage.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.activity.MagazineEditActivity;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.MagazineImage;
import com.belvarel.xnote.model.MagazinePage;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.MathHelper;
import com.belvarel.xnote.provider.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class MagazineContentView extends LinearLayout {
	FrameLayout mContentLayout;
	ImageView mTagView;
	TextView mContentTime;
	TextView mContentAuthor;
	SuperImageView mContentView;
	TextView mContentAddress;
	TextView mContentPageNum;
	TextView mContentTitle;
	TextView mContentSubTitle;

	LinearLayout mContentLine;

	/**
	 * Page height in pixels; every size below is derived from it.
	 */
	private int viewHeight;
	/**
	 * Ratio of the real height to the 1920-pixel design height, e.g. 960 gives 0.5, so a 26-pixel
	 * design height becomes 13.
	 */
	private double scale;

	private Context mContext;
	
	private EditBoardView.OnSubViewTouchedListener mImageViewTouchListener;
	
	private MagazinePage mPageModel;

	/**
	 * Last bitmap delivered by the image loader, held weakly so this view does not keep it alive.
	 */
	private WeakReference<Bitmap> mBitmap = null;
	
	/**
	 * Current image transform, kept in sync by the matrix listener in the editor.
	 */
	private Matrix mImageViewMatrix = new Matrix();

	
	View mLeftView;
	AnimationDrawable mLeftAnim;

	View mRightView;
	AnimationDrawable mRightAnim;

	/**
	 * Moves image placement onto this handler's thread; message 0 applies the bitmap that the load
	 * callback stores right after queueing the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mBitmap != null) {
					Log.d("XXX", "handleMessage  ");
					setContentViewImage(mBitmap.get());
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Inflation and all findViewById lookups must finish before setView, which reads the
	 * children's layout params.
	 */
	public MagazineContentView(Context context,int viewheight) {
		super(context);
		mContext = context;
		viewHeight=viewheight;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.magazine_content_view_layout, this);
		mContentLayout=(FrameLayout)findViewById(R.id.magazine_content_view_layout);
		mTagView = (ImageView) findViewById(R.id.magazine_content_tag_view);
		mContentTime = (TextView) findViewById(R.id.magazine_content_time);
		mContentAuthor = (TextView) findViewById(R.id.magazine_content_author);
		mContentView = (SuperImageView) findViewById(R.id.magazine_content_image);
		mContentAddress = (TextView) findViewById(R.id.magazine_content_address);
		mContentPageNum = (TextView) findViewById(R.id.magazine_content_pagenum);
		mContentTitle = (TextView) findViewById(R.id.magazine_content_title);
		mContentSubTitle = (TextView) findViewById(R.id.magazine_content_subtitle);
		mContentLine=(LinearLayout)findViewById(R.id.magazine_content_title_line);
		mLeftView = findViewById(R.id.magazine_content_left_anim_view);
		// Both side views must have an AnimationDrawable background, or this cast fails.
		mLeftAnim = (AnimationDrawable) mLeftView.getBackground();
		mRightView = findViewById(R.id.magazine_content_right_anim_view);
		mRightAnim = (AnimationDrawable) mRightView.getBackground();
		
		mContentAddress.setOnClickListener(mOnClickListener);
		mContentTitle.setOnClickListener(mOnClickListener);
		mContentSubTitle.setOnClickListener(mOnClickListener);
		
		scale=(double)viewHeight/(double)1920;
		// Reports every touch on the image to the board listener, then returns false so
		// SuperImageView still gets its own gesture and click handling.
		mContentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mImageViewTouchListener != null) {
					mImageViewTouchListener.onSubViewTouched(v);
				}
				return false;
			}
		});
		mContentView.setImageMatrixChangedListener(mImageMatrixListener);
		mContentView.setOnClickListener(mOnClickListener);
		setView();
	}
	
	
	
	/**
	 * Sets the frame to the full height and a 1080:1920 width, e.g. 960 high gives 540 wide, then
	 * sizes each child with the same scale.
	 */
	private void setView(){
		mTagView.setImageDrawable(Utils.readBitmap(mContext, R.drawable.cover_content_tag));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout
				.getLayoutParams();
		params.height = viewHeight;
		params.width = (int)(viewHeight*(double)1080/(double)1920);
		mContentLayout.setLayoutParams(params);
		
		setTimeView();
		setAuthorView();
		setImageShow();
		setAddressView();
		setPageNumView();
		setContentView();
		
	}
	
	/**
	 * Text sizes are converted from design pixels with Utils.px2sp, multiplied by scale and
	 * truncated to int.
	 */
	private void setTimeView(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentTime
				.getLayoutParams();
		
		params.height = (int) (26*scale);
		int top=(int)(14*scale);
		int right=(int)(24*scale);
		params.setMargins(0, top, right, 0);
		mContentTime.setLayoutParams(params);
		float textSize=Utils.px2sp(mContext, 21);
		mContentTime.setTextSize((int)(textSize*scale));
		
	}
	
	private void setAuthorView(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentAuthor
				.getLayoutParams();
		
		params.height = (int) (26*scale);
		int top=(int)(14*scale);
		int right=(int)(24*scale);
		params.setMargins(0, top, right, 0);
		mContentAuthor.setLayoutParams(params);
		float textSize=Utils.px2sp(mContext, 21);
		mContentAuthor.setTextSize((int)(textSize*scale));
		
	}
	
	/**
	 * The image is 1328 design pixels high, with 24-pixel side and top margins, so at scale 0.5 it
	 * is 664 high with 12-pixel margins.
	 */
	private void setImageShow(){
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentView
				.getLayoutParams();		
		params.height=(int)(1328*scale);
		int top=(int)(24*scale);
		int right=(int)(24*scale);
		int left=(int)(24*scale);
		params.setMargins(left, top, right, 0);
		mContentView.setLayoutParams(params);
		
	}
	
	private void setAddressView(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentAddress
				.getLayoutParams();
		params.height =(int) (45*scale);
		int top=(int)(0*scale);
		int left=(int)(24*scale);
		params.setMargins(left,top, 0,0);
		mContentAddress.setLayoutParams(params);
		float textSize=Utils.px2sp(mContext, 36);
		mContentAddress.setTextSize((int)(textSize*scale));
		
	}
	
	private void setPageNumView(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentPageNum
				.getLayoutParams();
		params.height =(int) (25*scale);
		int right=(int)(24*scale);
		int bottom=(int)(24*scale);
		params.setMargins(0, 0, right,bottom);
		mContentPageNum.setLayoutParams(params);
		float textSize=Utils.px2sp(mContext, 20);
		mContentPageNum.setTextSize((int)(textSize*scale));
		
	}
	
	/**
	 * Sizes the vertical line beside the title and the title and subtitle text, which are 108 and
	 * 48 design pixels.
	 */
	private void setContentView(){
		
		LinearLayout.LayoutParams paraLine=(LinearLayout.LayoutParams)mContentLine.getLayoutParams();
		paraLine.height=(int) (200*scale);
		paraLine.width=(int)(6*scale);
		int left=(int)(72*scale);
		int right=(int)(24*scale);
		paraLine.setMargins(left, 0, right, 0);
		mContentLine.setLayoutParams(paraLine);
		
		float textTitleSize=Utils.px2sp(mContext, 108);
		mContentTitle.setTextSize((int)(textTitleSize*scale));
		
		float textsubTitleSize=Utils.px2sp(mContext, 48);
		mContentSubTitle.setTextSize((int)(textsubTitleSize*scale));
	}
	
	public void setBorder(){
		mContentAddress.setBackgroundDrawable(getResources().getDrawable(R.drawable.magazine_edit_textview_border));
	}
	
	/**
	 * Stores the model first, because setImage and the committed setters write into it. The texts
	 * list must hold at least two entries: index 0 is the title and index 1 is the subtitle.
	 */
	public void updateContentView(MagazinePage model) {
		mPageModel = model;

		setTime(model.getDate());

		setImage(model.getImage());

		setAddress(model.getAddress(), false, null);

		setTittle(model.getTexts().get(0), false);

		setSubTittle(model.getTexts().get(1), false);

	}

	/**
	 * Shared by the address, title, subtitle and image views; each dispatch to the edit listener
	 * is skipped while no listener is set.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magazine_content_address:
				openLocation();
				break;
			case R.id.magazine_content_title:
				if (mContentViewEditListener != null) {
					Log.d("XXX","magazine_content_title  "+((TextView)v).getText().toString());
					mContentViewEditListener.onClickTittle(v);
				}
				break;
			case R.id.magazine_content_subtitle:
				if (mContentViewEditListener != null) {
					Log.d("XXX","magazine_content_subtitle  "+((TextView)v).getText().toString());
					mContentViewEditListener.onClickSubTittle(v);
				}
				break;
			case R.id.magazine_content_image:
				if (mContentViewEditListener != null) {
					mContentViewEditListener.onChooseCover(v);
				}
			
			}

		}

	};

	public void setPageNum(String numStr) {

		mContentPageNum.setText(numStr);
	}

	public void setTime(long time) {
		String timeStr = FormatProvider.getDate(time);
		mContentTime.setText(timeStr);
	}

	public void setAuthor(String authorStr) {
		mContentAuthor.setText(authorStr);
	}

	/**
	 * With committed true the address goes into the model, and the beacon is stored only when the
	 * object is a BeaconModel. A null or other object keeps the previous beacon.
	 */
	public void setAddress(String addressStr, boolean committed,
			Object beaconModelObject) {
		if (committed) {
			mPageModel.setAddress(addressStr);
			
			if(beaconModelObject instanceof BeaconModel ){
				mPageModel.setBeaconAddress((BeaconModel)beaconModelObject);
			}
		}
		mContentAddress.setText(addressStr);
	}

	/**
	 * Uncommitted calls only change the visible text, so cancelEdit can still restore the model
	 * value.
	 */
	public void setTittle(String tittleStr, boolean committed) {
		if (committed) {
			mPageModel.getTexts().set(0, tittleStr);
		}
		mContentTitle.setText(tittleStr);
	}

	public void setSubTittle(String subTittle, boolean committed) {
		if (committed) {
			mPageModel.getTexts().set(1, subTittle);
		}
		mContentSubTitle.setText(subTittle);
	}

	/**
	 * Type 5 restores the title, 6 the subtitle and 7 the address from the model; other values
	 * change nothing.
	 */
	public void cancelEdit(int type) {

		switch (type) {
		case 5:
			mContentTitle.setText(mPageModel.getTexts().get(0));
			break;
		case 6:
			mContentSubTitle.setText(mPageModel.getTexts().get(1));
			break;
		case 7:
			mContentAddress.setText(mPageModel.getAddress());
		}
	}

	/**
	 * Passes the address view and the model's stored beacon to the listener; mPageModel must
	 * already be set.
	 */
	public void openLocation() {
		if (mContentViewEditListener != null) {
			mContentViewEditListener.onClickLocation(mContentAddress,mPageModel.getBeaconAddress());
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ANIMATION CODE
	public void startAnim() {
		startLeftAnim();
		startRightAnim();
	}

	public void stopAnim() {
		stopLeftAnim();
		stopRightAnim();

	}

	/**
	 * The view is made visible before the frame animation starts, and the stop methods stop it
	 * before hiding the view with GONE.
	 */
	public void startLeftAnim() {
		mLeftView.setVisibility(View.VISIBLE);
		mLeftAnim.start();
	}

	public void stopLeftAnim() {
		mLeftAnim.stop();
		mLeftView.setVisibility(View.GONE);
	}

	public void startRightAnim() {
		mRightView.setVisibility(View.VISIBLE);
		mRightAnim.start();
	}

	public void stopRightAnim() {
		mRightAnim.stop();
		mRightView.setVisibility(View.GONE);

	}
	
	public void setImage(MagazineImage magazineImage){
		
		mPageModel.setImage(magazineImage);
		
		if (magazineImage.getInfo().getLoadWay()) {
			
			ImageProvider.Loader.displayImage("file://"+magazineImage.getInfo().getUrl(),
					mContentView, ImageProvider.NormalOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
							mBitmap = new WeakReference<Bitmap>(loadedImage);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
					
		} else {
					
			ImageProvider.Loader.displayImage(magazineImage.getInfo().getUrl(), mContentView,ImageProvider.NormalOptions,
					new ImageLoadingListener() {
		
						@Override
						public void onLoadingStarted(String imageUri, View view) {
		
						}
		
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
		
						}
		
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
							mBitmap = new WeakReference<Bitmap>(loadedImage);
		
						}
		
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
		
						}
					});
		}
		
	
	}

	/**
	 * Applies a fixed hard-coded matrix to the image view without touching the model.
	 */
	public void test(){
		Matrix m = new Matrix();
		float[] values = {
			    0.6333104f, 0.2677321f, -91.60102f, 
			   -0.2677321f, 0.6333104f, 19.515762f,
			    0.0f, 0.0f, 1.0f
			    };
		m.setValues(values);
		mContentView.setSuperImageViewMatrix(m);
	}
	
	/**
	 * Applies the saved transform to the loaded bitmap, or, when none is saved yet, records the
	 * view's initial fit as the baseline. An image that arrives before the view has been measured
	 * is placed after the view's next layout.
	 */
	private void setContentViewImage(final Bitmap bitmap) {
		
		// Before the first measure the width is 0. The listener runs once, removes itself and
		// retries with the same bitmap.
		if (mContentView.getMeasuredWidth() == 0) {
			Log.d("XXX", "CONTENTVIEW  IMAGEVIEW WIDTH  0");
			mContentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					setContentViewImage(bitmap);
				}
			});
			return;
		}

		Log.d("XXX", " setContentViewImage(final Bitmap bitmap)  "
				+ "BITMAPwidth  " + bitmap.getWidth() + " superImage id  "
				+ mContentView.getId());

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		
	
		// mContext must be an Activity; the editor-only steps below depend on its type.
		Activity activity = (Activity) mContext;
		MagazineImage magazineImage = mPageModel.getImage();

		// The previously saved bitmap width is kept as the reference for the rescale below.
		if (magazineImage.getBitmapWidth() != 0) {
			bitmapWidth = (int) magazineImage.getBitmapWidth();
		}

		// Only in the editor: record the current view size. The width just stored describes this
		// bitmap for the next save.
		if (activity instanceof MagazineEditActivity) {

			
			// The measured view width stored here is later the divisor for vw when the page is
			// shown at another size.
			int width = mContentView.getMeasuredWidth();
			int height = mContentView.getMeasuredHeight();
			magazineImage.setViewHeight(height);
			magazineImage.setViewWidth(width);
		
			magazineImage.setBitmapWidth(bitmap.getWidth());
		}

		// Only a saved scale and view width mean a transform was stored earlier; otherwise the
		// else branch records a baseline.
		if (magazineImage.getScale() != 0
				&& magazineImage.getViewWidth() != 0) {

			// A near-zero init scale together with a known bitmap width selects the matrix
			// rescale; an existing init scale selects the state path below.
			if (magazineImage.getBitmapWidth() != 0
					&& (magazineImage.getInitScale() == 0 || magazineImage
							.getInitScale() < 0.0001)) {

				
				Log.d("XXX"," CONTENT  image.getBitmapWidth()!=0");
				
				float angle = magazineImage.getAngle();
				float scale = magazineImage.getScale();
				float tranX = magazineImage.getXoffset();
				float tranY = magazineImage.getYoffset();

				MathHelper.ImageState imgState = new MathHelper.ImageState(
						angle, scale, tranX, tranY);
				// Without a saved bitmap width (possible only in the editor) the reference is this
				// bitmap's own width, so bw is 1.
				float bw = bitmap.getWidth()
						/ (float) bitmapWidth;
				// Rescales for another view size: a 1080-pixel view against a saved 540 gives 2.
				float vw = mContentView.getWidth()
						/ magazineImage.getViewWidth();

				Matrix matrix = MathHelper.getScaledMatrix(imgState, bw, vw);
				// Set image matrix.
				Log.d("XXX"," getBitmapWidth  !=0 maga   "+ "ANGLE IS  "+angle);

				mContentView.setSuperImageViewMatrix(matrix);
			} else {

				float angle = magazineImage.getAngle();
				float scale = magazineImage.getScale();

				float vw =  mContentView.getWidth()
						/ magazineImage.getViewWidth();

				// Saved offsets are in the old view's pixels, so they are multiplied by the
				// view-size ratio before the state is applied.
				float tranX = magazineImage.getXoffset() * vw;
				float tranY = magazineImage.getYoffset() * vw;
				Log.d("XXX","setState  scale angle tx ty "+ magazineImage.getScale()+"  "+magazineImage.getAngle()+"  "+magazineImage.getXoffset()+"  "+magazineImage.getYoffset());
				MathHelper.ImageState imgState = new MathHelper.ImageState(
						angle, scale, tranX, tranY);
				mContentView.setSuperImageViewState(imgState);
			}
		} else {

			// With no saved transform, the editor takes the view's first fit as the baseline. That
			// fit's scale becomes initScale and the relative scale becomes 1, so later zooms are
			// stored relative to it.
			if (magazineImage.getViewWidth() > 0
					&& activity instanceof MagazineEditActivity) {
				// calculate the init scale for image

				mImageViewMatrix = mContentView.getSuperImageViewMatrix();
		
				float fs[] = new float[9];
				mImageViewMatrix.getValues(fs);
				MathHelper.ImageState newImageState = MathHelper
						.getImageState(mImageViewMatrix);
				magazineImage.setAngle(newImageState.imgAngle);
				magazineImage.setInitScale(newImageState.imgScale);
				magazineImage.setScale(1);
				magazineImage.setXoffset(newImageState.imgTransX);
				magazineImage.setYoffset(newImageState.imgTransY);

				Log.d("XXX", "save  scale   tranX" + newImageState.imgScale
						+ "  " + newImageState.imgTransX);
			}
			Log.d("XXX","DO  NOTHING  maga");
		}
	}

	/**
	 * Keeps the model in step with the user's gestures, but only inside MagazineEditActivity;
	 * other screens never write back.
	 */
	private SuperImageView.SuperImageMatrixChangedListener mImageMatrixListener = new SuperImageView.SuperImageMatrixChangedListener() {
		@Override
		public void onImageMatrixChanged(Matrix m) {
			Activity activity = (Activity) mContext;
			MagazineImage magazineImage = mPageModel.getImage();
			if (activity instanceof MagazineEditActivity) {
				mImageViewMatrix.set(m);
				
				MathHelper.ImageState newImageState = MathHelper
						.getImageState(m);
				magazineImage.setAngle(newImageState.imgAngle);

				// Scale is stored relative to the first fit, e.g. a matrix scale of 1.5 over an
				// init scale of 0.75 stores 2. Without an init scale, the stored scale is left as
				// it was.
				if (magazineImage.getInitScale() > 0) {
					magazineImage.setScale(newImageState.imgScale
							/magazineImage.getInitScale() );
				}
				magazineImage.setXoffset(newImageState.imgTransX);
				magazineImage.setYoffset(newImageState.imgTransY);

				
				Log.d("XXX","onImageMatrixChanged  scale angle tx ty "+ magazineImage.getScale()+"  "+magazineImage.getAngle()+"  "+magazineImage.getXoffset()+"  "+magazineImage.getYoffset());
			}
		}

		@Override
		public void afterInitCenter(Matrix matrix) {
			Activity activity = (Activity) mContext;
			MagazineImage magazineImage = mPageModel.getImage();
			if (activity instanceof MagazineEditActivity) {
				MathHelper.ImageState newImageState = MathHelper
						.getImageState(matrix);
				if (magazineImage.getInitScale() > 0
						&& magazineImage.getInitScale() != newImageState.imgScale) {
					Log.d("afterInitCenter  ", magazineImage.getInitScale()
							+ "  " + newImageState.imgScale);
					magazineImage.setInitScale(newImageState.imgScale);
				}
			}
		}
	};

	public void setContentViewEditListener(ContentViewEditListener l) {
		mContentViewEditListener = l;
	}

	/**
	 * Callbacks for the editor: text, location and cover taps from this page.
	 */
	public interface ContentViewEditListener {
		public void onClickTittle(View v);

		public void onClickSubTittle(View v);

		public void onClickLocation(View v,BeaconModel beaconAddress);
		
		public void onChooseCover(View v);
		
	}

	private ContentViewEditListener mContentViewEditListener = null;

	/**
	 * While false, onInterceptTouchEvent takes every touch, so title, address and image receive
	 * none; true, the default, lets children handle them.
	 */
	private boolean mContentViewMode = true; 

	public void setImageViewTouchedListener(EditBoardView.OnSubViewTouchedListener listener) {
		mImageViewTouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mContentViewMode) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Despite the parameter name, passing true enables child touch handling and false blocks it.
	 */
	public void setContentViewMode(boolean editMode) {
		mContentViewMode = editMode;
	}
}
