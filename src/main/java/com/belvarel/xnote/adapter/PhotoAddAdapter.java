/*
 * Backs a draggable photo grid in which the last list entry is treated as an "add photo" cell
 * rather than a real image. getView binds each cell and wires its delete, add and zoom taps.
 * Deletes change the caller's list in place and are reported through OnUpdateListener, while a tap
 * on the add cell is reported through OnSelectListener. A drag controller moves entries with
 * reorderItems and blanks the cell being dragged with setHideItem.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.activity.ZoomImageActivity;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.provider.ImageProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAddAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private List<BaseImage> photos;
	private Context mContext;

	/**
	 * Position of the cell drawn invisible while it is dragged; -1 matches no position, so every
	 * cell shows.
	 */
	private int mHidePosition = -1;
	private int mItemResource;

	private LayoutInflater mInflater;

	private OnSelectListener mOnSelectListener;
	private OnUpdateListener mOnUpdateListener;
	
	/**
	 * Passed unchanged as the third argument of onSelect, so the listener can tell which grid
	 * asked for more photos.
	 */
	private int mIndex;

	public PhotoAddAdapter(Context context, List<BaseImage> data,
			int itemResouce, int index) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mItemResource = itemResouce;
		photos = data;
		mIndex = index;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CommonItem item = null;
		if (convertView == null) {

			convertView = mInflater.inflate(mItemResource, null);
			item = new CommonItem();
			item.mPhoto = (ImageView) convertView
					.findViewById(R.id.note_item_gv_photo);
			item.mDelete = (ImageButton) convertView
					.findViewById(R.id.note_item_gv_delete);
			convertView.setTag(item);
		} else {
			item = (CommonItem) convertView.getTag();
		}
		// Set on every call, so a recycled view removes the item it now shows.
		item.mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the entry from the caller's own list, then redraws; the update listener
				// gets a null sender, null data and the removed position as its third argument.
				photos.remove(position);
				notifyDataSetChanged();
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onUpdate(null, null, position);
				}
			}
		});

		// A cell's image and tap handlers are bound only when the parent holds exactly position
		// children; otherwise the view keeps whatever image and listeners it already had.
		if (parent.getChildCount() == position) {
			// The final entry is the add cell: it shows the add icon, hides its delete button and
			// asks the select listener for photos when tapped.
			if (position == photos.size() - 1) {
				item.mPhoto
						.setImageResource(R.drawable.note_item_add_photo_selector);
				item.mPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnSelectListener != null) {
							mOnSelectListener.onSelect(PhotoAddAdapter.this,
									photos, mIndex);
						}
					}
				});

				item.mDelete.setVisibility(View.GONE);
			} else {
				if(photos.get(position).getLoadWay()){
					ImageProvider.Loader.displayImage("file://" +
							photos.get(position).getUrl(), item.mPhoto,ImageProvider.NormalOptions);
				}else{
					ImageProvider.Loader.displayImage(photos.get(position).getUrl(), item.mPhoto,ImageProvider.NormalOptions);
				}
				item.mPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With only the add cell left there is nothing to zoom. The copy drops the
						// last entry so the viewer gets real photos only, and position still lines
						// up because the add cell is last.
						if (photos.size() > 1) {
							List<BaseImage> images = new ArrayList<BaseImage>();
							images.addAll(photos);
							images.remove(images.size() - 1);
							Intent intent = new Intent(mContext,
									ZoomImageActivity.class);
							intent.putExtra("images", (Serializable) images);
							intent.putExtra("imgPosition", position);
							mContext.startActivity(intent);
						}
					}
				});

				item.mDelete.setVisibility(View.VISIBLE);
			}

		}

		// The dragged cell stays in layout but is invisible.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);

		return convertView;
	}

	static class CommonItem {
		private ImageView mPhoto;
		private ImageButton mDelete;
	}

	/**
	 * Moves one entry by shifting each entry between it and the target one step. For example,
	 * moving [A,B,C,D] from 1 to 3 swaps to [A,C,B,D] and then [A,C,D,B]. Out-of-range positions
	 * leave the list untouched, and the adapter is not notified here.
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		if (oldPosition < photos.size() && oldPosition >= 0
				&& newPosition < photos.size() && newPosition >= 0) {
			BaseImage temp = photos.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(photos, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(photos, i, i - 1);
				}
			}

			photos.set(newPosition, temp);
		}
	}

	/**
	 * Sets the hidden cell and redraws; passing -1 shows every cell again.
	 */
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();

	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.mOnUpdateListener = onUpdateListener;
	}

	public interface OnSelectListener {
		void onSelect(Object sender, Object data, int type);
	}

	public interface OnUpdateListener {
		void onUpdate(Object sender, Object data, int type);
	}
}
