/*
 * Shows one row per photo album from a GroupModel list, with the album's cover image, name, photo
 * count and a check mark when the model reports it as selected. Rows reuse inflated views through
 * ViewHolder tags, and covers are loaded by ImageProvider.Loader from the path the model gives.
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
import com.belvarel.xnote.model.GroupModel;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

/**
 * Gallery选择相册列表页面适配器
 * 
 */
public class ChooseGroupAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	
	/**
	 * 可重用视图
	 */
	static class ViewHolder {
		public ImageView mImage; //封面图片
		public ImageView mChoose; //选中图片
		public TextView mTitle; // 相册名称
		public TextView mCount; // 相册图片数量
	}

	private List<GroupModel> groupList; //相册列表数据源

	/**
	 * 构建页面适配器
	 * 
	 * @param context
	 *            页面上下文
	 * @param list
	 *            相册列表数据源
	 */
	public ChooseGroupAdapter(Context context, List<GroupModel> list) {
		groupList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Each row reads its name, count, cover path and selection from the GroupModel at this
		// position; the adapter keeps no selection state of its own.
		GroupModel mImageBean = groupList.get(position); //当前位置的相册实例
		String path = mImageBean.getTopPath(); //封面图片路径

		// 没有可重用的视图,进行初始化
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_group_item_layout,
					null);
			viewHolder.mImage = (ImageView) convertView
					.findViewById(R.id.choose_group_item_image);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.choose_group_item_name);
			viewHolder.mCount = (TextView) convertView
					.findViewById(R.id.choose_group_item_count);
			viewHolder.mChoose  = (ImageView) convertView
					.findViewById(R.id.choose_group_item_choose);
			convertView.setTag(viewHolder);
		} else {// 有可重用的视图,提取
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置相册标题
		viewHolder.mTitle.setText(mImageBean.getGroupName());
		// The count is shown as the number followed by 张, so 12 becomes 12张.
		viewHolder.mCount.setText(Integer.toString(mImageBean
				.getCount()) + "张");
		//若是第一张有另设图片,当数量为0时,需要显示默认图片
		if (position == 0) {
			if (mImageBean.getCount() == 0) {
				ImageProvider.Loader.displayImage("drawable://2130838160", viewHolder.mImage, ImageProvider.NormalOptions);
			} else {
				ImageProvider.Loader.displayImage("file://" + path, viewHolder.mImage, ImageProvider.NormalOptions);
			}
		} else {
			ImageProvider.Loader.displayImage("file://" + path, viewHolder.mImage, ImageProvider.NormalOptions);
		}

		// 若为选中状态,显示选中按钮
		if (mImageBean.getSelected()) {
			// INVISIBLE rather than GONE keeps the check mark's space, so rows with and without it
			// line up. Both branches set visibility because views are recycled.
			viewHolder.mChoose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mChoose.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
