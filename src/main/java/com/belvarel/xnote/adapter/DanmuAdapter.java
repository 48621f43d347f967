/*
 * Lays out comments as alternating left and right bubbles, each with an avatar and text, and pads
 * the list with blank rows before and after them. setEmptyNumber sets how many blank rows go on
 * each side. getCount and getItem map list positions around that padding, and getView hides the
 * bubble of any row whose item is null.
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
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.CircleImageView;

import java.util.List;

public class DanmuAdapter extends BaseAdapter {

	private List<BaseComment> mComments; // 评论数据源
	private Context mContext; //上下文
	private LayoutInflater mInflater; //视图构造
	/**
	 * Number of blank rows placed both before and after the comments.
	 */
	private int emptyLine;
	
	
	public DanmuAdapter(Context context, List<BaseComment> comments){
		mComments = comments;
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * 构造Item视图
	 * 
	 */
	private class ViewHolder {
		TextView commentView;
		LinearLayout commentLayout;
		CircleImageView headerView;
		int type;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		ViewHolder viewHolder = null;
		//若视图没有初始化,或是左右位置不一致,进行初始化
		if (convertView == null || ((ViewHolder)convertView.getTag()).type != position % 2) {
			viewHolder = new ViewHolder();
			if (position % 2 == 0) {//设置左侧视图
				convertView = mInflater.inflate(R.layout.danmu_box_left_layout, null);
				viewHolder.headerView = (CircleImageView)convertView.findViewById(R.id.danmu_box_userimg_left);
				viewHolder.commentView = (TextView)convertView.findViewById(R.id.danmu_box_content_left);
				viewHolder.commentLayout = (LinearLayout)convertView.findViewById(R.id.danmu_box_llyt_left);
			}else{//设置右侧视图
				convertView = mInflater.inflate(R.layout.danmu_box_right_layout, null);
				viewHolder.headerView = (CircleImageView)convertView.findViewById(R.id.danmu_box_userimg_right);
				viewHolder.commentView = (TextView)convertView.findViewById(R.id.danmu_box_content_right);
				viewHolder.commentLayout = (LinearLayout)convertView.findViewById(R.id.danmu_box_llyt_right);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//获取弹幕评论
		BaseComment comment = (BaseComment)getItem(position);
		// Parity comes from the list position including padding, so with emptyLine 3 the first
		// comment, at position 3, uses the right layout.
		viewHolder.type = position % 2;
		if(comment == null){
			// INVISIBLE keeps the row's height, so padding rows still take up space. Returning
			// early skips the avatar and text for them.
			viewHolder.commentLayout.setVisibility(View.INVISIBLE);
			return convertView;
		}
		viewHolder.commentLayout.setVisibility(View.VISIBLE);
		
		//添加头像
		ImageProvider.Loader.displayImage(comment.getUrlWithUpdateTime(), 
				viewHolder.headerView, ImageProvider.HeaderOptions);
		
		//添加评论内容
		if(comment.isReply()){
			// Reply comments put the reply name and the text into the resource format string;
			// plain comments show only the text.
			viewHolder.commentView.setText(String.format(mContext.getResources().
				getString(R.string.community_comment_danmu_replay_str), 
				comment.getReplyName(), comment.getText()));
		}else{
			viewHolder.commentView.setText(comment.getText());
		}
		
		return convertView;
	}
	
	/**
	 * 设置前空格
	 */
	public void setEmptyNumber(int empty){
		// This does not redraw; the new padding takes effect the next time the list asks for its
		// count.
		emptyLine = empty;
	}
	
	@Override
	public int getCount() {
		// With emptyLine 3 and 5 comments this gives 3*2+5 = 11 rows.
		return mComments == null? 0 : emptyLine * 2 + mComments.size();
	}	

	@Override
	public Object getItem(int position) {
		int len = mComments.size();
		// In that example, positions 0 to 2 and 8 to 10 return null, and positions 3 to 7 map to
		// comments 0 to 4.
		if(position >= emptyLine && position < emptyLine + len){
			return mComments.get(position - emptyLine);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
