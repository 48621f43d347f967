/*
 * Fills a grid of photo albums. Each cell is sized to a square from the grid's column width, then
 * shows the album's name, its image count and its first image, loaded from the local file path
 * through the shared image loader.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.GroupModel;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

/**
 * 相册网格：每个相册显示第一张图片、名称和图片数量
 */
public class GroupAdapter extends BaseAdapter {

	private List<GroupModel> mGroups;
	private LayoutInflater mInflater;
	/**
	 * Kept so each bind can read the current column width.
	 */
	private GridView mGridView;

	/**
	 * @param gridView the grid showing the albums, whose column width the covers take as their height
	 */
	public GroupAdapter(Context context, List<GroupModel> groups, GridView gridView) {
		mGroups = groups;
		mGridView = gridView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_griditem_layout, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.group_iv_image);
			holder.title = (TextView) convertView.findViewById(R.id.group_tv_title);
			holder.count = (TextView) convertView.findViewById(R.id.group_tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The column width is 0 until the grid has been laid out, and then the height is left
		// alone. Once it is known, each cover becomes a square of that size.
		int size = mGridView.getColumnWidth();
		// The height is reassigned and a new layout requested only when it differs, so rebinding
		// an already-sized cell costs no extra layout pass.
		if (size > 0 && holder.image.getLayoutParams().height != size) {
			holder.image.getLayoutParams().height = size;
			holder.image.requestLayout();
		}
		GroupModel group = mGroups.get(position);
		holder.title.setText(group.getGroupName());
		holder.count.setText(String.valueOf(group.getCount()));
		ImageProvider.Loader.displayImage("file://" + group.getTopPath(), holder.image, ImageProvider.NormalOptions);
		return convertView;
	}
}
