/*
 * Shows a note's cover card: the cover image, title, creation time and optional location, plus the
 * author's avatar and nickname outside preview mode. The constructor inflates the layout, finds
 * each child view, wires the avatar click and paints a black gradient scrim behind the cover text.
 * setData fills everything from one BaseNote and stores the note's UserModel as the avatar's tag.
 * A later avatar tap reads that tag back and hands it to the OnAuthorClickListener.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.ScrimUtil;
import com.belvarel.xnote.provider.Utils;

import java.util.Date;

public class CoverInfoView extends LinearLayout {

	/**
	 * Captured once when the view is built, so preview mode shows that moment rather than the time
	 * setData runs.
	 */
	Date curDate = new Date(System.currentTimeMillis());

	private CircleImageViewN mAuthorImg;
	private ImageView mCoverImg;
	private TextView mNoteTittle;
	private TextView mAuthorNickTV;
	private TextView mTimeTV;
	private TextView mLocationTV;
	private ImageView mAddressFlag;
	private LinearLayout mCoverBorder;

	private OnAuthorClickListener mOnAuthorClickListener;

	public CoverInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.normal_browse_cover_view_layout, this);

		mCoverImg = (ImageView) findViewById(R.id.normal_browse_cover_img);
		mAuthorImg = (CircleImageViewN) findViewById(R.id.normal_browse_cover_author_img);
		mNoteTittle = (TextView) findViewById(R.id.normal_browse_note_tittle_tv);
		mAuthorNickTV = (TextView) findViewById(R.id.normal_browse_cover_author_nick_tv);
		mTimeTV = (TextView) findViewById(R.id.normal_browse_cover_time_tv);

		mLocationTV = (TextView) findViewById(R.id.normal_browse_cover_location_tv);
		mAddressFlag = (ImageView) findViewById(R.id.normal_browse_cover_address_flag);

		mCoverBorder = (LinearLayout) findViewById(R.id.normal_browse_cover_border);

		mAuthorImg.setOnClickListener(mClickListener);

		// View.setBackground exists only from API 16, so older devices get the same scrim through
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			mCoverBorder
					.setBackground((ScrimUtil.makeCubicGradientScrimDrawable(
							getResources().getColor(R.color.black), 8, 80)));
		} else {
			mCoverBorder.setBackgroundDrawable((ScrimUtil
					.makeCubicGradientScrimDrawable(getResources().getColor(
							R.color.black), 8, 80)));
		}

	}

	public CoverInfoView(Context context) {
		this(context, null);
	}

	public void setData(BaseNote noteInfo, Boolean isPreview) {
		if (noteInfo.getCover().getLoadWay()) {
			ImageProvider.Loader.displayImage("file://" + noteInfo.getCover().getUrl(),
					mCoverImg, ImageProvider.NormalOptionsWithFadeAndExif);
		} else {
			ImageProvider.Loader.displayImage(noteInfo.getCover().getUrl(), mCoverImg,
					ImageProvider.NormalOptionsWithFadeAndExif);
		}
		if (isPreview) {

			mAuthorImg.setVisibility(View.GONE);
			mAuthorNickTV.setVisibility(View.GONE);

			// The millisecond timestamp is divided by 1000 to give seconds before formatting.
			mTimeTV.setText(FormatProvider.getFullTime(
					curDate.getTime() / 1000, "yyyy/MM/dd"));
		} else {
			mAuthorImg.setVisibility(View.VISIBLE);
			mAuthorNickTV.setVisibility(View.VISIBLE);
			// The tag carries the author to the click listener below, and it is only set here,
			// outside preview mode.
			mAuthorImg.setTag(noteInfo.getUser());
			ImageProvider.Loader.displayImage(noteInfo.getUserURL(), mAuthorImg,
					ImageProvider.MainHeaderOptions);

			mAuthorNickTV.setText(Utils.getEmojiStr(getContext(),
					noteInfo.getUserNick()));
			mTimeTV.setText(FormatProvider.getFullTime(
					noteInfo.getCreateDate(), "yyyy/MM/dd"));
		}

		mNoteTittle.setText(Utils.getEmojiStr(getContext(),
				noteInfo.getTitle()));

		// The location flag and text are shown only when the note has an address, and cleared
		// otherwise.
		if (noteInfo.getAddress() != null && !noteInfo.getAddress().equals("")) {
			mAddressFlag.setVisibility(View.VISIBLE);
			mLocationTV.setText(noteInfo.getAddress());
		} else {
			mAddressFlag.setVisibility(View.GONE);
			mLocationTV.setText("");
		}

	}

	public void setOnAuthorClickListener(OnAuthorClickListener listener) {
		mOnAuthorClickListener = listener;
	}

	public interface OnAuthorClickListener {
		public void onAuthor(UserModel user);
	}

	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap before setData, or with no listener registered, does nothing because the tag
			// or the listener is null.
			if (mOnAuthorClickListener != null
					&& mAuthorImg.getTag() != null) {
				mOnAuthorClickListener.onAuthor((UserModel) mAuthorImg.getTag());
			}
		}
	};

}
