/*
 * Fills the share panel with a fixed set of platform cells, each an icon and a title taken from
 * two static tables at the cell's position. The item for a position is the position itself, and
 * the click handler uses it as the platform index.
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

/**
 * 分享面板的平台格子：0 微信，1 QQ，2 新浪微博，3 微信朋友圈，4 QQ空间
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * ICONS and TITLES are parallel arrays in the same order, and getCount reads only ICONS, so
	 * both must grow together or getView runs past the end of TITLES.
	 */
	private static final int[] ICONS = { R.drawable.share_weichat_selector, R.drawable.share_qq_selector,
			R.drawable.share_weibo_selector, R.drawable.share_friends_selector, R.drawable.share_qzone_selector };
	private static final int[] TITLES = { R.string.share_weichat_str, R.string.share_qq_str,
			R.string.share_weibo_str, R.string.share_friends_str, R.string.share_qzone_str };

	private LayoutInflater mInflater;

	public ShareAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index rather than a model, since the tables are the only data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, and both children are looked up and reset on every
		// bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.share_grid_item_layout, null);
		}
		((ImageView) convertView.findViewById(R.id.share_grid_item_image)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.share_grid_item_title)).setText(TITLES[position]);
		return convertView;
	}
}
