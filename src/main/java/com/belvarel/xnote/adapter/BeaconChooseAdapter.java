/*
 * Binds a list of BeaconModel items to plain selection rows with a coloured icon, a formatted name
 * and a formatted address. Rows are recycled through a ViewHolder kept in the view tag, and the
 * list given to the constructor is held by reference rather than copied.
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
 * 选择Beacon的时候用到的Adapter
 */
public class BeaconChooseAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BeaconModel> beacons;

    public BeaconChooseAdapter(Context context, List<BeaconModel> datas) {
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
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        BeaconModel beacon = beacons.get(position);
        // Child views are found once per inflated row and cached in its tag for later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.beacon_choose_list_item_layout, null);
            viewHolder.mBindIco = (ImageView) convertView.findViewById(R.id.beacon_choose_item_ico);
            viewHolder.mBeaconName = (TextView) convertView.findViewById(R.id.beacon_choose_item_name);
            viewHolder.mBeaconAddress = (TextView) convertView.findViewById(R.id.beacon_choose_item_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A present name is inserted into a format string resource; a null or empty one shows the
        // default name string shared with the bind list.
        if (beacon.getName() != null && beacon.getName().length() > 0) {
            viewHolder.mBeaconName.setText(String.format(mContext.getResources().getString(R.string.beacon_choose_beacon_name_str), beacon.getName()));
        } else{
            viewHolder.mBeaconName.setText(R.string.beacon_bind_name_default_str);
        }

        // The address text needs a non-null address with a non-empty name; otherwise the default
        // address string is shown.
        if (beacon.getAddress() != null && beacon.getAddress().getName() != null && !beacon.getAddress().getName().equals("")) {
            viewHolder.mBeaconAddress.setText(String.format(mContext.getResources().getString(R.string.beacon_choose_beacon_address_str), beacon.getAddress().getName()));
        } else{
            viewHolder.mBeaconAddress.setText(R.string.beacon_bind_address_default_str);
        }

        // The icon colour comes from minor % 3, e.g. minor 9 gives 0 and the light blue icon,
        // matching the other beacon lists.
        int deta = beacon.getMinor() % 3;
        switch (deta){
            case 0:
                viewHolder.mBindIco.setImageResource(R.drawable.beacon_ico_lightblue);
                break;
            case 1:
                viewHolder.mBindIco.setImageResource(R.drawable.beacon_ico_darkblue);
                break;
            case 2:
                viewHolder.mBindIco.setImageResource(R.drawable.beacon_ico_yellow);
                break;
        }
        return convertView;
    }


    class ViewHolder {
        public ImageView mBindIco;
        public TextView mBeaconName;
        public TextView mBeaconAddress;
    }


}
