/*
 * Inflates the note item layout into a LinearLayout and looks up its time, location, delete,
 * address, message and photo-grid views.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.adapter.PhotoAddAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteItemView extends LinearLayout {
	
	private ImageView mIvLocal;
	private ImageView mIvDelete;
	private EditText mEdtAddress;
	private EditText mEdtMessage;
	private DragGridView mDgvPhotoView;
	private TextView mTvDate;
	private TextView mTvTime;
	private PhotoAddAdapter mAdapter;
	private List<Bitmap> viewList;

	public NoteItemView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.note_item_view_layout, this);
		mTvTime = (TextView)view.findViewById(R.id.note_item_time);
		mIvLocal = (ImageView)view.findViewById(R.id.note_item_local);
		mIvDelete = (ImageView)view.findViewById(R.id.note_item_delete);
		mEdtAddress = (EditText)view.findViewById(R.id.note_item_address);
		mEdtMessage = (EditText)view.findViewById(R.id.note_item__message);
		mDgvPhotoView = (DragGridView)view.findViewById(R.id.note_item_photoview);
		// The bitmap list starts with one null element, so its size is already 1 before any bitmap
		// is added.
		viewList = new ArrayList<Bitmap>();
		viewList.add(null);
	}

}
