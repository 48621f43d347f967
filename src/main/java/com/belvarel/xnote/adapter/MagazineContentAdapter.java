/*
 * Shows picture slots where a null entry is an empty slot with an add button, and a GroupModel
 * shows its top image, a delete button and a border marking selection. Taps go to two optional
 * listeners with the row position: onChoose for the add button, and onUpdate for delete (extras
 * false) or for tapping the picture (extras true). Selection is stored on the GroupModel objects;
 * changeAllState, selectSingle and getSelectIndex read or write it, and the setters then rebind
 * through notifyDataSetChanged.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.GroupModel;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

public class MagazineContentAdapter extends BaseAdapter {
    protected LayoutInflater mInflater;

    private List<GroupModel> contents;

    private OnChooseListener mOnChooseListener;

    private OnUpdateListener mOnUpdateListener;

    private Context mContext;

    /**
     * Called for add-slot taps, always with null data and extras.
     */
    public interface OnChooseListener {
        public void onChoose(Object data, Object extras, int position);
    }

    /**
     * Called with extras as a Boolean: false from the delete button, true from the picture itself.
     */
    public interface OnUpdateListener {
        public void onUpdate(Object data, Object extras, int position);
    }

    static class ViewHolder {
        public ImageView mContentView;
        public ImageView mContentAdd;
        public ImageButton mBtnDelete;
        public FrameLayout mBorder;
    }

    public MagazineContentAdapter(Context context, List<GroupModel> contents) {
        this.contents = contents;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final int mPosition = position;
        final GroupModel contentPic = this.contents.get(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.magazine_content_list_item_layout, null
            );
            viewHolder.mBorder = (FrameLayout) convertView.findViewById(R.id.magazine_content_list_item_border);
            viewHolder.mContentView = (ImageView) convertView.findViewById(R.id.magazine_content_list_item_view);
            viewHolder.mBtnDelete = (ImageButton) convertView.findViewById(R.id.magazine_content_list_item_delete);
            viewHolder.mContentAdd = (ImageView) convertView.findViewById(R.id.magazine_content_list_add);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every visibility is set in both branches because a recycled row may come from the other
        // kind of entry.
        if (contentPic == null) {
            viewHolder.mBorder.setVisibility(View.GONE);
            viewHolder.mBtnDelete.setVisibility(View.GONE);
            viewHolder.mContentView.setVisibility(View.GONE);
            viewHolder.mContentAdd.setVisibility(View.VISIBLE);
            // Clearing the cached path makes sure the image is loaded again when this row is later
            // reused for a picture.
            viewHolder.mContentView.setTag(null);

            // Listeners are replaced on every bind so a recycled row reports its current position,
            // not the one it was built for.
            viewHolder.mContentAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChooseListener != null) mOnChooseListener.onChoose(null, null, mPosition);
                }
            });
        }
        else {
            viewHolder.mBorder.setVisibility(View.VISIBLE);
            viewHolder.mBtnDelete.setVisibility(View.VISIBLE);
            viewHolder.mContentView.setVisibility(View.VISIBLE);
            viewHolder.mContentAdd.setVisibility(View.GONE);

            viewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnUpdateListener != null) mOnUpdateListener.onUpdate(null, false, mPosition);
                }
            });

            viewHolder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnUpdateListener != null) mOnUpdateListener.onUpdate(null, true, mPosition);
                }
            });

            // Overrides the VISIBLE set above, so only selected entries show the border.
            if (contentPic.getSelected()) {
                viewHolder.mBorder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mBorder.setVisibility(View.GONE);
            }

            // set image
            if (viewHolder.mContentView.getTag() == null ||
                    !viewHolder.mContentView.getTag().toString().equals(contentPic.getTopPath())) {
                viewHolder.mContentView.setTag(contentPic.getTopPath());
                ImageProvider.Loader.displayImage("file://" + contentPic.getTopPath(), viewHolder.mContentView, ImageProvider.NormalOptions);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.mOnChooseListener = listener;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.mOnUpdateListener = listener;
    }

    public void changeAllState(Boolean state) {
        for (GroupModel contentPic : contents) {
            // Null slots are skipped since they hold no selection state.
            if (contentPic != null) contentPic.setSelected(state);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Selects only index and clears the rest, but the loop stops before the last entry, which is
     * left unchanged. An index of -1 or past the end just clears every visited entry.
     */
    public void selectSingle(int index) {
        for (int i = 0; i < contents.size() - 1; i++) {
            if (index == i) {
                contents.get(i).setSelected(true);
            }
            else {
                contents.get(i).setSelected(false);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returns the first selected position among all entries but the last, or -1 if none; with four
     * entries and only the last selected it returns -1.
     */
    public int getSelectIndex() {
        for (int i = 0; i < contents.size() - 1; i++) {
            if (contents.get(i).getSelected()) {
                return i;
            }
        }

        return -1;
    }
}
