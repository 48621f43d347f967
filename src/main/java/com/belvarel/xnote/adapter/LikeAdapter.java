/*
 * Binds a list of likes to list rows, each showing the liker's avatar, name and a "yyyy-MM-dd
 * HH:mm" timestamp, and lets callers merge more likes into the same list. Rows are recycled
 * through a ViewHolder kept in the row's tag, and addLikes appends straight into the list given to
 * the constructor before redrawing.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseLike;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.view.CircleImageView;

import java.util.List;

public class LikeAdapter extends BaseAdapter {
    /**
     * Held by reference, so likes added by addLikes also appear in the caller's list, and the
     * caller's changes appear here.
     */
    private List<BaseLike> likeList;
    protected LayoutInflater mInflater;
    /**
     * Caches the three child views of a row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public CircleImageView mImageView;
        public TextView mUserName;
        public TextView mTime;

    }

    public LikeAdapter(Context context, List<BaseLike> likes) {
        likeList = likes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        BaseLike mLikeBean = likeList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.like_list_item_layout, null);
            viewHolder.mImageView = (CircleImageView) convertView.findViewById(R.id.like_item_user_image);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.like_item_user_nick);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.like_item_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mUserName.setText(mLikeBean.getName());
        viewHolder.mTime.setText(FormatProvider.getFullTime(mLikeBean.getDate(),"yyyy-MM-dd HH:mm"));
        ImageProvider.Loader.displayImage(mLikeBean.getUrl(), viewHolder.mImageView, ImageProvider.HeaderOptions);
        return convertView;
    }


    @Override
    public int getCount() {
        return likeList.size();
    }

    @Override
    public Object getItem(int position) {
        return likeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends each incoming like whose id is not already present. Accepted likes go straight into
     * likeList, so a repeated id within one batch is dropped too: existing ids {1,2} plus incoming
     * {2,3,3} leaves {1,2,3}. Each incoming item scans the whole list.
     */
    public void addLikes(List<BaseLike> likes) {
        for (int i = 0; i < likes.size(); i++) {
            boolean isExist = false;
            for (BaseLike like : likeList) {
                if (like.getId() == likes.get(i).getId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                this.likeList.add(likes.get(i));
            }
        }

        // One refresh after the whole batch, even when nothing was added.
        notifyDataSetChanged();
    }
}
