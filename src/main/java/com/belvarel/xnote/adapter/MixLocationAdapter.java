/*
 * Shows a mixed list of places in one of two row layouts picked by the current LocationType:
 * Browse and Search rows show an icon, title and detail from a BeaconModel or a PoiItem, and any
 * other type shows a SuggestionCity name. Both layouts are resource ids passed to the constructor.
 * Each holder records the type its row was built for, so after setShowType the rows are rebuilt
 * rather than reused with the wrong layout. refresh(List) copies new data into the existing list.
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
import com.amap.api.services.core.SuggestionCity;
import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.LocationType;

import java.util.List;

public class MixLocationAdapter extends BaseAdapter {

    private List<Object> mDatas;
    private LayoutInflater mInflater = null;
    /**
     * Must be set before rows are drawn; a null value takes the city branch.
     */
    private LocationType showType;
    /**
     * The location layout must contain the image, name and detail ids looked up below; the city
     * layout needs the suggested-city text id.
     */
    private int resLocation;
    private int resCity;

    public MixLocationAdapter(List<Object> locations,Context context,final int resLoc,final int resCity){
        this.mDatas=locations;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.resLocation=resLoc;
        this.resCity=resCity;
    }

    @Override
    public int getCount() {
        return mDatas==null?0:mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getView, an out-of-range position gives null rather than an exception.
        return position<0 || position>=mDatas.size()?null: mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row has no holder; the null check comes first in the test below, so the type is
        // never read from a missing holder.
        ViewHolder holder = convertView==null ? null:(ViewHolder)convertView.getTag();
        // Reinflating on a type change keeps a city row, which has no locImage or snippeText, from
        // being bound as a location row.
        if(convertView==null || holder.type!=showType)
        {
            holder=new ViewHolder();

            if(showType==LocationType.Browse || showType==LocationType.Search)
            {
                convertView=mInflater.inflate(resLocation,null);
                holder.locImage=(ImageView)convertView.findViewById(R.id.search_location_iv_item_img);
                holder.tittleText=(TextView)convertView.findViewById(R.id.search_location_tv_address_name);
                holder.snippeText=(TextView)convertView.findViewById(R.id.search_location_tv_address_detail);
            }
            else{
                convertView=mInflater.inflate(resCity,null);
                holder.tittleText=(TextView)convertView.findViewById(R.id.search_location_tv_suggested_city);
            }

            convertView.setTag(holder);
        }
        Object item=mDatas.get(position);
        // Recorded on each bind so the next recycle compares against the mode the row was last
        // drawn in.
        holder.type=showType;
        if(showType==LocationType.Browse || showType==LocationType.Search)
        {
            // Any item that is not a BeaconModel is cast to PoiItem, so in these modes the list
            // may hold only those two types.
            if(item instanceof  BeaconModel)
            {
                BeaconModel beaconModel=(BeaconModel)item;
                // When a beacon has no address the row is shown empty.
                if(beaconModel.getAddress()!=null)
                {
                    holder.locImage.setVisibility(View.VISIBLE);
                    // Browse shows the browse icon for beacons too; Search marks beacons with
                    // their own icon.
                    if (showType==LocationType.Browse) {
                        holder.locImage.setImageResource(R.drawable.search_location_item_browse);
                    } else {
                        holder.locImage.setImageResource(R.drawable.beacon_address_ico);
                    }
                    holder.tittleText.setText(beaconModel.getAddress().getName());
                    // A detail of only whitespace counts as empty and hides the second line.
                    if(beaconModel.getAddress().getDetail()!=null && !beaconModel.getAddress().getDetail().trim().equals(""))
                    {
                        holder.snippeText.setVisibility(View.VISIBLE);
                        holder.snippeText.setText(beaconModel.getAddress().getDetail().trim());
                    }
                    else
                        holder.snippeText.setVisibility(View.GONE);
                }
                else
                {
                    holder.locImage.setVisibility(View.GONE);
                    holder.tittleText.setText("");
                    holder.snippeText.setVisibility(View.GONE);
                }
            }
            else
            {
                PoiItem poi=(PoiItem)item;
                if(showType==LocationType.Browse)
                {
                    holder.locImage.setVisibility(View.VISIBLE);
                    holder.locImage.setImageResource(R.drawable.search_location_item_browse);
                }
                else
                {
                    // Search mode hides the icon for POI rows; the image is still set, though not
                    // shown.
                    holder.locImage.setVisibility(View.GONE);
                    holder.locImage.setImageResource(R.drawable.normal_browse_cover_loca);
                }

                holder.tittleText.setText(poi.getTitle());
                if(poi.getSnippet()!=null && !poi.getSnippet().equals(""))
                {
                    holder.snippeText.setVisibility(View.VISIBLE);
                    holder.snippeText.setText(poi.getSnippet());
                }
                else{
                    holder.snippeText.setVisibility(View.GONE);
                }
            }
        }
        else {
                // Any mode other than Browse or Search expects every item to be a SuggestionCity.
                SuggestionCity city=(SuggestionCity)item;
                holder.tittleText.setText(city.getCityName());
        }

        return convertView;
    }

    public void setShowType(LocationType showType) {
        this.showType = showType;
    }

    public LocationType getShowType()
    {
        return showType;
    }

    private class ViewHolder
    {
        ImageView locImage;
        TextView tittleText;
        TextView snippeText;
        LocationType type;
    }

    public void refresh()
    {
        this.notifyDataSetChanged();
    }

    /**
     * Clears and refills the constructor's list instead of replacing it, so the caller's list
     * changes too.
     */
    public void refresh(List<Object> data)
    {
        mDatas.clear();
        mDatas.addAll(data);
        this.notifyDataSetChanged();
    }
}
