/*
 * Binds a list of BeaconModel items to rows showing a coloured icon, a name and an address, each
 * with a delete button and a trans button. The adapter holds the caller's list by reference, so
 * changes to that list show up once the caller notifies the adapter. getView recycles rows through
 * a ViewHolder stored in the view tag. The delete button calls closeAnimate on the SwipeListView
 * given to the constructor for that row. The trans button passes the row position to the listener
 * set by setTransBtnClickListener, if one is set.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.List;

/**
 * Beacon绑定Adapter
 */
public class BeaconBindAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private SwipeListView mListView;
    private List<BeaconModel> beacons;
    /**
     * Optional callback for the trans button; it is null until setTransBtnClickListener is called,
     * and clicks are ignored while it is null.
     */
    private onTransBtnClickListener transBtnListenter;


    public BeaconBindAdapter(Context context, List<BeaconModel> datas, SwipeListView listView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        beacons = datas;
        mListView = listView;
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
        // The item id is the position itself, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final int mPosition = position;
        BeaconModel beacon = beacons.get(position);
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.beacon_bind_list_item_layout, null);
            viewHolder.mBindIco = (ImageView) convertView.findViewById(R.id.beacon_bind_item_ico);
            viewHolder.mBeaconName = (TextView) convertView.findViewById(R.id.beacon_bind_item_name);
            viewHolder.mBeaconAddress = (TextView) convertView.findViewById(R.id.beacon_bind_item_address);
            viewHolder.mDeleteBtn = (ImageButton) convertView.findViewById(R.id.beacon_bind_btn_delete);
            viewHolder.mTansBtn = (Button) convertView.findViewById(R.id.beacon_bind_item_trans);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty name falls back to a default string, so a recycled row never keeps the
        // previous beacon's text.
        if (beacon.getName() != null && beacon.getName().length() > 0) {
            viewHolder.mBeaconName.setText(beacon.getName());
        } else {
            viewHolder.mBeaconName.setText(R.string.beacon_bind_name_default_str);
        }

        if (beacon.getAddress() != null && beacon.getAddress().getName() != null && !beacon.getAddress().getName().equals("")) {
            viewHolder.mBeaconAddress.setText(beacon.getAddress().getName());
        } else{
            viewHolder.mBeaconAddress.setText(R.string.beacon_bind_address_default_str);
        }

        // The minor value picks one of three icon colours, e.g. minor 7 gives 7 % 3 = 1, the dark
        // blue icon.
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
        // Listeners are set again on every bind so a recycled row reports its current position
        // rather than the one it was created for.
        viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListView.closeAnimate(mPosition, true);
            }
        });
        viewHolder.mTansBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(transBtnListenter!=null){
                    transBtnListenter.onTransBtnClicked(mPosition);
                }
            }
        });
        return convertView;
    }

    public void setTransBtnClickListener(onTransBtnClickListener listener){
        transBtnListenter = listener;
    }

    public interface onTransBtnClickListener{
         void onTransBtnClicked(int position);
    }

    class ViewHolder {
        public ImageView mBindIco;
        public TextView mBeaconName;
        public TextView mBeaconAddress;
        public ImageButton mDeleteBtn;
        public Button mTansBtn;
    }

}
