/*
 * Binds a caller-owned list of BaseNote objects to rows of a PLA_AbsListView waterfall. Each row
 * shows a 16:9 cover, title, time or place and browse count. Depending on the mode given as type,
 * it also shows author info and a personal management bar. getView reuses rows through a
 * ViewHolder kept in the view's tag and rebinds every field and click listener on each call. Taps
 * go to up to three optional listeners along with the position captured at bind time. addItemLast,
 * refreshItems and addItemTop rewrite the shared list; the first two call notifyDataSetChanged
 * only when something changed.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.CircleImageView;
import com.belvarel.xnote.view.viewhelper.PLA_AbsListView;

import java.util.List;

/**
 * 瀑布流主要内容器
 */
public class WaterfallMainAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    private List<BaseNote> mItems;
    /**
     * 环境
     */
    private Context mContext;
    /**
     * layout填充器
     */
    private LayoutInflater mInflater;
    /**
     * 每个item的布局ID
     */
    private int mItemResource;
    /**
     * 列表项点击事件监听器
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * 头部视图点击事件监听器
     */
    private OnHeaderViewListener mOnHeaderViewListener;
    /**
     * 主页管理监听器
     */
    private OnNoteManageListener mOnNoteManageListener;
    /**
     * 图片宽度
     */
    private int imgWidth = 0;
    /**
     * 图片高度（16:9）
     */
    private int imgHeight;

    /**
     * 类型区分
     */
    private int mType;

    /**
     * 实例化瀑布流主要内容器
     *
     * @param context  环境
     * @param data     数据源
     * @param resource 每个item的布局ID
     * @param type     类型区分
     */
    public WaterfallMainAdapter(Context context, List<BaseNote> data, int resource, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemResource = resource;
        mItems = data;
        // The cover is the screen width minus 10dp on each side. On a 1080px screen at density
        // 3.0, dip2px gives (int)(30+0.5)=30, so imgWidth is 1020 and imgHeight is 1020*9/16=573
        // after integer division. Both values are computed once and kept for the adapter's life.
        imgWidth = getScreenWidth() - dip2px(context, 10) * 2;
        imgHeight = imgWidth * 9 / 16;
        mType = type;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter's default of no stable ids applies.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        BaseNote note = mItems.get(position);

        if (convertView == null) {
            // The holder is built only when a fresh row is inflated without a parent; recycled
            // rows get it back from their tag.
            convertView = mInflater.inflate(mItemResource, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.waterfall_item_main_view); // 内容图片视图
            holder.titleView = (TextView) convertView.findViewById(R.id.waterfall_item_main_title); // 主题视图
            holder.timeView = (TextView) convertView.findViewById(R.id.waterfall_item_main_time); // 时间视图
            holder.dateView = (TextView) convertView.findViewById(R.id.waterfall_item_main_date); // 日期视图
            holder.authorView = (LinearLayout) convertView.findViewById(R.id.waterfall_item_main_llyt_author); // 作者信息视图
            holder.headerView = (CircleImageView) convertView.findViewById(R.id.waterfall_item_main_author_header); // 作者头像图片视图
            holder.nickView = (TextView) convertView.findViewById(R.id.waterfall_item_main_author_nick); // 作者昵称视图
            holder.browseView = (TextView) convertView.findViewById(R.id.waterfall_item_main_browse_count); // 浏览量视图
            holder.typeView = (ImageView) convertView.findViewById(R.id.waterfall_item_main_type_tag); // 类型视图

            // The management bar and its hide and set-top icons are filled and wired only in mode
            // 2 below.
            holder.communityLayout = (LinearLayout) convertView.findViewById(R.id.waterfall_item_main_llyt_community);
            holder.noteHideView = (ImageView) convertView.findViewById(R.id.waterfall_item_main_iv_hide);
            holder.noteTopView = (ImageView) convertView.findViewById(R.id.waterfall_item_main_iv_settop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 列表项单击事件
        final int mPosition = position;
        // The bounds check covers a list that refreshItems has shrunk since this row was bound.
        // The note is read from the list at tap time, so a replacement at the same index is what
        // gets reported.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    if (mPosition >= 0 && mPosition < mItems.size()) {
                        mOnItemClickListener.onItemClick(WaterfallMainAdapter.this, mPosition, mItems.get(mPosition));
                    }
                }
            }
        });
        // 头像view单击事件监听
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderViewListener != null) {
                    if (mPosition >= 0 && mPosition < mItems.size()) {
                        // Passes the note's user rather than the note. The nickname view below
                        // gets an identical handler.
                        mOnHeaderViewListener.OnHeaderView(WaterfallMainAdapter.this, mPosition, mItems.get(mPosition).getUser());
                    }
                }
            }
        });
        // 昵称view单击事件监听
        holder.nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeaderViewListener != null) {
                    if (mPosition >= 0 && mPosition < mItems.size()) {
                        mOnHeaderViewListener.OnHeaderView(WaterfallMainAdapter.this, mPosition, mItems.get(mPosition).getUser());
                    }
                }
            }
        });

        // 主题
        holder.titleView.setText(Utils.getEmojiStr(mContext, note.getTitle()));
        // With no address, the time view shows the time and the date view the date of createDate.
        // With an address, the time view shows the date and the date view the address.
        if (note.getAddress() == null || note.getAddress().equals("")) {
            holder.timeView.setText(FormatProvider.getTime(note.getCreateDate()));
            holder.dateView.setText(FormatProvider.getDate(note.getCreateDate()));
        } else {
            holder.timeView.setText(FormatProvider.getDate(note.getCreateDate()));
            holder.dateView.setText(note.getAddress());
        }
        holder.browseView.setText(String.valueOf(note.getBrowseCount()));
        // 设置视图标记
        if (note.getType() == 0) {
            holder.typeView.setVisibility(View.GONE);
        } else if (note.getType() == 1) {
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        // 图片属性
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // The height is forced to the precomputed 16:9 value before loading, so the row's size
        // does not depend on when the image arrives.
        params.height = imgHeight;
        holder.imageView.setLayoutParams(params);

        // The tag caches the last URL requested for this view, so rebinding the same note skips
        // the reload. There is no null-cover branch here, so every note needs a cover with a URL.
        if (holder.imageView.getTag() == null || !(holder.imageView.getTag().toString()).equals(note.getCover().getUrl())) {
            holder.imageView.setTag(note.getCover().getUrl());
            ImageProvider.Loader.displayImage(note.getCover().getUrl(), holder.imageView, ImageProvider.NormalOptionsWithFade);
        }

        // A row collapsed for a hidden note in mode 3 may be reused for a visible note. It is
        // restored to visible with wrap-content height before the mode switch below can collapse
        // it again.
        if (convertView.getVisibility() == View.GONE) {
            convertView.setVisibility(View.VISIBLE);
            convertView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 主页_news_gallery
        switch (mType) {
            // Modes 0, 2 and 3 show the author's nickname and avatar. Mode 1 hides both the author
            // block and the management bar.
            case 0:// 单用户主页
            case 2:// 主页_news
            case 3:// 主页_channel
                holder.authorView.setVisibility(View.VISIBLE);
                // 作者昵称视图
                holder.nickView.setText(Utils.getEmojiStr(mContext, note.getUserNick()));
                ImageProvider.Loader.displayImage(note.getUserURL(), holder.headerView, ImageProvider.MainHeaderOptions); // 作者头像
                // 隐藏主页个人管理布局
                if (mType == 0)
                    holder.communityLayout.setVisibility(View.GONE);
                else if (mType == 3) {
                    holder.communityLayout.setVisibility(View.GONE);
                    if (note.getHidden()) {
                        // In mode 3, hidden notes shrink to 1px height and GONE, so they take no
                        // visible space in the waterfall.
                        convertView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        convertView.setVisibility(View.GONE);
                    }
                } else {
                    // Mode 2 only. The hide icon reflects the note's current hidden flag, and the
                    // note is stored in the icon's tag.
                    if (note.getHidden()) {
                        holder.noteHideView.setImageResource(R.drawable.community_note_hide);
                    } else {
                        holder.noteHideView.setImageResource(R.drawable.community_note_show);
                    }
                    holder.noteHideView.setTag(note);
                    // 显示个人主页的管理布局
                    holder.communityLayout.setVisibility(View.VISIBLE);
                    // 屏蔽LinearLayout控件触摸事件
                    holder.communityLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // 显示或隐藏个人笔记
                    holder.noteHideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnNoteManageListener != null) {
                                if (mPosition >= 0 && mPosition < mItems.size()) {
                                    // The target argument is null here, and the note is read from
                                    // the list at tap time.
                                    mOnNoteManageListener.onVisible(null, mPosition, mItems.get(mPosition));
                                }
                            }
                        }
                    });
                    // 置顶
                    holder.noteTopView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnNoteManageListener != null) {
                                // The check starts at 1, so the note at position 0 never triggers
                                // onSetTop.
                                if (mPosition > 0 && mPosition < mItems.size()) {
                                    mOnNoteManageListener.onSetTop(null, mPosition, mItems.get(mPosition));
                                }
                            }
                        }
                    });
                }
                break;
            case 1:
                holder.communityLayout.setVisibility(View.GONE);
                holder.authorView.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * 组合控件类
     */
    class ViewHolder {
        ImageView imageView; // 内容图片视图
        TextView titleView; // 主题视图
        TextView timeView; // 时间视图
        TextView dateView; // 日期视图
        LinearLayout authorView; // 作者信息视图
        CircleImageView headerView; // 作者头像图片视图
        TextView nickView; // 作者昵称视图
        TextView browseView; // 浏览量视图
        ImageView typeView; // 类型视图

        LinearLayout communityLayout;
        ImageView noteHideView;
        ImageView noteTopView;
    }

    /**
     * 加载更多数据
     */
    public void addItemLast(List<BaseNote> datas) {
        // Deduplicates by id against the growing list, so repeats inside datas are dropped as
        // well: incoming [7, 8, 7] against existing [7] adds only 8. It notifies only when at
        // least one note was appended.
        boolean isExist;
        boolean isUpdate = false;
        for (int i = 0; i < datas.size(); i++) {
            isExist = false;
            for (BaseNote item : mItems) {
                if (item.getId() == datas.get(i).getId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mItems.add(datas.get(i));
                isUpdate = true;
            }
        }
        if (isUpdate)
            this.notifyDataSetChanged();
    }

    /**
     * 刷新数据源，必须保证新鲜度
     *
     * @param datas 待检查的数据引用
     */
    public void refreshItems(List<BaseNote> datas) {
        // 检查更新
        int i = 0;
        boolean isUpdate = false;
        BaseNote item;
        BaseNote temp;

        // Aligns the list to datas by index in three passes. Overlapping positions are replaced
        // where checkUpdate reports a change, surplus old items are removed, and extra new items
        // are appended. With 5 old and 3 new, curIndex is 3, positions 0 to 2 are compared, and
        // old items 3 and 4 are removed. With 2 old and 4 new, positions 0 and 1 are compared and
        // new items 2 and 3 are appended.
        int curIndex = datas.size() <= mItems.size() ? datas.size() : mItems.size();
        for (i = 0; i < curIndex; i++) {
            item = mItems.get(i);
            temp = datas.get(i);
            if (checkUpdate(item, temp)) {
                mItems.set(i, temp);
                isUpdate = true;
            }
        }

        // 检查删除
        while (mItems.size() > curIndex) {
            // Removing at curIndex repeatedly works because each removal shifts the next surplus
            // item into that index.
            mItems.remove(curIndex);
            isUpdate = true;
        }

        // 加载
        if (datas.size() >= curIndex) {
            for (i = 0; i < datas.size() - curIndex; i++) {
                mItems.add(datas.get(i + curIndex));
                isUpdate = true;
            }
        }

        // One notification covers all three passes, and only if any of them changed the list.
        if (isUpdate)
            this.notifyDataSetChanged();
    }

    /**
     * 将更新数据添加到列表最前面
     */
    public void addItemTop(List<BaseNote> datas) {
        // Each item is inserted at index 0 in turn, so the batch lands in reverse order: datas [a,
        // b, c] on top of [x] gives [c, b, a, x]. There is no id check and no notifyDataSetChanged
        // here.
        for (BaseNote item : datas) {
            mItems.add(0, item);
        }
    }

    /**
     * 头部视图点击事件监听器
     */
    public void setOnHeaderViewListener(OnHeaderViewListener listener) {
        // Each setter keeps a single listener. Passing null disables the matching callbacks,
        // because every handler checks for null before calling.
        mOnHeaderViewListener = listener;
    }

    /**
     * 列表项点击事件监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 主页管理监听器
     *
     * @param listener
     */
    public void setOnNoteManageListener(OnNoteManageListener listener) {
        mOnNoteManageListener = listener;
    }

    /**
     * 头部视图点击事件接口
     */
    public interface OnHeaderViewListener {
        /**
         * 打开指定用户主页
         *
         * @param position 当前项下标
         * @param user     用户对象
         */
        void OnHeaderView(Object target, int position, Object user);
    }


    /**
     * 列表项点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * 打开指定笔记
         *
         * @param position 当前项下标
         * @param note     笔记对象（BaseNote）
         */
        void onItemClick(Object target, int position, Object note);
    }

    /**
     * 主页管理接口
     */
    public interface OnNoteManageListener {
        /**
         * 显示或隐藏笔记
         */
        void onVisible(Object target, int position, Object note);

        /**
         * 置顶笔记
         */
        void onSetTop(Object target, int position, Object note);
    }

    /**
     * 获取当前设备的屏幕宽度
     *
     * @return 屏幕的宽度
     */
    public int getScreenWidth() {
        // 取得窗口属性
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // 窗口的宽度
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's current metrics, so the width matches the orientation at
        // call time. The constructor is the only caller shown.
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context 上下文
     * @param dpValue dp值
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5+0.5=28.
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean checkUpdate(BaseNote basicNote, BaseNote newNote) {
        // A difference in id, date, the author's update date, browse count or like count counts as
        // a change at that index. getUser() must be non-null on both notes.
        return basicNote.getId() != newNote.getId() ||
                basicNote.getDate() != newNote.getDate() ||
                basicNote.getUser().getUpdateDate() != newNote.getUser().getUpdateDate() ||
                basicNote.getBrowseCount() != newNote.getBrowseCount() ||
                basicNote.getLikeCount() != newNote.getLikeCount();
    }
}
