/*
 * Shows a horizontal row of round avatar images for a list of likes, with a count text above them,
 * spacing the avatars so they fill the row width. init works out how many 35dp slots fit with at
 * least 3dp between them and the margin that spreads them evenly. setData then fills the slots: it
 * shows every like if they fit, and otherwise it shows the first ones and turns the last slot into
 * a "more" button. One click listener finds the clicked child's position and reports either the
 * more button or the user at that position.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;

import java.util.ArrayList;
import java.util.List;

public class NoteLikeListView extends LinearLayout{
	
	private Context mContext;
	private LinearLayout mLayout;
	/**
	 * Row width in px, taken from the laid-out width or worked out from the screen width.
	 */
	private int mTotallWidth;
	private int mSubviewSizeByPx;
	/**
	 * Number of slots that fit in the row; set by init.
	 */
	private int mSpaceNumb = 0;
	/**
	 * Margin applied on each inner side of a slot.
	 */
	private int mSubViewMargin;
	private int mSubviewSizeByDip = 35;
	private int mMinSubviewMarginByDip = 3;
	private int mMinSubviewMarginByPx;
	private List< BaseLike > mLikes;
	private TextView mNumberTV;
	private ImageButton mMoreBtn;
	
	private UserImageClickedListenerer mUserImageClickedListenere;
	private MoreBtnClickedListener mMoreBtnClickedListener;
	
	public NoteLikeListView(Context context){
		this(context, null);
	}
	public NoteLikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.note_like_horizontal_list_view_layout, this);
		mLayout = (LinearLayout) findViewById(R.id.note_like_list_layout);
		mNumberTV = (TextView) findViewById(R.id.note_like_number_tv);
	}
	
	private void init(){
		mTotallWidth = getWidth();
		// Before layout getWidth returns 0, so the screen width minus this view's horizontal
		// margins is used. This casts the params to LinearLayout.LayoutParams, so the parent must
		// be a LinearLayout.
		if (mTotallWidth <= 0) {
			LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
			mTotallWidth = Utils.getScreenWidth(mContext) - params.leftMargin - params.rightMargin;
		}
		mSubviewSizeByPx = Utils.dip2px(mContext, mSubviewSizeByDip);
		mMinSubviewMarginByPx = Utils.dip2px(mContext, mMinSubviewMarginByDip);
		// Each slot takes its size plus two minimum margins, and the two outer edges add none
		// back. Example at density 2: size 70 px, margin 6 px and width 720 px give
		// (720+12)/(70+12) = 8 slots.
		int numb = (mTotallWidth + 2 * mMinSubviewMarginByPx) / (mSubviewSizeByPx + 2 * mMinSubviewMarginByPx);
		mSpaceNumb = numb;
		// The leftover width is split across the 2*(n-1) inner margins, because the first slot has
		// no left margin and the last has no right margin. Continuing the example: (720 - 560)/14
		// = 11 px per side.
		mSubViewMargin = (mTotallWidth - mSpaceNumb * mSubviewSizeByPx) / (2 * mSpaceNumb - 2);
		Log.d("XXX", "NOTLIKELISTVIEW  INIT   " + mSpaceNumb);
	} 
	
	/**
	 * isCommunity only chooses the format string for the count text. init runs again on each
	 * non-empty call, so the slots follow the current width.
	 */
	public void setData(List<BaseLike> likes, Boolean isCommunity){
		if (likes == null || likes.size() == 0) {
			setVisibility(View.GONE);
		}else{
			init();
			setVisibility(View.VISIBLE);
			mLikes = likes;
			if (isCommunity) {
				mNumberTV.setText(String.format(
						this.getResources().getString(
								R.string.note_link_view_community_str), likes
								.size()));
			} else {
				mNumberTV.setText(String.format(this.getResources().getString(
						R.string.note_link_view_note_str), likes.size()));
			}
			// Clearing first makes repeated calls replace the row instead of adding to it.
			mLayout.removeAllViews();
			CircleImageViewN imgFirst = new CircleImageViewN(mContext);
			mLayout.addView(imgFirst);
			imageInit(imgFirst, likes.get(0).getUser(), 0);
			if( mLikes.size() >= mSpaceNumb){
				// The likes exactly fill the row: the middle avatars get both margins and the last
				// one gets only a left margin.
				if (mLikes.size() == mSpaceNumb) {
					for (int i = 1; i < mSpaceNumb - 1; i++) {
						CircleImageViewN img = new CircleImageViewN(mContext);
						mLayout.addView(img);
						imageInit(img, mLikes.get(i).getUser(), 1);
					}
					CircleImageViewN imgLast = new CircleImageViewN(mContext);
					mLayout.addView(imgLast);
					imageInit(imgLast, mLikes.get(mSpaceNumb - 1).getUser(), 2);
					return;
				}
				// There are more likes than slots. Example: with 8 slots and 12 likes, likes 0 to
				// 6 get avatars and a more button takes the eighth slot.
				for (int i = 1; i < mSpaceNumb - 1; i++) {
					CircleImageViewN img = new CircleImageViewN(mContext);
					imageInit(img, mLikes.get(i).getUser(), 1);
					mLayout.addView(img);
				}
				mMoreBtn = new ImageButton(mContext);
				mLayout.addView(mMoreBtn);
				moreBtnInit();						
			}else{
				// Fewer likes than slots: the remaining avatars all use middle margins, including
				// the last one.
				for (int i = 1; i < mLikes.size(); i++) {
					CircleImageViewN img = new CircleImageViewN(mContext);
					mLayout.addView(img);
					imageInit(img, mLikes.get(i).getUser(), 1);
				}
			}
		}
	}
	
	/**
	 * Returns the stored list reference as passed to setData.
	 */
	public List<BaseLike> getLikes(){
		return mLikes;
	}
	
	/**
	 * location 0 means the first slot (right margin only), 1 a middle slot (both margins), and any
	 * other value the last slot (left margin only).
	 */
	private void imageInit(CircleImageViewN img, UserModel user, int location){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSubviewSizeByPx, mSubviewSizeByPx);
		if(location == 0){
			params.setMargins(0, 0, mSubViewMargin, 0);
		}else if(location==1){
			params.setMargins(mSubViewMargin, 0, mSubViewMargin, 0);
		}else{
			params.setMargins(mSubViewMargin, 0, 0, 0);
		}
		img.setLayoutParams(params);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageProvider.Loader.displayImage(user.getUrl(), img, ImageProvider.HeaderOptions);
		img.setOnClickListener(mClickListener);
	}
	
	/**
	 * Sized and spaced like a last-slot avatar.
	 */
	private void moreBtnInit(){
		if(mMoreBtn != null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSubviewSizeByPx, mSubviewSizeByPx);
			params.setMargins(mSubViewMargin, 0, 0, 0);
			mMoreBtn.setLayoutParams(params);
			mMoreBtn.setBackgroundResource(R.drawable.note_like_more_selector);
			mMoreBtn.setOnClickListener(mClickListener);
		}
	}
	
	/**
	 * Avatars are added in list order from child 0, so the matched child index is also the like's
	 * index in mLikes. The more button is checked first, so its position is never looked up in the
	 * list.
	 */
	private OnClickListener mClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			for( int i=0; i< mLayout.getChildCount(); i++){
				if(v == mLayout.getChildAt(i)){
					if (mMoreBtn != null && mMoreBtn == v) {
						if (mMoreBtnClickedListener != null) {
							mMoreBtnClickedListener.onMoreClicked();
						}
					}else{
						if (mUserImageClickedListenere != null) {
							mUserImageClickedListenere.onUserImageClicked(i, mLikes.get(i).getUser());
						}
					}
					return;
				}
			}
		}
	};
	
	public void setUserImageClickedListener(UserImageClickedListenerer listener){
		mUserImageClickedListenere = listener;
	}
	
	public void setMoreBtnClickedListener(MoreBtnClickedListener listener){
		mMoreBtnClickedListener = listener;
	}
	
	/**
	 * Builds a fixed list of nine users, each URL set from one of two numeric values, added in
	 * reverse order of creation.
	 */
	private List<UserModel> createUserList(){
		List< UserModel > list = new ArrayList<UserModel>();
		
		UserModel u1 = new UserModel();
		u1.setUrl(10058);
		UserModel u2 = new UserModel();
		u2.setUrl(10061);
		UserModel u3 = new UserModel();
		u3.setUrl(10058);
		UserModel u4 = new UserModel();
		u4.setUrl(10061);
		UserModel u5 = new UserModel();
		u5.setUrl(10058);
		UserModel u6 = new UserModel();
		u6.setUrl(10061);
		UserModel u7 = new UserModel();
		u7.setUrl(10058);
		UserModel u8 = new UserModel();
		u8.setUrl(10061);
		UserModel u9 = new UserModel();
		u9.setUrl(10061);
		list.add(u9);
		list.add(u8);
		list.add(u7);
		list.add(u6);
		list.add(u5);
		list.add(u4);
		list.add(u3);
		list.add(u2);
		list.add(u1);
		
		return list;
	}
	
	
	/**
	 * pos is the child index, which equals the index in the likes list.
	 */
	public interface UserImageClickedListenerer{
		void onUserImageClicked(int pos, UserModel user);
	}
	
	public interface MoreBtnClickedListener{
		void onMoreClicked();
	}
	
}
