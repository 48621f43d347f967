/*
 * Backs a list of note cards: getView fills a recycled row (held in a ViewHolder) with a note's
 * title, time or address, counters or state flag, type and selection tags, and a cover image
 * scaled to a fixed 16:9 height. Cover width and height are worked out once in the constructor
 * from the screen width, so every row gets the same image height. Clicks on the cover and on the
 * more button go to listeners set through setOnItemClickListener and setOnMoreListener.
 * addItemLast and addItemTop change the shared list in place, and the caller then has to trigger
 * the adapter refresh.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;

import java.util.List;

public class WaterfallOtherAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mItemResource;

	private int imgWidth = 0;
	private int imgHeight;

	private int mType;

	/**
	 * The caller's list, kept by reference, so the add methods change the same list the caller
	 * holds.
	 */
	private List<BaseNote> mItems;

	private OnMoreListener mOnMoreListener;
	private OnItemClickListener mOnItemClickListener;

	public WaterfallOtherAdapter(Context context, List<BaseNote> data,
			int resource, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResource = resource;
		mItems = data;
		mType = type;

		// Screen width minus a 10dp margin on each side, with height at 16:9; e.g. 1080px at
		// density 3.0 gives 1080 - 30*2 = 1020 wide and 1020*9/16 = 573 high after integer
		// division.
		imgWidth = getScreenWidth() - dip2px(context, 10) * 2;
		imgHeight = imgWidth * 9 / 16;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured as final so the click listeners made below refer to the row this bind was for.
		final int mPosition = position;
		final BaseNote note = mItems.get(position);
		ViewHolder holder;
		// A new row is inflated and its child views looked up only once; later binds of a recycled
		// row read them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResource, null);

			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_view);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_time);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_date);

			holder.commentView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_comment_count);

			holder.browseView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_browse_count);

			holder.likeView = (TextView) convertView
					.findViewById(R.id.waterfall_item_other_like_count);

			holder.flagView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_flag);

			holder.typeView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_type_tag);

			holder.selectView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_other_select_tag);

			holder.censusView = (LinearLayout) convertView
					.findViewById(R.id.waterfall_item_other_llyt_census);

			holder.moreView = (Button) convertView
					.findViewById(R.id.waterfall_item_other_more);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder itemHolder = holder;
		
		// Listeners are set again on every bind, because a recycled row would otherwise still
		// report the position it was first bound to.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is checked against the current size, since the list may have shrunk
				// between binding and the click.
				if (mOnItemClickListener != null && mPosition >= 0
						&& mPosition < mItems.size()) {
					// The selection tag view, not the clicked cover, is passed as the first
					// argument.
					mOnItemClickListener.onItemClick(itemHolder.selectView, mPosition,
							mItems.get(mPosition));
				}
			}
		});

		holder.moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnMoreListener != null && mPosition >= 0
						&& mPosition < mItems.size()) {
					mOnMoreListener.onMore(v, mPosition, mItems.get(mPosition));
				}
			}
		});

		holder.titleView
				.setText(Utils.getEmojiStr(mContext, note.getTitle()));
		// With a non-empty address the first field shows the date and the second the address;
		// without one they show time and date.
		if (note.getAddress() != null && !note.getAddress().equals("")) {
			holder.timeView.setText(FormatProvider.getDate(note.getCreateDate()));
			holder.dateView.setText(note.getAddress());
		} else {
			holder.timeView.setText(FormatProvider.getTime(note.getCreateDate()));
			holder.dateView.setText(FormatProvider.getDate(note.getCreateDate()));
		}

		// states 1, 4 and 5 are published notes that show their counters
		if (note.getNoteState() == 1
				|| note.getNoteState() == 4
				|| note.getNoteState() == 5) {
			holder.censusView.setVisibility(View.VISIBLE);
			holder.flagView.setVisibility(View.GONE);
			holder.commentView.setText(String.valueOf(note.getCommentCount()));
			holder.likeView.setText(String.valueOf(note.getLikeCount()));
			holder.browseView.setText(String.valueOf(note.getBrowseCount()));

		} else {
			holder.censusView.setVisibility(View.GONE);
			holder.flagView.setVisibility(View.VISIBLE);
			// States outside 1, 4 and 5 hide the counters and show a flag icon picked here for 0,
			// 2 and 3.
			switch (note.getNoteState()) {
			case 0:
				holder.flagView.setImageResource(R.drawable.note_state_edit);
				break;
			case 2:
				holder.flagView
						.setImageResource(R.drawable.note_state_uploading);
				break;
			case 3:
				holder.flagView.setImageResource(R.drawable.note_state_error);
				break;
			}

		}

		// Only type 1 shows the type tag; 0 and every other value hide it.
		if (note.getType() == 0) {
			holder.typeView.setVisibility(View.GONE);
		} else if (note.getType() == 1) {
			holder.typeView.setVisibility(View.VISIBLE);
		} else {
			holder.typeView.setVisibility(View.GONE);
		}

		if (note.getSelected()) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.GONE);
		}

		// The cover height is set on each bind so recycled rows keep the shared 16:9 height.
		ViewGroup.LayoutParams params = holder.imageView
				.getLayoutParams();
		params.height = imgHeight;
		holder.imageView.setLayoutParams(params);

		// With no cover a fixed drawable is shown and the tag is cleared, so a cover bound later
		// to this row is always loaded.
		if (note.getCover() == null) {
			ImageProvider.Loader.displayImage("drawable://2130837920", holder.imageView,
	  				ImageProvider.NormalOptionsWithFade);
			 
			holder.imageView.setTag(null);
		} else if (holder.imageView.getTag() == null
				|| !holder.imageView.getTag().toString()
						.equals(note.getCover().getUrl())) {
			// The URL is stored as the tag, so rebinding the same cover to this row skips a second
			// load.
			holder.imageView.setTag(note.getCover().getUrl());
			if (note.getCover().getLoadWay()) {
				ImageProvider.Loader.displayImage("file://" + note.getCover().getUrl(), holder.imageView,
						ImageProvider.NormalOptionsWithFadeAndExif);
				
			} else {
				ImageProvider.Loader.displayImage(note.getCover().getUrl(),
		  				holder.imageView, ImageProvider.NormalOptionsWithFade);
			
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends only notes whose id is not already in the list, checking each one against the list
	 * as it grows; e.g. existing ids {1, 2} and incoming {2, 3, 3} append only one note with id 3.
	 */
	public void addItemLast(List<BaseNote> datas) {
		for (int i = 0; i < datas.size(); i++) {
			boolean isExist = false;
			for (BaseNote baseNote : mItems) {
				if (baseNote.getId() == datas.get(i).getId()) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				mItems.add(datas.get(i));
			}
		}
	}

	/**
	 * Each note is inserted at index 0, so the batch ends up reversed before the old items; e.g.
	 * [A, B] added to [X] gives [B, A, X]. No id check is made here.
	 */
	public void addItemTop(List<BaseNote> datas) {
		for (BaseNote note : datas) {
			mItems.add(0, note);
		}
	}

	/**
	 * Counts notes in states 1, 4 and 5, the same states for which getView shows counters.
	 */
	public int getEffectCount() {
		int count = 0;
		for (BaseNote baseNote : mItems) {
			if (baseNote.getNoteState() == 1
					|| baseNote.getNoteState() == 4
					|| baseNote.getNoteState() == 5) {
				count++;
			}
		}
		return count;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnMoreListener(OnMoreListener listener) {
		mOnMoreListener = listener;
	}

	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView timeView;
		TextView dateView;
		LinearLayout censusView;
		TextView commentView;
		TextView likeView;
		TextView browseView;
		ImageView flagView;

		ImageView typeView;
		ImageView selectView;

		Button moreView;
	}

	public static interface OnItemClickListener {
		public void onItemClick(final Object obj, final int position,
				final Object item);
	}

	public static interface OnDeleteListener {
		public void onDelete(final Object obj, final int position,
				final Object item);
	}

	public static interface OnPublishListener {
		public void onPublish(final Object obj, final int position,
				final Object item);
	}

	public static interface OnMoreListener {
		public void onMore(final View v, final int position, final Object item);
	}

	/**
	 * Width in pixels of the default display, read through the window manager.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics m = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(m);
		return m.widthPixels;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation; e.g.
	 * 10dp at density 1.5 gives (int) 15.5 = 15.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
