/*
 * Binds scanned BeaconModel items to search rows showing an icon, a name, a signal-strength image
 * and a bind-status badge. getView reuses rows through a ViewHolder in the view tag. It then sets
 * the icon and badge from the beacon's BeaconState and the signal image from its level.
 * setBeaconIco holds the minor-to-colour rule used for beacons that are bound to self or unbound.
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
import com.belvarel.xnote.model.BeaconState;

import java.util.List;

/**
 * 搜索界面的Adapter
 */
public class BeaconSearchAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference; the caller's list is what the rows show.
     */
    private List<BeaconModel> beacons;

    public BeaconSearchAdapter(Context context, List<BeaconModel> datas) {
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        BeaconModel beacon = beacons.get(position);
        // A fresh row is inflated only when none is offered for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.beacon_search_list_item_layout, null);
            viewHolder.mSearchIco = (ImageView) convertView.findViewById(R.id.beacon_search_item_ico);
            viewHolder.mBeaconName = (TextView) convertView.findViewById(R.id.beacon_search_item_name);
            viewHolder.mRssiView = (ImageView)convertView.findViewById(R.id.beacon_search_item_rssi);
            viewHolder.mStatusView = (ImageView)convertView.findViewById(R.id.beacon_search_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty name falls back to the search default name string.
        if (beacon.getName() != null && beacon.getName().length() > 0) {
            viewHolder.mBeaconName.setText(beacon.getName());
        } else {
            viewHolder.mBeaconName.setText(R.string.beacon_manage_search_beacon_name_default_str);
        }
        // Every status branch sets the status view's visibility as well as the images, since a
        // recycled row may have had it hidden by the last branch.
        if(beacon.getStatus() == BeaconState.SelfBinded){
            viewHolder.mStatusView.setVisibility(View.VISIBLE);
            setBeaconIco(viewHolder.mSearchIco,beacon.getMinor());
            viewHolder.mStatusView.setImageResource(R.drawable.beacon_binded_ico);
        }else if(beacon.getStatus() == BeaconState.OtherBinded){
            viewHolder.mStatusView.setVisibility(View.VISIBLE);
            viewHolder.mSearchIco.setImageResource(R.drawable.beacon_ico_disable);
            viewHolder.mStatusView.setImageResource(R.drawable.beacon_binded_ico);
        }else if(beacon.getStatus() == BeaconState.UnBind){
            viewHolder.mStatusView.setVisibility(View.VISIBLE);
            setBeaconIco(viewHolder.mSearchIco,beacon.getMinor());
            viewHolder.mStatusView.setImageResource(R.drawable.beacon_unbind_ico);
        }else {
            viewHolder.mStatusView.setVisibility(View.GONE);
            viewHolder.mSearchIco.setImageResource(R.drawable.beacon_ico_disable);
        }
        // Levels 0 to 4 map to five signal images; any other level leaves the image unchanged, so
        // a recycled row keeps the last image it showed.
        switch (beacon.getLevel()){
            case 0:
                viewHolder.mRssiView.setImageResource(R.drawable.beacon_rssi_0);
                break;
            case 1:
                viewHolder.mRssiView.setImageResource(R.drawable.beacon_rssi_1);
                break;
            case 2:
                viewHolder.mRssiView.setImageResource(R.drawable.beacon_rssi_2);
                break;
            case 3:
                viewHolder.mRssiView.setImageResource(R.drawable.beacon_rssi_3);
                break;
            case 4:
                viewHolder.mRssiView.setImageResource(R.drawable.beacon_rssi_4);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Chooses one of three icon colours by minor % 3: 0 is light blue, 1 is dark blue and 2 is
     * yellow; e.g. minor 5 gives 2 and the yellow icon.
     */
    private void setBeaconIco(ImageView mView,int  minor) {
        int deta = minor % 3;
        switch (deta) {
            case 0:
                mView.setImageResource(R.drawable.beacon_ico_lightblue);
                break;
            case 1:
                mView.setImageResource(R.drawable.beacon_ico_darkblue);
                break;
            case 2:
                mView.setImageResource(R.drawable.beacon_ico_yellow);
                break;
        }
    }


    class ViewHolder {
        public ImageView mSearchIco;
        public TextView mBeaconName;
        public ImageView mRssiView;
        public ImageView mStatusView;
    }


}
