/*
 * Shows a note as an expandable timeline. Each block of the note is a group header with its place,
 * time and details, and that block's images are its children, scaled to the list's content width.
 * The width is fixed once in the constructor as the screen width minus the list view's horizontal
 * margins. The two height methods repeat the sizing used by the views, so callers can get row
 * heights without drawing, and getGroupPositon gives the flat index of each header. A tap on the
 * location area of a header whose block has a beacon address goes to OnLocationListener.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;

public class PhotosTimelineAdapter extends BaseExpandableListAdapter {

	private NoteModel note;
	private LayoutInflater inflater = null;
	private Context mContext;
	private ExpandableListView mListView;
	private OnLocationListener mOnLocationListener;
	/**
	 * Pixel width that child images are scaled to and that caps the header detail text; it is
	 * computed once in the constructor.
	 */
	private int imageViewWidth;

	public PhotosTimelineAdapter(Context context, NoteModel Note,
			ExpandableListView listView) {
		mContext = context;
		note = Note;
		mListView = listView;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// mListView must already be assigned here, because getMargin reads its layout params.
		imageViewWidth = Utils.getScreenWidth(mContext) - getMargin();
	}
	
	/**
	 * Replaces the note as a whole and redraws every row.
	 */
	public void refresh(NoteModel note){
		this.note=note;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return note == null ? 0
				: (note.getBlocks() == null ? 0 : note.getBlocks().size());
	}

	/**
	 * Assumes note and its block list are non-null, which holds whenever getGroupCount is above
	 * zero; a block with no image list has no children.
	 */
	public int getChildrenCount(int groupPosition) {
		return note.getBlocks().get(groupPosition).getImages() == null ? 0
				: note.getBlocks().get(groupPosition).getImages().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return note.getBlocks().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return note.getBlocks().get(groupPosition).getImages()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they change whenever blocks or images move.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returns the flat list index of each group header, counting every child of each earlier
	 * group. For example, child counts 2, 3 and 1 give [0, 3, 7]: header 1 follows header 0 and
	 * its 2 children, and header 2 follows header 1 and its 3 children.
	 */
	public int[] getGroupPositon() {
		int[] groupHeaderPositon = new int[getGroupCount()];
		if (groupHeaderPositon.length > 0) {
			groupHeaderPositon[0] = 0;
		}
		for (int i = 1; i < getGroupCount(); i++) {
			groupHeaderPositon[i] = groupHeaderPositon[i - 1]
					+ getChildrenCount(i - 1) + 1;
		}
		return groupHeaderPositon;

	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		View view = null;
		if (convertView != null) {
			view = convertView;
			viewHolder = (GroupViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.photo_item_tittle_layout, null);
			viewHolder = new GroupViewHolder();
			viewHolder.itemAdress = (TextView) view
					.findViewById(R.id.adress_tv);
			viewHolder.itemDetail = (TextView) view
					.findViewById(R.id.note_content_tv);
			viewHolder.itemTime = (TextView) view
					.findViewById(R.id.note_content_time);
			viewHolder.iteMarkLayout=(LinearLayout)view.findViewById(R.id.address_mark_layout);
			viewHolder.itemMark = (ImageView) view
					.findViewById(R.id.address_iv_mark);

			view.setTag(viewHolder);
		}


		final BaseBlock item = note.getBlocks().get(groupPosition);
		final int position = groupPosition;
		// A block with a beacon address gets the navigation mark and color. The color is also set
		// in the else branch, because a recycled header may carry the other style.
		if (item.getBeaconAddress() != null) {
			viewHolder.itemMark
					.setImageResource(R.drawable.event_navigation_mark);
			viewHolder.itemAdress.setTextColor(mContext.getResources()
					.getColor(R.color.navigationcolor));
		} else {
			viewHolder.itemMark.setImageResource(R.drawable.event_address_mark);
			viewHolder.itemAdress.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		}

		// The listener is set on every bind so that the captured block and position match this
		// header. A tap does nothing unless the block has a beacon address and a listener is set.
		viewHolder.iteMarkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (item.getBeaconAddress() != null
						&& mOnLocationListener != null) {
					mOnLocationListener.onLocation(PhotosTimelineAdapter.this,
							item, position);
				}

			}
		});

		viewHolder.itemAdress.setText(item.getLocation());
		viewHolder.itemTime.setText(FormatProvider.getFullTime(
				item.getDate(), "HH:mm"));

		String detail = item.getDetails();
		// Null or empty details hide the text view. The other branch must make it visible again,
		// because a recycled header may have hidden it.
		if (detail == null || detail.equals("")) {
			viewHolder.itemDetail.setVisibility(View.GONE);
		} else {
			viewHolder.itemDetail.setVisibility(View.VISIBLE);
			viewHolder.itemDetail.setText(Utils.getEmojiStr(mContext, detail));
			viewHolder.itemDetail.setMaxWidth(imageViewWidth);
		}
		view.setClickable(true);
		return view;
	}

	/**
	 * Gives a header's height as the measured height of the address text plus the detail text,
	 * measured under unspecified specs so no width limit applies. The time view and padding are
	 * not counted.
	 */
	public int getGroupViewHeight(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		// A passed convertView supplies only its holder, and its address and detail text are
		// overwritten by this measurement.
		if (convertView != null) {
			viewHolder = (GroupViewHolder) convertView.getTag();
		} else {
			View view = inflater.inflate(R.layout.photo_item_tittle_layout,
					null);
			viewHolder = new GroupViewHolder();
			viewHolder.itemAdress = (TextView) view
					.findViewById(R.id.adress_tv);
			viewHolder.itemDetail = (TextView) view
					.findViewById(R.id.note_content_tv);
			view.setTag(viewHolder);
		}
		BaseBlock item = note.getBlocks().get(groupPosition);
		viewHolder.itemAdress.setText(item.getLocation());
		viewHolder.itemDetail.setText(item.getDetails());

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		viewHolder.itemAdress.measure(w, h);
		viewHolder.itemDetail.measure(w, h);
		int height_all = viewHolder.itemAdress.getMeasuredHeight()
				+ viewHolder.itemDetail.getMeasuredHeight();
		return height_all;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder = null;
		View view = null;
		if (convertView != null) {
			view = convertView;
			viewHolder = (ChildViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.browse_photo_item_layout, null);
			viewHolder = new ChildViewHolder();
			viewHolder.itemPhoto = (ImageView) view
					.findViewById(R.id.photo_img);
			view.setTag(viewHolder);
		}

		BaseImage img = note.getBlocks().get(groupPosition)
				.getImages().get(childPosition);
		ViewGroup.LayoutParams params = viewHolder.itemPhoto.getLayoutParams();
		// Height keeps the image's aspect ratio at imageViewWidth. For example, a width of 1000
		// and an 800x600 image give 1000*600/800 = 750. A zero image width would divide by zero,
		// so 400 is used instead; getChildViewHeight repeats this formula and must stay in step.
		if (img.getWidth() == 0) {
			params.height = 400;
		} else {
			params.height = imageViewWidth * img.getHeight() / img.getWidth();
		}
		viewHolder.itemPhoto.setLayoutParams(params);
		img.getUrl();
		if(img.getLoadWay()){
			ImageProvider.Loader.displayImage("file://" + img.getUrl(),
					viewHolder.itemPhoto, ImageProvider.NormalOptions);
		}else{
			ImageProvider.Loader.displayImage(img.getUrl(), viewHolder.itemPhoto, ImageProvider.NormalOptions);
		}
		return view;
	}

	/**
	 * Same height rule as getChildView, computed without touching any view.
	 */
	public int getChildViewHeight(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		BaseImage img = note.getBlocks().get(groupPosition)
				.getImages().get(childPosition);
		int height;
		if (img.getWidth() == 0) {
			height = 400;
		} else {
			height = imageViewWidth * img.getHeight() / img.getWidth();
		}
		return height;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		public TextView itemAdress;
		public TextView itemDetail;
		public TextView itemTime;
		public ImageView itemMark;
		public LinearLayout iteMarkLayout;
	}

	private class ChildViewHolder {
		public ImageView itemPhoto;
	}

	/**
	 * Sum of the list view's left and right margins. The cast requires the list view to sit inside
	 * a LinearLayout, otherwise it throws ClassCastException.
	 */
	public int getMargin() {
		inflater.inflate(R.layout.photo_item_tittle_layout, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView
				.getLayoutParams();
		int leftMargin = params.leftMargin;
		int rightMargin = params.rightMargin;
		int margin = params.leftMargin + params.rightMargin;
		return margin;
	}
	
	public void setOnLocationListener(OnLocationListener listener) {
		this.mOnLocationListener = listener;
	}

	public interface OnLocationListener {
		void onLocation(Object sender, Object data, int type);
	}
}
