/*
 * Fills a photo grid from a list of file paths with square cells and tracks which photos are
 * checked. A tap on a photo cell updates the path set, redraws all cells and reports the change to
 * OnCheckListener. An empty or null path becomes the camera cell, whose tap is left to the grid.
 * Selection is keyed by path, not position.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.ListMode;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地图片网格：点击图片选中或取消；空路径（""或null）的格子为拍照入口，由网格的点击处理
 *
 * In Check mode any number of photos can be chosen, in SingleCheck mode one: choosing another
 * replaces it.
 */
public class PhotoAdapter extends BaseAdapter {

	private List<String> mPaths;
	private LayoutInflater mInflater;
	private GridView mGridView;
	private ListMode mMode = ListMode.Check;
	/**
	 * Keyed by path, so duplicate paths share one check state and a selection survives changes to
	 * the list's order.
	 */
	private final Set<String> mSelected = new HashSet<String>();
	private OnCheckListener mOnCheckListener;

	/**
	 * @param paths the photo files; the list is kept by reference
	 * @param gridView the grid showing them, whose column width the cells take as their height
	 */
	public PhotoAdapter(Context context, List<String> paths, GridView gridView) {
		mPaths = paths;
		mGridView = gridView;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Changing the mode doesn't clear existing selections. Switching from Check to SingleCheck
	 * keeps several photos checked until the next tap.
	 */
	public void setMode(ListMode mode) {
		mMode = mode;
	}

	public ListMode getMode() {
		return mMode;
	}

	/**
	 * Does not redraw by itself, so the caller must call notifyDataSetChanged to clear the
	 * checkmarks on screen.
	 */
	public void clearSelectItems() {
		mSelected.clear();
	}

	public void setOnCheckListener(OnCheckListener listener) {
		mOnCheckListener = listener;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		FrameLayout layout;
		ImageView image;
		ImageView check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_griditem_layout, null);
			holder = new ViewHolder();
			holder.layout = (FrameLayout) convertView.findViewById(R.id.photo_flyt);
			holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.check = (ImageView) convertView.findViewById(R.id.photo_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses the same square sizing as the album grid: it waits for a nonzero column width and
		// requests a layout only on change.
		int size = mGridView.getColumnWidth();
		if (size > 0 && holder.image.getLayoutParams().height != size) {
			holder.image.getLayoutParams().height = size;
			holder.image.requestLayout();
		}

		final String path = mPaths.get(position);
		if (path == null || path.equals("")) {
			// the camera cell: a tap goes to the grid's item click
			ImageProvider.Loader.displayImage("drawable://" + R.drawable.take_photo, holder.image, ImageProvider.NormalOptions);
			holder.check.setVisibility(View.GONE);
			// A recycled photo cell would still carry its old listener, so it is cleared. A
			// non-clickable layout also lets the tap reach the grid's item click.
			holder.layout.setOnClickListener(null);
			holder.layout.setClickable(false);
			return convertView;
		}
		ImageProvider.Loader.displayImage("file://" + path, holder.image, ImageProvider.NormalOptions);
		holder.check.setVisibility(View.VISIBLE);
		// The checkbox's selected state follows the path set on every bind, so recycled cells
		// never show a stale checkmark.
		holder.check.setSelected(mSelected.contains(path));
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isCheck = !mSelected.contains(path);
				// In single mode, tapping the photo that is already checked keeps it checked
				// instead of toggling it off.
				if (mMode == ListMode.SingleCheck) {
					mSelected.clear();
					isCheck = true;
				}
				if (isCheck) {
					mSelected.add(path);
				} else {
					mSelected.remove(path);
				}
				// Redraws every cell, not just this one, because single mode may have unchecked
				// another photo.
				notifyDataSetChanged();
				if (mOnCheckListener != null) {
					// The listener is called after the set has changed, so it sees the new
					// selection.
					mOnCheckListener.onCheck(PhotoAdapter.this, position, isCheck, path);
				}
			}
		});
		return convertView;
	}

	/**
	 * 图片选择监听
	 */
	public interface OnCheckListener {
		/**
		 * @param path the photo's path (String)
		 */
		void onCheck(Object item, int position, Boolean isCheck, Object path);
	}
}
