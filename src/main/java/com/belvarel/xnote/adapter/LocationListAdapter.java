/*
 * Shows map search results (PoiItem) as one text per row, joining city, district and title and
 * adding the snippet on a second line when present. refresh swaps in a new list and redraws.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belvarel.xnote.R;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
	private List<PoiItem> mPoiList;

	public LocationListAdapter(Context c, List<PoiItem> data) {
		this.mContext = c;
		this.mPoiList = data;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the reference rather than copying, so the adapter then reads the caller's list
	 * directly.
	 */
	public void refresh(List<PoiItem> listItem) {
		this.mPoiList = listItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getView is never asked for a row.
		return mPoiList == null ? 0 : mPoiList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing.
		if (mPoiList != null && position <= mPoiList.size() - 1) {
			return mPoiList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;

		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.search_location_item_layout, null);

			mHolder.addressName = (TextView) convertView
					.findViewById(R.id.search_location_tv_address_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		PoiItem item = mPoiList.get(position);

		// Missing parts become empty strings, but the single spaces between them stay, so city
		// "X", no district and title "Y" gives "X  Y" with two spaces.
		String cityName = item.getCityName() == null ? "" : item.getCityName();
		String area = item.getAdName() == null ? "" : item.getAdName();
		String name = item.getTitle() == null ? "" : item.getTitle();
		// The newline is added only with a snippet, so rows without one stay on a single line.
		String snippet = item.getSnippet() == null ? "" : "\n" + item.getSnippet();

		mHolder.addressName.setText(cityName + " " + area + " " + name
				+ snippet);

		return convertView;
	}

	private class ViewHolder {
		TextView addressName;
	}

}
