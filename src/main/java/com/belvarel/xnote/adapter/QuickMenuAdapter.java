/*
 * Fills a list of quick-menu rows. Each row shows a QuickAction's title and, unless icons are
 * turned off, its drawable as the background of an icon layout.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.QuickAction;

import java.util.List;

public class QuickMenuAdapter extends BaseAdapter{
	private List<QuickAction> mListItems; 
	private LayoutInflater mInflater;
	private int mItemResource;
	/**
	 * Read on every getView call. Changing it through setIcoVisible does not redraw, so rows
	 * change only after the adapter is notified or rebinds.
	 */
	private Boolean isVisible=true;
	

	public QuickMenuAdapter(Context context,List<QuickAction> data,int itemResouce){
		mInflater = LayoutInflater.from(context);
		mItemResource= itemResouce;
		mListItems = data; 
	}
	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItem item=null;
		if(convertView==null){
			convertView= mInflater.inflate(mItemResource, null);
			item = new ListItem();
			item.tvTitle= (TextView) convertView.findViewById(R.id.quick_menu_tv_title);
			item.llytIco = (LinearLayout) convertView.findViewById(R.id.quick_menu_llyt_ico);
			convertView.setTag(item);
		}else{
			item= (ListItem)convertView.getTag();
		}
		// Both branches set visibility, because a recycled row may carry the other state.
		if(isVisible){
			item.llytIco.setBackgroundDrawable(mListItems.get(position).mDrawable);
			item.llytIco.setVisibility(View.VISIBLE);
		}else{
			item.llytIco.setVisibility(View.GONE);
		}
		item.tvTitle.setText(mListItems.get(position).mTitle);
		return convertView;
	}
	
	static class ListItem {
		public LinearLayout llytIco;
		public TextView tvTitle;
	}
	public void setIcoVisible(Boolean visible){
		isVisible=visible;
	}
	
	
}
