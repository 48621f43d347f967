/*
 * Binds a list of ImageTextModel entries to two row layouts: an entry whose subs are null uses the
 * single-item layout, and any other entry uses the multi layout, whose nested WrapListView shows
 * the sub-entries through a MutiImageTextAdapter. getView reuses a recycled row only when its tag
 * holds the holder type for the layout it needs; otherwise it inflates that layout again. Cover
 * images load through ImageProvider.Loader, and the url is kept as the ImageView tag so a rebind
 * with the same url does not reload. Clicks on the search view, on a nested row or on the main
 * cover area send the chosen article and the outer row position to the OnBrowseListener.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.ImageTextModel;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.WrapListView;

import java.util.List;

public class WeixinImageTextAdapter extends BaseAdapter{
	
	/**
	 * Receives this adapter, the article object of the clicked entry or sub-entry, and the
	 * position of the outer row.
	 */
	public interface OnBrowseListener {
		public void onBrowse(Object adapter,Object obj,int position);
	}
	
	/**
	 * The click handlers call this without a null check, so setOnBrowseListener must be called
	 * before any row can be clicked.
	 */
	private OnBrowseListener mOnBrowseListener;
	
	public void setOnBrowseListener(OnBrowseListener listener){
		mOnBrowseListener=listener;
	}
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Layout resource ids for the two row kinds; the single one must contain the
	 * waterfall_weixin_single_* views and the muti one the waterfall_weixin_muti_* views found
	 * below.
	 */
	private int mSingleResource;
	private int mMutiResource;
	/**
	 * Kept as the caller's list reference, so changes the caller makes to it show up once the list
	 * view rebinds.
	 */
	private List<ImageTextModel> mItems;
	
	public WeixinImageTextAdapter(Context context,List<ImageTextModel> data,int singleItem,int mutiItem){
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mSingleResource=singleItem;
		mMutiResource=mutiItem;
		mItems=data;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ImageTextModel imgText=mItems.get(position);
		
		// Only a null subs list selects the single layout; a non-null empty list still takes the
		// multi branch with an empty nested list.
		if(imgText.getSubs()==null){
			SingleViewHolder singleViewHolder=null;
			// The adapter declares no view types, so a recycled row may come from the other
			// layout; a missing tag or a holder of the other type discards it.
			if(convertView!=null){
				Object tag=convertView.getTag();
				if(tag!=null){
					if(tag instanceof SingleViewHolder){
						singleViewHolder=(SingleViewHolder) tag;
					}else{
						singleViewHolder=null;
						convertView=null;
					}
				}else{
					singleViewHolder=null;
					convertView=null;
				}
			}
			
			if(singleViewHolder==null){
				convertView=mInflater.inflate(mSingleResource,null);
				singleViewHolder=new SingleViewHolder();
				singleViewHolder.sendTime=(TextView) convertView.findViewById(R.id.waterfall_weixin_single_send_time);
				singleViewHolder.timeView=(TextView) convertView.findViewById(R.id.waterfall_weixin_single_time);
				singleViewHolder.titleView=(TextView) convertView.findViewById(R.id.waterfall_weixin_single_title);
				singleViewHolder.coverView=(ImageView) convertView.findViewById(R.id.waterfall_weixin_single_view);
				singleViewHolder.detailView=(TextView) convertView.findViewById(R.id.waterfall_weixin_single_detail);
				singleViewHolder.searchView=(TextView) convertView.findViewById(R.id.waterfall_weixin_single_search);
				convertView.setTag(singleViewHolder);
			}
			// The pattern uses HH, a 24-hour clock, so 14:05 shows as 14:05.
			singleViewHolder.sendTime.setText(FormatProvider.getFullTime(imgText.getSendTime(),"yyyy-MM-dd HH:mm"));
			singleViewHolder.timeView.setText(FormatProvider.getFullTime(imgText.getSendTime(),"MM-dd"));
			singleViewHolder.titleView.setText(imgText.getTitle());
			// reload the cover only when its url differs from the one already shown
			if(singleViewHolder.coverView.getTag()==null || !singleViewHolder.coverView.getTag().toString().equals(imgText.getCover().getUrl())){
				// The tag is set before loading starts, so a rebind with the same url while the
				// image is still loading skips a second request.
				singleViewHolder.coverView.setTag(imgText.getCover().getUrl());
				ImageProvider.Loader.displayImage(imgText.getCover().getUrl(),
						singleViewHolder.coverView,
						ImageProvider.NormalOptionsWithFade);
			}
			singleViewHolder.detailView.setText(imgText.getDetail());
			// A new listener is set on every bind so that a recycled row reports the entry and
			// position it now shows, not the one it showed before.
			singleViewHolder.searchView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mOnBrowseListener.onBrowse(WeixinImageTextAdapter.this,imgText.getArticle(),position);
				}
			});
		}else{
			MutiViewHolder mutiViewHolder=null;
			if(convertView!=null){
				Object tag=convertView.getTag();
				if(tag!=null){
					if(tag instanceof MutiViewHolder){
						mutiViewHolder=(MutiViewHolder) tag;
					}else{
						mutiViewHolder=null;
						convertView=null;
					}
				}else{
					mutiViewHolder=null;
					convertView=null;
				}
			}
		    
			if(mutiViewHolder==null){
				convertView=mInflater.inflate(mMutiResource,null);
				mutiViewHolder=new MutiViewHolder();
				mutiViewHolder.sendTime=(TextView) convertView.findViewById(R.id.waterfall_weixin_muti_send_time);
				mutiViewHolder.titleView=(TextView) convertView.findViewById(R.id.waterfall_weixin_muti_main_title);
				mutiViewHolder.coverView=(ImageView) convertView.findViewById(R.id.waterfall_weixin_muti_main_view);
				mutiViewHolder.mutiList=(WrapListView) convertView.findViewById(R.id.waterfall_weixin_muti_list);
				mutiViewHolder.mutiRlyt=(RelativeLayout) convertView.findViewById(R.id.waterfall_weixin_muti_main_rlyt);
				convertView.setTag(mutiViewHolder);
			}
			// A new nested adapter is built on each bind so the inner list shows this entry's
			// subs, even when the row was recycled from another entry.
			mutiViewHolder.adapter=new MutiImageTextAdapter(mContext,imgText.getSubs(),R.layout.weixin_muti_list_item_layout);
			mutiViewHolder.mutiList.setAdapter(mutiViewHolder.adapter);
			mutiViewHolder.sendTime.setText(FormatProvider.getFullTime(imgText.getSendTime(),"yyyy-MM-dd HH:mm"));
			mutiViewHolder.titleView.setText(imgText.getTitle());
			// reload the cover only when its url differs from the one already shown
			if(mutiViewHolder.coverView.getTag()==null || !mutiViewHolder.coverView.getTag().toString().equals(imgText.getCover().getUrl())){
				mutiViewHolder.coverView.setTag(imgText.getCover().getUrl());
				ImageProvider.Loader.displayImage(imgText.getCover().getUrl(),
						mutiViewHolder.coverView,
						ImageProvider.NormalOptionsWithFade);
			}
			mutiViewHolder.mutiList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapter,
						View contentView, int contentPosition, long contentId) {
					// contentPosition indexes imgText.getSubs() directly, which works because the
					// nested adapter was built from that same list; the outer position is passed,
					// not the inner one.
					mOnBrowseListener.onBrowse(WeixinImageTextAdapter.this,imgText.getSubs().get(contentPosition).getArticle(),position);
				}
			});
			mutiViewHolder.mutiRlyt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A click on the main cover area reports the entry's own article rather than a
					// sub-entry's.
					mOnBrowseListener.onBrowse(WeixinImageTextAdapter.this,imgText.getArticle(),position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Views of the single layout, looked up once at inflation and stored as the row's tag.
	 */
	class SingleViewHolder{
		TextView 	sendTime;
		TextView 	timeView;
		TextView 	titleView;
		ImageView 	coverView;
		TextView 	detailView;
		TextView 	searchView;
	}
	
	/**
	 * Views of the multi layout; adapter holds the nested adapter set on the most recent bind.
	 */
	class MutiViewHolder{
		MutiImageTextAdapter adapter;
		TextView 	sendTime;
		TextView 	titleView;
		ImageView 	coverView;
		WrapListView 	mutiList;
		RelativeLayout mutiRlyt;
	}
}
