/*
 * Shows one image at a time from an array of drawable resource ids, with up and down arrows and
 * short vertical drags stepping to the previous or next image. show is the only path that changes
 * the current index: it checks bounds, swaps the image, updates the arrows through refreshView and
 * reports the move to the OnSelectListener. A tap or a touch-down on the image reports the current
 * index with the opposite of the border's visibility, so the listener can flip the selection with
 * showBorder. Until setDataSet is called, show does nothing.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.belvarel.xnote.R;

public class MagazineSwitcher extends LinearLayout implements ViewSwitcher.ViewFactory
{
	private ImageSwitcher mSwitcher;
	/**
	 * Drawable resource ids in display order; null until setDataSet.
	 */
	private int[] 		  datas;
	/**
	 * Index into datas of the image on screen; it starts at 0 and only show changes it.
	 */
	private int    		  curIndex;
	private int 		  downY           = 0;
	/**
	 * Set once a drag has stepped, so one gesture moves at most one image.
	 */
	private boolean 	  isStepped       = false;
	private ImageView 	  mIvUp;
	private ImageView     mIvDown;
	private OnSelectListener mOnSelectListener;
	/**
	 * Its visibility is the selection state that getSelected reads.
	 */
	private FrameLayout mBorder;
	
	private Context mContext;
	
	/**
	 * The arrows step by one through show, which ignores out-of-range indexes, so pressing up at
	 * index 0 does nothing.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
				case R.id.magazine_switcher_up:
					show(curIndex - 1);
					break;
					
				case R.id.magazine_switcher_view:
					if (mOnSelectListener != null) {
						// isSelected is the inverse of the border's visibility: a visible border
						// sends false, and a hidden one sends true.
						mOnSelectListener.onSelect(null, curIndex, false, getSelected()? false:true);
					}
					break;
				case R.id.magazine_switcher_down:
					show(curIndex + 1);
					break;
			}
		}
	};
	
	OnTouchListener mOnTouchlistener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			boolean res = true;
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{	
				// Records the press position that later move events are measured against; a drag
				// steps one image at most.
				downY = (int)event.getY();
				isStepped = false;
				if (mOnSelectListener != null) {
					mOnSelectListener.onSelect(null, curIndex, false, getSelected()? false:true);
				}
			}	
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				int upY = (int)event.getY();
				// Dragging down by more than 5 px goes to the next image and dragging up goes to
				// the previous one. Example: down at y=100 and a move to y=108 gives 8 > 5, so
				// show(curIndex + 1) runs and later moves in that gesture are ignored.
				if(!isStepped && upY - downY > 5){
					show(curIndex + 1);
					isStepped = true;
				}else if(!isStepped && downY - upY > 5){
					show(curIndex - 1);
					isStepped = true;
				}
			}else{
				// Up, cancel and other actions are not consumed.
				res = false;
			}
			
			return res;
		}
	};
	
	public MagazineSwitcher(Context context){
		super(context);
		mContext = context;
	}
	
	public MagazineSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.magazine_switcher_layout, this);
		mIvUp     = (ImageView)view.findViewById(R.id.magazine_switcher_up);
		mIvDown   = (ImageView)view.findViewById(R.id.magazine_switcher_down);
		mSwitcher     = (ImageSwitcher) view.findViewById(R.id.magazine_switcher_view);
		mBorder = (FrameLayout)view.findViewById(R.id.magazine_switcher_border);
		// The switcher builds its image children through makeView, so the factory must be set
		// before any image is shown.
		mSwitcher.setFactory(this);
		mIvUp.setOnClickListener(mOnClickListener);
		mIvDown.setOnClickListener(mOnClickListener);
		mSwitcher.setOnClickListener(mOnClickListener);
		mSwitcher.setOnTouchListener(mOnTouchlistener);
	}

	/**
	 * Stores the array without redrawing and keeps curIndex, so call show to display an image.
	 */
	public void setDataSet( int[] paramArrayDt ){
		datas = paramArrayDt;
	}
	
	/**
	 * Example with three ids: show(3) and show(-1) are ignored, and show(2) displays datas[2],
	 * hides the down arrow and calls onSelect(null, 2, true, true).
	 */
	public void show( int index ){
		
		if( datas != null && index >=0 && index < datas.length){
			curIndex = index;
			mSwitcher.setImageResource(datas[curIndex]);
			refreshView();
			if (mOnSelectListener != null) {
				mOnSelectListener.onSelect(null, index, true, true);
			}
		}
	}
	
	/**
	 * With a single image both arrows are hidden. Reads datas.length, so datas must be set first.
	 */
	public void refreshView(){
		if (curIndex == 0) {
			mIvUp.setVisibility(View.INVISIBLE);
		}else {
			mIvUp.setVisibility(View.VISIBLE);
		}
		if (curIndex == datas.length - 1) {
			mIvDown.setVisibility(View.INVISIBLE);
		} else {
			mIvDown.setVisibility(View.VISIBLE);
		}
	}
	
	private Boolean getSelected(){
		return mBorder.getVisibility() == View.VISIBLE ? true:false;
	}
	
	public void showBorder(Boolean isShow){
		if (isShow) {
			mBorder.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the border's layout space, so the content does not shift.
			mBorder.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	
	@Override
	public View makeView() {
		ImageView i = new ImageView(mContext);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return i;
	}
	
	/**
	 * Every call here passes null for clickView. isMove is true when show changed the index and
	 * false for a tap or touch-down.
	 */
	public interface OnSelectListener {
		void onSelect(Object clickView, int showIndex, Boolean isMove, Boolean isSelected);
	}

}
