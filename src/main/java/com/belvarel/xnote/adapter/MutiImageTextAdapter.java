/*
 * Binds SubImageTextModel items to rows inflated from a layout id chosen by the caller, each
 * showing a title and a cover image loaded with a fade. Row views are cached in a CommonItem
 * holder, and the cover URL kept in the image view's tag stops a rebind with the same cover from
 * starting another load.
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
import com.belvarel.xnote.model.SubImageTextModel;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

public class MutiImageTextAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The layout must hold the weixin_muti_item_title and weixin_muti_item_view ids, since getView
     * uses both views without a null check.
     */
    private int mItemResource;
    private List<SubImageTextModel> subList;

    static class CommonItem {
        private ImageView photoView;
        private TextView titleView;
    }

    public MutiImageTextAdapter(Context context, List<SubImageTextModel> data,int itemresource) {
        mInflater = LayoutInflater.from(context);
        mContext=context;
        this.mItemResource=itemresource;
        this.subList=data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView assume a non-null list.
        return subList==null?0:subList.size();
    }

    @Override
    public Object getItem(int position) {
        return subList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubImageTextModel item=subList.get(position);
        CommonItem viewHolder;
        if(convertView==null)
        {
            convertView=mInflater.inflate(mItemResource,null);
            viewHolder=new CommonItem();
            viewHolder.titleView=(TextView)convertView.findViewById(R.id.weixin_muti_item_title);
            viewHolder.photoView=(ImageView)convertView.findViewById(R.id.weixin_muti_item_view);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(CommonItem)convertView.getTag();
        }

        viewHolder.titleView.setText(item.getTitle());
        // Every item needs a cover. A new row's null tag forces the first load, and a recycled row
        // already showing this URL is not reloaded.
        if (viewHolder.photoView.getTag() == null || !viewHolder.photoView.getTag().toString().equals(item.getCover().getUrl())) {
            viewHolder.photoView.setTag(item.getCover().getUrl());
            ImageProvider.Loader.displayImage(item.getCover().getUrl(), viewHolder.photoView, ImageProvider.NormalOptionsWithFade);
        }
        return convertView;
    }
}
