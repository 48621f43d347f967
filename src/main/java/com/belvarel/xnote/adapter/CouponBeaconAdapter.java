/*
 * Shows the chosen beacons in a list and lets each row remove its beacon. Every row shows the
 * beacon's name, or a default label when the name is empty, with the address name in full-width
 * brackets when present. The delete button removes the beacon from the caller's own list and
 * refreshes the view.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;

import java.util.List;

/**
 * 已选Beacon列表（创建商圈、优惠券时使用）：显示名称与地址，可删除
 */
public class CouponBeaconAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller, so removals made here are visible to whoever built the adapter.
	 */
	private List<BeaconModel> beacons;

	/**
	 * The list is used as given: a delete removes the beacon from it.
	 */
	public CouponBeaconAdapter(Context context, List<BeaconModel> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		beacons = datas;
	}

	@Override
	public int getCount() {
		return beacons.size();
	}

	@Override
	public Object getItem(int i) {
		return beacons.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids shift when a beacon is removed.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		final BeaconModel beacon = beacons.get(position);
		// Row views are reused, keeping their looked-up children in the tag so findViewById runs
		// only on inflation.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_beacon_list_item_layout, null);
			viewHolder.mBeaconName = (TextView) convertView.findViewById(R.id.coupon_beacon_tv_name);
			viewHolder.mDelete = (ImageView) convertView.findViewById(R.id.coupon_beacon_iv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = beacon.getName() != null && beacon.getName().length() > 0 ? beacon.getName()
				: mContext.getResources().getString(R.string.beacon_bind_name_default_str);
		// the address follows the name when there is one
		if (beacon.getAddress() != null && beacon.getAddress().getName() != null
				&& !beacon.getAddress().getName().equals("")) {
			// For example, "Door A" with the address "Mall" becomes "Door A（Mall）".
			name = name + "（" + beacon.getAddress().getName() + "）";
		}
		viewHolder.mBeaconName.setText(name);
		// A new listener is attached on every bind so a recycled row deletes its current beacon,
		// not the one it first showed.
		viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(Object) takes out the first element equal to this beacon.
				beacons.remove(beacon);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView mBeaconName;
		public ImageView mDelete;
	}
}
