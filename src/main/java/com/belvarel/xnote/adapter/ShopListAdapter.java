/*
 * Lists shops from a list of CouponBeacon, showing a name and an address per row along with a
 * phone button and a tappable address area. getView stores each row's contact string and beacon as
 * view tags. One shared click listener reads those tags back by view id and passes them to
 * ShopListItemClickListener. Taps that Utils.isFastDoubleClick flags are dropped.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.CouponBeacon;
import com.belvarel.xnote.provider.Utils;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<CouponBeacon> mDatas;
	private ShopListItemClickListener mListener;
	
	public ShopListAdapter(List<CouponBeacon> beacons, Context context) {
		mContext = context;
		mDatas = beacons;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list without notifying the adapter, so notifyDataSetChanged must be called
	 * afterwards to redraw.
	 */
	public void setData(List<CouponBeacon> data) {
		mDatas = data;
	}
	
	/**
	 * The one listener receives both phone taps and address taps; when it is null, taps are
	 * ignored.
	 */
	public void setPhoneBtnClickedListener(ShopListItemClickListener l) {
		mListener = l;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for out-of-range positions instead of throwing; mDatas must be non-null
		// here.
		if (position >= 0 && position < mDatas.size()) {
			return mDatas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_list_item_layout, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.shop_list_item_shop_name_tv);
			viewHolder.addressTv = (TextView) convertView.findViewById(R.id.shop_list_item_shop_address_tv);
			viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.shop_list_item_shop_distance_tv);
			viewHolder.phoneBtn = (ImageButton) convertView.findViewById(R.id.shop_list_item_phone_imgbtn);
			viewHolder.addressLayout = (LinearLayout) convertView.findViewById(R.id.shop_list_item_address_llyt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CouponBeacon beacon = mDatas.get(position);
		viewHolder.nameTv.setText(beacon.getName());
		viewHolder.addressTv.setText(beacon.getAddress());
		// The tags carry the data for the shared listener. They are reset on every bind, so a
		// recycled row reports the shop it now shows.
		viewHolder.phoneBtn.setTag(beacon.getContact());
		viewHolder.phoneBtn.setOnClickListener(mOnClickListener);
		viewHolder.addressLayout.setTag(beacon.getBeacon());
		viewHolder.addressLayout.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	/**
	 * One instance serves every row, and the clicked view's id decides which callback runs. The
	 * tag casts require getContact to return a String and getBeacon to return a BeaconModel.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.shop_list_item_phone_imgbtn:
					if (mListener != null) {
						mListener.onPhoneBtnClicked(v, (String)v.getTag());
					}
					break;
				case R.id.shop_list_item_address_llyt:
					if (mListener != null) {
						mListener.onShopAddressClicked(v, (BeaconModel)v.getTag());
					}
					break;
				}
			}
		}
	};

	private class ViewHolder {
		TextView nameTv;
		TextView addressTv;
		TextView distanceTv;
		ImageButton phoneBtn;
		LinearLayout addressLayout;
	}
	
	public interface ShopListItemClickListener {
		void onPhoneBtnClicked(View v, String phone);
		void onShopAddressClicked(View v, BeaconModel beacon);
	}
	
}
