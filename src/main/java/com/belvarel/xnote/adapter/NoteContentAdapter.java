/*
 * Shows the blocks of a note as list rows, each with a time, a location, an editable text and a
 * nested photo grid backed by PhotoAddAdapter. Every row is inflated anew, and its handlers write
 * edits straight back into the shared block list. Delete removes the block, refreshes the list and
 * reports the removed position to the update listener. Taps on the time or the address go to
 * OnChangeListener with a flag that tells the two apart. The update and select listeners are
 * handed to each grid adapter while a row is built, so they should be set before the rows are
 * drawn.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.DragGridView;
import com.belvarel.xnote.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private DragListView mDragView;
	private int mItemResource;
	/**
	 * Copied into each row's PhotoAddAdapter during getView, so it also serves as the callback for
	 * block deletion.
	 */
	private PhotoAddAdapter.OnUpdateListener mOnUpdateListener;
	private OnChangeListener mChangeListener;
	private Context mContext;
	/**
	 * The caller's list, held by reference and changed in place by delete and by text edits.
	 */
	private List<BaseBlock> mItems;
	private PhotoAddAdapter.OnSelectListener mOnSelectListener;
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
    InputFilter.LengthFilter addressFilter = new InputFilter.LengthFilter(50);
    InputFilter emojiFilter = new InputFilter() {  
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);     
        @Override  
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
            Matcher emojiMatcher = emoji.matcher(source);  
            if (emojiMatcher.find()) {
                return "";  
            }  
            return null;  
        }  
    };
    

	public NoteContentAdapter(Context context, List<BaseBlock> data,
			int resource, PhotoAddAdapter.OnSelectListener onSelectListener, DragListView dragView) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResource = resource;
		mItems = data;
		mOnSelectListener = onSelectListener;
		mDragView = dragView;
	}
	
	/**
	 * Per-row view references; a new instance is made for each getView and is not stored on the
	 * view.
	 */
	static class CommonItem
	{
		private PhotoAddAdapter mAdapter;
		
		private TextView mTvTime;
		private LinearLayout mDateTime;
		private ImageView mIvLocal;
		private EditText mEdtMessage;
		private ImageView mIvDelete;
		private TextView mTvDate;
		private TextView mTvAddress;
		private DragGridView mDgvPhotoView;
		
		/**
		 * The block's images followed by a trailing null entry.
		 */
		private List<BaseImage> viewList;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPosition = position;
		
		BaseBlock bBlock = mItems.get(position);
		
		// convertView is ignored, so each row gets fresh views and a single TextWatcher bound to
		// its own position, never one stacked on a reused EditText.
		convertView = mInflater.inflate(mItemResource, null);
		CommonItem item = new CommonItem();
		item.mTvTime = (TextView) convertView.findViewById(R.id.note_item_time);
		item.mDateTime = (LinearLayout) convertView.findViewById(R.id.note_item_llyt_datetime);
		item.mIvLocal = (ImageView) convertView.findViewById(R.id.note_item_local);
		item.mIvDelete = (ImageView) convertView.findViewById(R.id.note_item_delete);
		item.mTvAddress = (TextView) convertView.findViewById(R.id.note_item_address);
		item.mEdtMessage = (EditText) convertView.findViewById(R.id.note_item__message);
		item.mDgvPhotoView = (DragGridView) convertView.findViewById(R.id.note_item_photoview);
		
		// Make sure the image list ends with a null entry, used as the "add photo" slot
		if (!bBlock.getImages().isEmpty() && bBlock.getImages().get(bBlock.getImages().size() - 1) == null)
		{
			item.viewList = bBlock.getImages();
		}
        else
		{
	        item.viewList = bBlock.getImages();
			item.viewList.add(null);
		}
		// The step above guarantees the list is non-empty here, because it appends null to an
		// empty list, so this index lookup is in range.
		if (bBlock.getImages().get(bBlock.getImages().size() - 1) == null)
		{
			item.viewList = bBlock.getImages();
		}
        else
		{
	        item.viewList = bBlock.getImages();
			item.viewList.add(null);
		}
		
		// The grid adapter receives the row position so that its callbacks can identify the block.
		item.mAdapter = new PhotoAddAdapter(mContext, item.viewList, R.layout.note_item_photo_grid_item_layout, position);
		item.mDgvPhotoView.setAdapter(item.mAdapter);

		item.mAdapter.setOnSelectListener(mOnSelectListener);
		item.mAdapter.setOnUpdateListener(mOnUpdateListener);
		
		item.mTvAddress.setText(bBlock.getLocation());
		// The text is set before the watcher below is attached, so filling the field does not
		// write back into the block.
		item.mEdtMessage.setText(bBlock.getDetails());
		
		// The pressed pin shows when a beacon address exists or locType is non-zero; the normal
		// pin shows only when there is no beacon address and locType is 0.
		if (bBlock.getBeaconAddress() != null)
		{
			item.mIvLocal.setImageResource(R.drawable.editnote_local_press);
		}
		else if(bBlock.getLocType() == 0)
		{
			item.mIvLocal.setImageResource(R.drawable.editnote_local_normal);
		}
		else
		{
			item.mIvLocal.setImageResource(R.drawable.editnote_local_press);
		}
		
		item.mTvTime.setText(FormatProvider.getTime(bBlock.getDate()));

		item.mDateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()){
					return;
				}
				if (mChangeListener != null)
				{
					// Flag 0 marks a time change, and the block's current date is passed along.
					mChangeListener.onChange(null, mItems.get(mPosition).getDate(), mPosition, 0);
				}
			}
		});
		
		item.mIvDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Positions are fixed when a row is built, so the refresh rebuilds every row with
				// new positions: deleting row 1 of 3 shifts the old row 2 to position 1. onUpdate
				// then gets null values and the removed position.
				mItems.remove(mPosition);
				notifyDataSetChanged();
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onUpdate(null, null, mPosition);
				}
			}
		});
		
		item.mTvAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()){
					return;
				}
				if (mChangeListener != null)
				{
					mChangeListener.onChange(null, mItems.get(mPosition).getLocation(), mPosition, 1);
				}
			}
		});
		item.mEdtMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Guards against writing to a position past the end of the list, for example after
				// a deletion and before the rows are rebuilt.
				if(mPosition < mItems.size()){
					mItems.get(mPosition).setDetails(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
		// The row is inflated without a parent, so layout params are assigned here: full width and
		// content height.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(param);
		return convertView;
	}

	/**
	 * Read only when rows are built, so rows built before this call keep the earlier listener in
	 * their photo grids.
	 */
	public void setOnUpdateListener(PhotoAddAdapter.OnUpdateListener onUpdateListener) {
		mOnUpdateListener = onUpdateListener;
	}
	
	/**
	 * isAddress is 0 for the date and 1 for the location, as the row handlers pass them.
	 */
	public interface OnChangeListener {
		public void onChange(Object view, Object change, int position, int isAddress);
	}
	 
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mChangeListener = onChangeListener;
	}

}
