/*
 * Lists plain strings, one per row, in a layout and text view chosen by the constructor. The
 * public constructor uses the title row, and subclasses pass their own row and text id through the
 * protected one. Each bind reuses the row view and just sets its text.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.xnote.R;

import java.util.List;

/**
 * 杂志内容页标题候选列表
 *
 * Its row layout is also the city row of the editor's location list (MixLocationAdapter), hence
 * the text's id.
 */
public class MagazineContentTittleAdapter extends BaseAdapter {

	private List<String> mTittles;
	private LayoutInflater mInflater;
	/**
	 * Both ids are fixed at construction, so one instance always inflates one kind of row.
	 */
	private final int mItemLayout;
	private final int mTextId;

	public MagazineContentTittleAdapter(List<String> tittles, Context context) {
		this(tittles, context, R.layout.magazine_content_tittle_item, R.id.search_location_tv_suggested_city);
	}

	/**
	 * Lets a subclass swap in its own row layout, as long as the text view id matches inside it.
	 */
	protected MagazineContentTittleAdapter(List<String> tittles, Context context, int itemLayout, int textId) {
		mTittles = tittles;
		mInflater = LayoutInflater.from(context);
		mItemLayout = itemLayout;
		mTextId = textId;
	}

	@Override
	public int getCount() {
		return mTittles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTittles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used as is, and findViewById runs on each bind because no holder
		// caches the text view.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
		}
		((TextView) convertView.findViewById(mTextId)).setText(mTittles.get(position));
		return convertView;
	}
}
