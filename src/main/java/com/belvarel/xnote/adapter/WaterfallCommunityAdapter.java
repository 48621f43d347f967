/*
 * Binds communities to list rows that alternate between a left-image and a right-image layout by
 * position parity. Each row gets its title, address, cover image and a banner for the Exam and
 * Frozen states. Covers load through ImageProvider.Loader, and the cover view's tag remembers the
 * last url requested. The list is edited in place and matched by id through indexOf: addItemLast
 * skips ids already present, refreshCommunity replaces a match, and addTopCommunity inserts at the
 * front. Clicks on a row's content reach OnOpenCommunityListener when one is set.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseCommunity;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;

import java.util.List;

/**
 * 商圈瀑布流适配器：图片左右交替的商圈行，未发布的商圈标出其状态
 */
public class WaterfallCommunityAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	private List<BaseCommunity> mItems;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * 商圈点击监听器
	 */
	private OnOpenCommunityListener mOnOpenCommunityListener;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear in the adapter.
	 */
	public WaterfallCommunityAdapter(Context context, List<BaseCommunity> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = data;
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
		return position;
	}

	/** Even rows show the image on the left, odd rows on the right. */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0 (the left layout) and position 1 gives type 1. The value must
		// stay below getViewTypeCount.
		return position % 2;
	}

	/**
	 * Both layouts fill the same fields under different ids, so the binding code after inflation
	 * is shared.
	 */
	class ViewHolder {
		ImageView coverView;
		LinearLayout contentView;
		RelativeLayout examView;
		TextView statusView;
		TextView summaryView;
		TextView addressView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final BaseCommunity community = mItems.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// ListView only hands back a convertView of the same view type, so a reused view's
			// holder always matches this layout.
			if (getItemViewType(position) == 0) {
				convertView = mInflater.inflate(R.layout.waterfall_item_community_left_layout, null);
				holder.coverView = (ImageView) convertView.findViewById(R.id.waterfall_item_community_left_iv_view);
				holder.contentView = (LinearLayout) convertView.findViewById(R.id.waterfall_item_community_left_llyt_content);
				holder.examView = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_community_left_rlyt_exam);
				holder.statusView = (TextView) convertView.findViewById(R.id.waterfall_item_community_left_status);
				holder.summaryView = (TextView) convertView.findViewById(R.id.waterfall_item_community_left_tv_summary);
				holder.addressView = (TextView) convertView.findViewById(R.id.waterfall_item_community_left_tv_address);
			} else {
				convertView = mInflater.inflate(R.layout.waterfall_item_community_right_layout, null);
				holder.coverView = (ImageView) convertView.findViewById(R.id.waterfall_item_community_right_iv_view);
				holder.contentView = (LinearLayout) convertView.findViewById(R.id.waterfall_item_community_right_llyt_content);
				holder.examView = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_community_right_rlyt_exam);
				holder.statusView = (TextView) convertView.findViewById(R.id.waterfall_item_community_right_status);
				holder.summaryView = (TextView) convertView.findViewById(R.id.waterfall_item_community_right_tv_summary);
				holder.addressView = (TextView) convertView.findViewById(R.id.waterfall_item_community_right_tv_address);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.summaryView.setText(Utils.getEmojiStr(mContext, community.getTitle()));
		holder.addressView.setText(community.getAddress());
		// The tag holds the url last requested, so binding the same community again loads nothing.
		if (community.getCover() == null) {
			// With no cover the default drawable is shown and the tag is cleared, so a cover bound
			// to this view later always loads.
			ImageProvider.Loader.displayImage("drawable://" + R.drawable.waterfall_item_defaut_view, holder.coverView,
					ImageProvider.NormalOptionsWithFade);
			holder.coverView.setTag(null);
		} else if (holder.coverView.getTag() == null || !holder.coverView.getTag().toString().equals(community.getCover().getUrl())) {
			holder.coverView.setTag(community.getCover().getUrl());
			if (community.getCover().getLoadWay()) {
				ImageProvider.Loader.displayImage("file://" + community.getCover().getUrl(), holder.coverView,
						ImageProvider.NormalOptionsWithFadeAndExif);
			} else {
				ImageProvider.Loader.displayImage(community.getCover().getUrl(), holder.coverView,
						ImageProvider.NormalOptionsWithFade);
			}
		}
		// 状态
		switch (community.getState()) {
		case Exam:
			holder.examView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.community_exam_tip_str);
			break;
		case Frozen:
			holder.examView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.community_froz_tip_str);
			break;
		default:
			holder.examView.setVisibility(View.GONE);
			break;
		}
		// Set again on every bind so the captured position and community match the row as now
		// bound.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOpenCommunityListener != null) {
					mOnOpenCommunityListener.onOpenCommunity(WaterfallCommunityAdapter.this, position, community);
				}
			}
		});
		return convertView;
	}

	/**
	 * 加载更多数据：只加入列表中还没有的商圈（按id），不通知列表
	 */
	public void addItemLast(List<BaseCommunity> datas) {
		if (datas == null) {
			return;
		}
		// Items added from this batch are seen by later indexOf calls, so duplicates inside the
		// batch are also skipped. Each item scans the whole list.
		for (BaseCommunity data : datas) {
			if (indexOf(data) < 0) {
				mItems.add(data);
			}
		}
	}

	/**
	 * 加入更多商圈并刷新列表
	 */
	public void addCommunities(List<BaseCommunity> datas) {
		addItemLast(datas);
		notifyDataSetChanged();
	}

	/**
	 * 新建的商圈放在最前面
	 */
	public void addTopCommunity(BaseCommunity community) {
		// No id check here, so a community already in the list appears twice.
		mItems.add(0, community);
		notifyDataSetChanged();
	}

	/**
	 * 用新数据替换id相同的商圈
	 */
	public void refreshCommunity(BaseCommunity community) {
		// When no id matches, nothing changes and the list is not notified.
		int index = indexOf(community);
		if (index >= 0) {
			mItems.set(index, community);
			notifyDataSetChanged();
		}
	}

	private int indexOf(BaseCommunity community) {
		for (int i = 0; i < mItems.size(); i++) {
			// The first item with an equal id wins; the result is -1 when none matches or the list
			// is empty.
			if (mItems.get(i).getId() == community.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces any earlier listener; null stops click delivery.
	 */
	public void setOnOpenCommunityListener(OnOpenCommunityListener listener) {
		mOnOpenCommunityListener = listener;
	}

	/**
	 * 商圈点击事件接口
	 */
	public interface OnOpenCommunityListener {
		/**
		 * @param arg the community (BaseCommunity)
		 */
		void onOpenCommunity(Object item, int position, Object arg);
	}
}
