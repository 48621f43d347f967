/*
 * Lists blocked users with their avatar and nickname in a swipe list. The row's delete button,
 * revealed by swiping, closes that row through the SwipeListView passed in. Whatever handles the
 * unblock happens in the list's callbacks, not in this adapter.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.UserModel;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageViewN;
import com.belvarel.xnote.view.swipelistview.SwipeListView;

import java.util.List;

/**
 * 屏蔽用户列表：左滑露出解除按钮，点击后关闭该行并通知列表（isClick为true）
 */
public class ShieldListAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserModel> mUsers;
	private LayoutInflater mInflater;
	/**
	 * Kept so a row's button can close its own swipe state by position.
	 */
	private SwipeListView mListView;

	public ShieldListAdapter(Context context, List<UserModel> users, SwipeListView listView) {
		mContext = context;
		mUsers = users;
		mListView = listView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the row layout's own layout
			// params.
			convertView = mInflater.inflate(R.layout.shield_list_item_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.userImg = (CircleImageViewN) convertView.findViewById(R.id.shield_item_user_img);
			viewHolder.userNick = (TextView) convertView.findViewById(R.id.shield_item_user_nick);
			viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserModel user = mUsers.get(position);
		// HeaderOptions are the avatar display settings, separate from those used for photo grids.
		ImageProvider.Loader.displayImage(user.getUrl(), viewHolder.userImg, ImageProvider.HeaderOptions);
		// The nickname goes through Utils.getEmojiStr before display rather than being shown as
		// raw text.
		viewHolder.userNick.setText(Utils.getEmojiStr(mContext, user.getNick()));
		// The listener is set on every bind so the position is the row's current one.
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.closeAnimate(position, true);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public CircleImageViewN userImg;
		public TextView userNick;
		public Button deleteButton;
	}
}
