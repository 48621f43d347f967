/*
 * Feeds a list view with location rows drawn from one mixed list of BeaconModel and PoiItem
 * objects. The list is held by reference and replaced through setData or refresh. getView inflates
 * a row only when no recycled row is passed in, caches its three child views in a ViewHolder
 * stored as the row's tag, and fills them according to the item's runtime type.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;

import java.util.List;

public class PhotoLocationAdapter extends BaseAdapter {
	private Context mContext;
	private List<Object> mDatas;
	private LayoutInflater inflater = null;

	public PhotoLocationAdapter(Context context, List<Object> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

    /**
     * Swaps the backing list without notifying observers, so the view keeps showing old rows until
     * something calls notifyDataSetChanged; refresh does both steps.
     */
    public void setData(List<Object> datas) {
    	mDatas = datas;
    }
    public void refresh(List<Object> datas) {
    	mDatas = datas;
		this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for a position at or past the end, or when no list is
		// set; negative positions are not checked.
		return mDatas == null || position >= mDatas.size() ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once; the holder saved as the tag lets later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.magazine_location_item_layout, null);
			
			holder.locImage = (ImageView) convertView.findViewById(R.id.magazine_location_item_img);
			holder.tittleText = (TextView) convertView.findViewById(R.id.magazine_location_address_name_tv);
			holder.snippeText = (TextView) convertView.findViewById(R.id.magazine_location_address_detail_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Items are told apart by type only: anything that is not a BeaconModel is cast to
		// PoiItem, so the list must hold nothing else.
		Object object = mDatas.get(position);
		if(object instanceof BeaconModel) {
			BeaconModel beacon = (BeaconModel)object;
			// A beacon without an address shows the beacon icon with empty title and detail.
			holder.locImage.setImageResource(R.drawable.search_location_item_zhidian_white);
			if(beacon.getAddress() != null) {
				holder.tittleText.setText(beacon.getAddress().getName());
				holder.snippeText.setText(beacon.getAddress().getDetail());
			} else {
				holder.tittleText.setText("");
				holder.snippeText.setText("");
			}
		} else {
			PoiItem poi = (PoiItem)object;
			// Every branch sets the icon and both texts, which matters because a recycled row
			// still carries the previous item's values.
			holder.locImage.setImageResource(R.drawable.normal_browse_cover_loca);
			holder.tittleText.setText(poi.getTitle());
			holder.snippeText.setText(poi.getSnippet());
		}
		return convertView;
	}
	/**
	 * Per-row cache of the child views, attached to the row through setTag.
	 */
	private class ViewHolder{
		ImageView locImage;
		TextView tittleText;
		TextView snippeText;
	}
}
