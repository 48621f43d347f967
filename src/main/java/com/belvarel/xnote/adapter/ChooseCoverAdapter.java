package com.belvarel.xnote.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.CustomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择笔记本封面图片的Adapter
 */
public class ChooseCoverAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private List<String> photoList;// 图片路径列表
	/**
	 * Keys must cover every position from 0 to getCount()-1 before the view draws, because getView
	 * unboxes mSelectMap.get(position) and a missing key yields null. The map is held by
	 * reference, so changes made by its owner show after the next redraw.
	 */
	private HashMap<Integer, Boolean> mSelectMap; // 单选控制值列表
	private OnCheckListener mOnCheckListener; // 单选切换监听
	
	/**
	 * 可重用视图
	 */
	static class ViewHolder {
		public CustomImageView mImageView; // 图像界面
		public ImageView mSelectView; // 选中界面
		public LinearLayout mLayout; // 外材背景
	}

	/**
	 * 构建页面适配器
	 * @param context 页面上下文
	 * @param paths 图片路径列表
	 */
	public ChooseCoverAdapter(Context context, List<String> paths) {
		photoList = paths;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final String path = photoList.get(position);

		// 可重用视图为空,初始化
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choose_cover_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (CustomImageView) convertView.findViewById(R.id.choose_cover_image);
			viewHolder.mSelectView = (ImageView) convertView.findViewById(R.id.choose_cover_iv_select);
			viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.choose_cover_llyt_select);
			convertView.setTag(viewHolder);
		} else {// 提取可重用视图
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置内容区监听,以监听选中动作
		viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is re-created on every bind so the captured position and path match
				// the row the recycled view now shows; the view argument passed on is always null.
				if(mOnCheckListener != null){
					mOnCheckListener.onCheck(null, position, path);
				}
			};
		});

		// 更新选择状态
		if (mSelectMap.get(position)) {
			// The else branch resets both the background and the check mark, which is needed
			// because a recycled view may still carry a previous row's selected look.
			viewHolder.mLayout.setBackgroundColor(Color.parseColor("#33000000"));
			viewHolder.mSelectView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mLayout.setBackgroundColor(Color.parseColor("#00DD0000"));
			viewHolder.mSelectView.setVisibility(View.GONE);
		}
		
		// 载入图片
		if (viewHolder.mImageView.getTag() == null 
				|| !viewHolder.mImageView.getTag().toString().equals(path)) {
			// The path is kept as the image view's tag, so a recycled view already showing this
			// path skips a second load. When the path differs, the tag is updated first and then
			// the load starts.
			viewHolder.mImageView.setTag(path);
			ImageProvider.Loader.displayImage("file://" + path, viewHolder.mImageView, ImageProvider.NormalOptions);
		}
		
		return convertView;
	}

	/**
	 * 设置选中列表
	 * @param selectMap 需要赋值的选中列表
	 */
	public void setCheckSelections(HashMap<Integer, Boolean> selectMap) {
		// Must be called before the adapter is first drawn, since getView, changeSingleCheckState
		// and the other selection methods all read this map.
		mSelectMap = selectMap;
	}

	/**
	 * 改变单选时设置选中的行数
	 * @param position 更新改行为选中状态
	 */
	public void changeSingleCheckState(int position) {
		//清空选中列表
		for(int i=0; i<mSelectMap.size(); i++){
			// Resets keys 0 to size()-1, so it relies on the keys being exactly those positions.
			// With four entries and position 2, entries 0 to 3 become false and then entry 2
			// becomes true.
			mSelectMap.put(i, false);
		}
		//若选中一行,将其设为选中状态
		if (position >= 0 && position < mSelectMap.size()) {
			// An out-of-range position such as -1 leaves every entry false, which clears the
			// single selection.
			mSelectMap.put(position, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取单选时选中的行数, 若没有则返回-1
	 * @return 选中行数
	 */
	public int getSingleCheckIndex() {

		// Returns the lowest position from 0 to size()-1 whose value is true, or -1 when there is
		// none; later true entries are ignored.
		int index = -1;
		// 遍例选中列表,直找出有选中状态的行
		for (int i = 0; i < mSelectMap.size(); i++) {
			if (mSelectMap.get(i)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 获取所有选中的行数
	 * @return 选中行数列表
	 */
	public List<Integer> getSelectItems() {
		// 遍例选中列表,将选中的行加到选中行数列表
		List<Integer> list = new ArrayList<Integer>();
		// The order of the result follows HashMap iteration, which is not guaranteed to be
		// ascending, so sort it if order matters.
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	/**
	 * 清空选择状态
	 */
	public void clearSelectItems() {
		// Keys are kept so getView and single selection still find every position.
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			// No notifyDataSetChanged is made here, so visible cells keep their old highlight
			// until the adapter is redrawn.
			entry.setValue(false);
		}
	}

	/**
	 * 设置选中状态监听
	 * @param listener 需要赋给的选中状态监听
	 */
	public void setOnCheckListener(OnCheckListener listener){
		mOnCheckListener = listener;
	}
	
	/**
	 * 选中状态监听
	 * 
	 */
	public interface OnCheckListener{
		
		/**
		 * 设置选中状态时触发
		 * @param mView 状态改变的View
		 * @param mPosition 状态改变的位置
		 * @param mObj 改变状态的数据
		 */
		void onCheck(Object mView, int mPosition, Object mObj);
	}
}
