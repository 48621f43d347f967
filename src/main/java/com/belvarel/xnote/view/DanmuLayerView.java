/*
 * A disabled, transparent ListView that scrolls comments upward by itself. init builds the comment
 * list, the adapter and a DanmuHandler, once each. startAnimation measures the leading rows, then
 * a Timer posts a scroll step to the UI thread while the handler fetches comments. Fetched
 * comments wait in commentCache behind the isUpdate flag and replace the list only when scrolling
 * reaches the end and jumps back to the top. Call setCommunityId and init before the other
 * methods.
 */
package com.belvarel.xnote.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.belvarel.xnote.adapter.DanmuAdapter;
import com.belvarel.xnote.handler.DanmuHandler;
import com.belvarel.xnote.model.BaseComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DanmuLayerView extends ListView {

	private Context context;

	private WeakReference<Activity> activity;

	private List<BaseComment> mComments;

	private DanmuAdapter adapter;

	/**
	 * Passed to the adapter as its empty-row count, and the timer treats the list as this many
	 * rows plus the comments.
	 */
	private int emptyItemNum = 4;

	private int topHeight;

	private DanmuHandler mHandler;

	private int communityId;

	private Timer timer;

	private Boolean isUpdate = false;

	private List<BaseComment> commentCache;

	public DanmuLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);

	}

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	public void init(Activity activity) {
		if (this.activity == null) {
			this.activity = new WeakReference<Activity>(activity);
		}

		if (mComments == null) {
			mComments = new ArrayList<BaseComment>();
		}

		if (adapter == null) {
			adapter = new DanmuAdapter(activity, mComments);
			adapter.setEmptyNumber(emptyItemNum);
			setAdapter(adapter);
		}

		if (mHandler == null) {
			mHandler = new DanmuHandler();
			mHandler.setUpdateNumber(20);
			mHandler.setDelayTime(60000);
			// The handler takes communityId only here, so calling setCommunityId after init does
			// not change fetching.
			mHandler.setCommunityId(communityId);
			mHandler.setOnCommentsListener(mOnCommentsListener);
		}

	}

	public void addComments(List<BaseComment> comments) {
		if (comments != null) {
			mComments.clear();
			mComments.addAll(comments);
			adapter.notifyDataSetChanged();
			setSelection(0);
		}
	}

	public void updateComments(List<BaseComment> comments) {
		// Unlike addComments, this ignores a null or empty list, so an empty fetch keeps the
		// current comments on screen.
		if (comments != null && comments.size() > 0) {
			mComments.clear();
			mComments.addAll(comments);
			adapter.notifyDataSetChanged();
			setSelection(0);
		}
	}

	public void addComment(BaseComment commentItem) {
		if (context != null || commentItem != null) {
			mComments.add(0, commentItem);
			adapter.notifyDataSetChanged();
		}
	}

	public void startAnimation() {

		// topHeight is the summed height of rows 0 to emptyItemNum-1, used as the single scroll
		// step from position 0.
		topHeight = getTotalHeight();
		continueAnimation();
	}

	public void continueAnimation() {
		// Cancelling first keeps at most one timer running when this is called repeatedly.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timer.schedule(new DanmuTimerTask(), 100, 800);

		if (mHandler != null) {
			mHandler.startTask();
		}

	}

	public void pauseAnimation() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mHandler != null) {
			mHandler.stopTask();
		}
	}

	public void stopAnimation() {
		pauseAnimation();

		mComments.clear();
		adapter.notifyDataSetChanged();
	}

	private int getTotalHeight() {
		int length = 0;
		for (int i = 0; i < emptyItemNum; i++) {
			length += getViewItemHeight(i);
		}
		return length;
	}

	private int getViewItemHeight(int position) {
		View listItem = adapter.getView(position, null, DanmuLayerView.this);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		listItem.measure(w, h);
		return listItem.getMeasuredHeight();
	}

	private class DanmuTimerTask extends TimerTask {

		@Override
		public void run() {
			activity.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// With 4 empty rows and 10 comments the last position is 13. Once the first
					// visible row reaches 13, any cached comments are swapped in and the list
					// jumps back to row 0.
					if (getFirstVisiblePosition() >= emptyItemNum
							+ mComments.size() - 1) {

						synchronized (isUpdate) {
							if (isUpdate) {
								isUpdate = false;
								updateComments(commentCache);
							}
							setSelection(0);
						}

					} else if (getFirstVisiblePosition() == 0) {
						// From the top, the whole leading block scrolls in one 800 ms step. After
						// that, each step scrolls by the current first visible row's height over
						// 600 ms.
						smoothScrollBy(topHeight, 800);
					} else {
						smoothScrollBy(
								getViewItemHeight(getFirstVisiblePosition()),
								600);
					}

				}
			});

		}

	}

	DanmuHandler.OnCommentsListener mOnCommentsListener = new DanmuHandler.OnCommentsListener() {

		@Override
		public void OnComments(Object owner, Object arg) {
			synchronized (isUpdate) {
				// The first batch is kept as the handler's own list, and later batches are copied
				// into it. The timer applies the batch at its next wrap.
				isUpdate = true;
				if (commentCache != null) {
					commentCache.clear();
					commentCache.addAll((List<BaseComment>) arg);
				} else {
					commentCache = (List<BaseComment>) arg;
				}
			}

		}
	};

}
