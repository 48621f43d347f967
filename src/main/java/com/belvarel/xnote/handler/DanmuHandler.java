/*
 * Polls comments for one community on a fixed period and passes the filtered ones to a listener.
 * startTask sets up a Timer whose CommentTimerTask builds a request on each tick and runs it
 * through an AsyncTask. The result goes through BlackListFilter, and the listener is called only
 * when something is left. communityId and updateNumber are read on every tick, so they can change
 * while polling runs.
 */
package com.belvarel.xnote.handler;

import android.os.AsyncTask;

import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.model.CommentContent;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.provider.BlackListFilter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹幕处理类
 * 
 */
public class DanmuHandler {
	/** 每次刷新个数 */
	private int updateNumber;
	/** 论坛id */
	private int communityId;
	/** 弹幕间隔 */
	private long delayTime;
	/** Timer */
	private Timer mTimer;
	/** 回调接口 */
	private OnCommentsListener mOnCommentsListener;

	/**
	 * 设置每次刷新个数
	 */
	public void setUpdateNumber(int updateNumber) {
		this.updateNumber = updateNumber;
	}

	/**
	 * 设置弹幕频率
	 */
	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	/**
	 * 设置论坛id
	 */
	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}

	/**
	 * 设置回调监听事件
	 */
	public void setOnCommentsListener(OnCommentsListener onCommentsListener) {
		this.mOnCommentsListener = onCommentsListener;
	}

	/**
	 * 初始化
	 */
	public DanmuHandler() {

	}

	/**
	 * 开启定时任务
	 */
	public void startTask() {
		// Any earlier timer is cancelled first, so repeated startTask calls leave only one poller
		// running.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// delayTime is used as both the first delay and the period. Timer.schedule rejects a
		// period of zero or less, so setDelayTime needs a positive value before startTask.
		mTimer.schedule(new CommentTimerTask(), delayTime, delayTime);
	}

	/**
	 * 停止定时任务
	 */
	public void stopTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 评论时间间隔响应事件
	 */
	private class CommentTimerTask extends TimerTask {
		@Override
		public void run() {
			RequestComment request = new RequestComment();
			request.setId(communityId);
			// Each poll asks for the newest updateNumber comments starting at index 0, not for the
			// page after the last one.
			request.setIndex(0);
			request.setCount(updateNumber);
			request.setCommand(true);
			new RequestCommentTask().execute(request);
		}
	}

	/**
	 * 自动刷新列表
	 * 
	 */
	private class RequestCommentTask extends
			AsyncTask<RequestComment, String, CommentContent> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected CommentContent doInBackground(RequestComment... params) {
			CommentContent response = null;
			try {
				response = AppHandler.getInstance().getComments(params[0]);
				if (response == null) {
					response = null;
				}
			} catch (Exception e) {
				// Any failure becomes null, which onPostExecute treats as nothing to deliver.
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(CommentContent result) {
			if (result != null && result.getComments() != null
					&& result.getComments().size() > 0) {
				List<BaseComment> lists = BlackListFilter
						.CommentFilter(result);
				if (lists != null && lists.size() > 0
						&& mOnCommentsListener != null) {
					// The sender passed is this RequestCommentTask, not the DanmuHandler.
					mOnCommentsListener.OnComments(this, lists);

				}
			}
		}
	}

	/**
	 * 评论回调接口
	 * 
	 */
	public interface OnCommentsListener {
		/**
		 * 收到过滤后的评论
		 * 
		 * @param sender
		 * @param comments
		 */
		void OnComments(Object sender, Object comments);
	}
}
