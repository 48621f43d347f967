package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.provider.FormatProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记时间轴：按月分组（组为月份，子项为该月的段落，显示日期与时间），标出选中的段落
 *
 * A child's id is its paragraph's index in the note, which is also its group in the photo list.
 */
public class TimelineAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/** per month: the indexes of its paragraphs in the note */
	private final List<List<Integer>> mMonths = new ArrayList<List<Integer>>();
	private final List<String> mMonthTitles = new ArrayList<String>();
	private List<BaseBlock> mBlocks;
	private int mSelectedGroup = -1;
	private int mSelectedChild = -1;

	public TimelineAdapter(Context context, NoteModel note) {
		mInflater = LayoutInflater.from(context);
		mBlocks = note == null || note.getBlocks() == null ? new ArrayList<BaseBlock>() : note.getBlocks();
		// paragraphs in a row of the same month form one group
		for (int i = 0; i < mBlocks.size(); i++) {
			String month = FormatProvider.getMonthInfo(mBlocks.get(i).getDate());
			if (mMonthTitles.isEmpty() || !mMonthTitles.get(mMonthTitles.size() - 1).equals(month)) {
				mMonthTitles.add(month);
				mMonths.add(new ArrayList<Integer>());
			}
			mMonths.get(mMonths.size() - 1).add(i);
		}
	}

	@Override
	public int getGroupCount() {
		return mMonths.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mMonths.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mMonthTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mBlocks.get(mMonths.get(groupPosition).get(childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/** The paragraph's index in the note. */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mMonths.get(groupPosition).get(childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The {group, child} place of the paragraph at index blockIndex of the note; {0, 0} when there
	 * is none.
	 */
	public int[] getChildPosition(int blockIndex) {
		for (int group = 0; group < mMonths.size(); group++) {
			int child = mMonths.get(group).indexOf(blockIndex);
			if (child >= 0) {
				return new int[] { group, child };
			}
		}
		return new int[] { 0, 0 };
	}

	public void setSelectedChild(int groupPosition, int childPosition) {
		// BrowseActivity selects on every layout of its photo list; refreshing an unchanged
		// selection would lay the screen out again without end
		if (groupPosition == mSelectedGroup && childPosition == mSelectedChild) {
			return;
		}
		mSelectedGroup = groupPosition;
		mSelectedChild = childPosition;
		notifyDataSetChanged();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.timeline_month_item, null);
		}
		((TextView) convertView.findViewById(R.id.timeline_month)).setText(mMonthTitles.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.timeline_event_item, null);
		}
		BaseBlock block = (BaseBlock) getChild(groupPosition, childPosition);
		TextView timeView = (TextView) convertView.findViewById(R.id.timeline_event_time);
		timeView.setText(FormatProvider.getTimeInfo(block.getDate()));
		boolean selected = groupPosition == mSelectedGroup && childPosition == mSelectedChild;
		timeView.setSelected(selected);
		convertView.findViewById(R.id.timeline_event_point).setSelected(selected);
		return convertView;
	}
}
