/*
 * Lists comments as chat-style bubbles that alternate between a left and a right layout by
 * position parity, each with avatar, nickname, text, time and an optional reply-to name. The
 * comment list passed to the constructor is the backing store. addComment, addComments,
 * refreshComments and deleteComment change it in place and each calls notifyDataSetChanged. Taps
 * on a bubble, long presses on it and taps on the avatar all go to one OnCommentClickListener,
 * together with the row position and the comment or its user.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseComment;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageView;

import java.util.List;

public class CommentBoxAdapter extends BaseAdapter {

	private List<BaseComment> mComments; // 评论数据源
	private Context mContext; // 上下文
	private LayoutInflater mInflater; // 视图构造
	private OnCommentClickListener mOnCommentClickListener; // 评论点击事件监听

	public CommentBoxAdapter(Context context, List<BaseComment> comments) {
		mComments = comments;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 构造Item视图
	 * 
	 */
	private class ViewHolder {
		TextView commentTV;
		LinearLayout contentLlyt;
		CircleImageView userImg;
		TextView userNick;
		TextView commentText;
		TextView commentReply;
		TextView commentTime;
		/**
		 * Parity of the layout this holder was inflated for, 0 for left and 1 for right, used to
		 * refuse a recycled view built for the other side.
		 */
		int type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// 若视图没有初始化,或是左右位置不一致,进行初始化
		if (convertView == null || ((ViewHolder) convertView.getTag()).type != position % 2) {
			viewHolder = new ViewHolder();
			if (position % 2 == 0) {// 设置左侧视图
				convertView = mInflater.inflate(R.layout.comment_box_left_layout, null);
				viewHolder.commentTV = (TextView) convertView.findViewById(R.id.comment_box_content_left);
				viewHolder.userImg = (CircleImageView) convertView.findViewById(R.id.comment_box_userImg_left);
				viewHolder.userNick = (TextView) convertView.findViewById(R.id.comment_box_user_nick_left);
				viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment_box_text_left);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.comment_box_user_reply_left);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_box_reply_time_left);
				viewHolder.contentLlyt = (LinearLayout) convertView.findViewById(R.id.comment_box_llyt_left);
			} else {// 设置右侧视图
				convertView = mInflater.inflate(R.layout.comment_box_right_layout, null);
				viewHolder.commentTV = (TextView) convertView.findViewById(R.id.comment_box_content_right);
				viewHolder.userImg = (CircleImageView) convertView.findViewById(R.id.comment_box_userImg_right);
				viewHolder.userNick = (TextView) convertView.findViewById(R.id.comment_box_user_nick_right);
				viewHolder.commentText = (TextView) convertView.findViewById(R.id.comment_box_text_right);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.comment_box_user_reply_right);
				viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_box_reply_time_right);
				viewHolder.contentLlyt = (LinearLayout) convertView.findViewById(R.id.comment_box_llyt_right);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 获取评论
		final BaseComment comment = mComments.get(position);
		// Recording the parity here also fills it in for freshly created holders, whose type would
		// otherwise stay at the default 0.
		viewHolder.type = position % 2;
		
		// 设置用户头像
		ImageProvider.Loader.displayImage(comment.getUrlWithUpdateTime(), 
				viewHolder.userImg, ImageProvider.HeaderOptions);
		
		// 设置评论内容
		viewHolder.commentTV.setText(Utils.getEmojiStr(mContext, comment.getText()));
		// Nickname, text and reply name all pass through Utils.getEmojiStr with the context before
		// being shown.
		viewHolder.userNick.setText(Utils.getEmojiStr(mContext, comment.getName()));
		viewHolder.commentTime.setText(FormatProvider.getFullTime(comment.getDate(), "yyyy-MM-dd HH:mm"));
		
		// 查看用户监听
		viewHolder.userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnCommentClickListener != null){
					// Avatar taps report the comment's user rather than the row, so this callback
					// gets no position.
					mOnCommentClickListener.OnCommentUser(comment.getUser());
				}
			}
		});
		
		//显示回复名称
		if (comment.isReply()) { // 回复某人名称
			// Both branches set the reply label, its visibility and its text, so a recycled row
			// never keeps a previous comment's reply name.
			viewHolder.commentText.setText(mContext.getResources().getString(
					R.string.comment_box_reply_str));
			viewHolder.commentReply.setVisibility(View.VISIBLE);
			viewHolder.commentReply.setText(Utils.getEmojiStr(mContext, comment.getReplyName()));
		} else { // 无指定人回复
			viewHolder.commentText.setText("");
			viewHolder.commentReply.setVisibility(View.GONE);
		}

		// 设置点击事件监听
		viewHolder.contentLlyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnCommentClickListener != null){
					// The view argument is always null; position and comment are captured on each
					// bind so they match the row currently shown.
					mOnCommentClickListener.onClick(null, position, comment);
				}
			}
		});

		// 设置长点击事件监听
		viewHolder.contentLlyt.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if(mOnCommentClickListener != null){
					mOnCommentClickListener.onLongClick(null, position, comment);
				}
				// Returning true consumes the long press, so the content's click listener does not
				// also fire for the same gesture.
				return true;
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem returns null for positions outside the list instead
		// of throwing.
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Object getItem(int position) {
		int len = mComments.size();
		if (position >= 0 && position < len) {
			return mComments.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加评论
	 * 
	 * @param comment
	 */
	public void addComment(BaseComment comment) {
		boolean isExist = false; // 是否存在标记
		
		//遍历评论列表
		for(BaseComment bComment : mComments){
			// Duplicates are detected by id alone. A comment whose id is already present is not
			// added, yet the list is still redrawn.
			if(bComment.getId() == comment.getId()){ //存在
				isExist = true;
				break;
			}
		}
		
		//加到评论列表首个位置
		if(!isExist){
			// New comments go to index 0, so the newest appears at the top and every existing row
			// shifts down by one.
			mComments.add(0, comment);
		}
		
		//更新元素
		notifyDataSetChanged();
	}

	/**
	 * 添加多个评论
	 * 
	 * @param comments
	 */
	public void addComments(List<BaseComment> comments) {
		boolean isExist = false; // 是否存在标记
		
		//遍历列表中的评论
		for(int i=0; i < comments.size(); i++){
			// The flag is reset for each incoming comment. Accepted comments are appended to
			// mComments at once, so a second comment with the same id in the same batch is also
			// skipped.
			isExist = false;
			//与原有数据进行比较
			for(BaseComment oldComment : mComments){
				if(oldComment.getId() == comments.get(i).getId()){
					isExist = true;
					break;
				}
			}
			//若不存在则添加
			if(!isExist){
				mComments.add(comments.get(i));
			}
		}
		
		//更新元素
		notifyDataSetChanged();
	}

	/**
	 * 刷新评论
	 * 
	 * @param comments
	 *            更新的评论列表
	 */
	public void refreshComments(List<BaseComment> comments) {
		// Clears and refills the same list object passed to the constructor, so whoever holds that
		// list sees the new contents. Passing mComments itself would leave it empty.
		mComments.clear();
		mComments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * 删除评论
	 * 
	 * @param id
	 *            删除评论的Id
	 */
	public void deleteComment(int id) {
		//遍例评论列表
		for(BaseComment comment : mComments){
			if(comment.getId() == id){
				// The loop stops right after the removal, because continuing a for-each over a
				// list just modified would throw ConcurrentModificationException. Only the first
				// comment with this id is removed.
				mComments.remove(comment);
				break;
			}
		}
		
		//更新元素
		notifyDataSetChanged();
	}

	/**
	 * 设置评论点击事件监听
	 * @param listener 需要赋给的评论点击事件
	 */
	public void setOnCommentClickListener(OnCommentClickListener listener) {
		mOnCommentClickListener = listener;
	}
	
	/**
	 * 评论点击事件监听
	 * 
	 */
	public interface OnCommentClickListener{
		
		/**
		 * 点击评论文字触发监听
		 * @param mView 点击的视图
		 * @param mPosition 视图位置
		 * @param mComment 对应的数据
		 */
		void onClick(Object mView, int mPosition, Object mComment);
		
		/**
		 * 长按评论文字触发监听
		 * @param mView 点击的视图
		 * @param mPosition 视图位置
		 * @param mComment 对应的数据
		 */
		void onLongClick(Object mView, int mPosition, Object mComment);
		
		/**
		 * 点击用户触发事件
		 * @param mUser 需要跳转的用户
		 */
		void OnCommentUser(Object mUser);
	}
}
