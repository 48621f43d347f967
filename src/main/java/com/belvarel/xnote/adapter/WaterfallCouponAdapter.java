/*
 * Binds a caller-owned list of BaseCoupon objects to recycled list rows. Each row shows a cover
 * image, shop name, title, validity period, a state tip and a category badge. getView inflates a
 * row once, keeps its child views in a ViewHolder stored as the view's tag, and rebinds every
 * field on each call because rows are reused for other positions. Taps on a row's content block
 * and on its "more" icon go to one optional OnOpenCouponListener, with the position and coupon
 * captured when the row was bound. addItemLast appends later pages into the same list and skips
 * ids already present.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.CouponState;
import com.belvarel.xnote.model.CouponType;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

/**
 * 优惠券瀑布流适配器
 */
public class WaterfallCouponAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    private List<BaseCoupon> mItems;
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
     * 优惠券项点击监听器
     */
    private OnOpenCouponListener mOnOpenCouponListener;
    /**
     * 优惠券类型
     */
    private int type;

    /**
     * 实例化优惠券瀑布流适配器
     *
     * @param context  环境
     * @param data     数据源
     * @param resource 每个item的布局ID
     * @param type     优惠券类型
     */
    public WaterfallCouponAdapter(Context context, List<BaseCoupon> data, int resource, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItemResource = resource;
        // The list is held by reference, so addItemLast changes the caller's list and the caller's
        // own edits show up here.
        mItems = data;
        // The adapter never reads this value itself; it only passes it back unchanged through
        // onOpenMenu.
        this.type = type;
    }

    @Override
    public int getCount() {
        // The count reads the live list, so items added by addItemLast are counted the next time
        // the list view asks.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; hasStableIds keeps the BaseAdapter default of false, so the list
        // does not depend on these ids.
        return 0;
    }

    /**
     * 组合控件类
     */
    class ViewHolder {
        /**
         * The tag of this view holds the URL last requested for it; getView compares against it to
         * decide whether to reload.
         */
        ImageView couponView; // 优惠券内容视图
        TextView couponTip; // 优惠券提示视图
        TextView couponType; // 优惠券类型视图
        TextView couponShop; // 优惠券商家名称视图
        TextView couponSummary; // 优惠券摘要视图
        TextView couponDate; // 优惠券有效日期视图
        RelativeLayout couponContent; // 优惠券块
        ImageView couponMore; // 优惠券拓展视图
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Declared final so the click listeners created below capture the coupon bound in this
        // call.
        final BaseCoupon coupon = mItems.get(position);
        if (convertView == null) {
            // Inflated without a parent, and the holder is created only here; reused rows get
            // their holder back from the tag.
            convertView = mInflater.inflate(mItemResource, null);
            holder = new ViewHolder();
            holder.couponView = (ImageView) convertView.findViewById(R.id.waterfall_item_coupon_iv_view); // 优惠券内容视图
            holder.couponTip = (TextView) convertView.findViewById(R.id.waterfall_item_coupon_tv_tip); // 优惠券提示视图
            holder.couponType = (TextView) convertView.findViewById(R.id.waterfall_item_coupon_tv_type); // 优惠券类型视图
            holder.couponShop = (TextView) convertView.findViewById(R.id.waterfall_item_coupon_tv_shop); // 优惠券商家名称视图
            holder.couponSummary = (TextView) convertView.findViewById(R.id.waterfall_item_coupon_summary); // 优惠券摘要视图
            holder.couponDate = (TextView) convertView.findViewById(R.id.waterfall_item_coupon_date); // 优惠券有效日期视图
            holder.couponContent = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_coupon_rlyt_content); // 优惠券块
            holder.couponMore = (ImageView) convertView.findViewById(R.id.waterfall_item_coupon_iv_more); // 优惠券拓展视图
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 显示
        holder.couponSummary.setText(coupon.getTitle());
        // Both texts come from resource format strings; the date line receives the start and end
        // dates, each formatted as yyyy/MM/dd.
        holder.couponShop.setText(String.format(mContext.getResources().getString(R.string.waterfall_coupon_shop_name_str), coupon.getShopName())); // 优惠券商家名称视图
        holder.couponDate.setText(String.format(mContext.getResources().getString(R.string.waterfall_coupon_date_str),
                FormatProvider.getFullTime(coupon.getStartDate(), "yyyy/MM/dd"),
                FormatProvider.getFullTime(coupon.getEndDate(), "yyyy/MM/dd"))); //优惠券有效日期视图
        // With no cover, the bundled default drawable is shown and the tag is cleared. A later
        // coupon with a cover on this recycled row then cannot match a stale URL, so its image
        // still loads.
        if (coupon.getCover() == null) {
            ImageProvider.Loader.displayImage("drawable://" + R.drawable.waterfall_item_defaut_view, holder.couponView, ImageProvider.NormalOptionsWithFade);
            holder.couponView.setTag(null);
        } else if (holder.couponView.getTag() == null || !(holder.couponView.getTag().toString()).equals(coupon.getCover().getUrl())) {
            holder.couponView.setTag(coupon.getCover().getUrl());
            if (coupon.getCover().getLoadWay()) {
                ImageProvider.Loader.displayImage("file://" + coupon.getCover().getUrl(), holder.couponView, ImageProvider.NormalOptionsWithFadeAndExif);
            } else {
                ImageProvider.Loader.displayImage(coupon.getCover().getUrl(), holder.couponView, ImageProvider.NormalOptionsWithFade);
            }
        }
        // 当前优惠券状态信息
        switch (coupon.getState()) {
            case Online:
                holder.couponTip.setVisibility(View.GONE);
                break;
            case Offline:
                holder.couponTip.setVisibility(View.VISIBLE);
                holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_coupon_state_offline_str));
                break;
            case Frozen:
                holder.couponTip.setVisibility(View.VISIBLE);
                holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_coupon_state_frozen_str));
                break;
            case Verify:
                holder.couponTip.setVisibility(View.VISIBLE);
                holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_coupon_state_verify_str));
                break;
            case Expried:
                holder.couponTip.setVisibility(View.VISIBLE);
                holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_coupon_state_expried_str));
                break;
            default:
                holder.couponTip.setVisibility(View.GONE);
                break;
        }
        // 类型信息
        switch (coupon.getCategory()) {
            case Cash:
                holder.couponType.setVisibility(View.VISIBLE);
                holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_cash_str));
                holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_cash_tv_background_shape));
                break;
            case Discount:
                holder.couponType.setVisibility(View.VISIBLE);
                holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_discount_str));
                holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_discount_tv_background_shape));
                break;
            case Gift:
                holder.couponType.setVisibility(View.VISIBLE);
                holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_gift_str));
                holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_gift_tv_background_shape));
                break;
            case Exchange:
                holder.couponType.setVisibility(View.VISIBLE);
                holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_exchange_str));
                holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_exchange_tv_background_shape));
                break;
            case OnSale:
                holder.couponType.setVisibility(View.VISIBLE);
                holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_onsale_str));
                holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_onsale_tv_background_shape));
                break;
            case Convert:
            case Other:
                holder.couponType.setVisibility(View.GONE);
                break;
        }

        final int mPosition = position;
        // Listeners are replaced on every bind, so a reused row reports its current position and
        // coupon. The target passed to onOpenCoupon is this click listener instance.
        holder.couponContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOpenCouponListener != null)
                    mOnOpenCouponListener.onOpenCoupon(this, mPosition, coupon);
            }
        });
        // Set visible again on every bind, whatever the recycled row showed before.
        holder.couponMore.setVisibility(View.VISIBLE);
        holder.couponMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOpenCouponListener != null) {
                    // Before the callback, the coupon is also stored in the tapped icon's tag so
                    // the listener can read it from the view. This happens only when a listener is
                    // set.
                    v.setTag(coupon);
                    mOnOpenCouponListener.onOpenMenu(v, mPosition, coupon, type);
                }
            }
        });
        return convertView;
    }

    /**
     * 加载更多数据
     */
    public void addItemLast(List<BaseCoupon> datas) {
        // Deduplicates by id with a nested scan over the current list. Each accepted item is
        // appended before the next one is checked, so duplicates inside datas are dropped too:
        // incoming ids [7, 8, 7] against existing [7] add only 8. This method does not call
        // notifyDataSetChanged itself.
        boolean isExist;
        for (int i = 0; i < datas.size(); i++) {
            isExist = false;
            for (BaseCoupon item : mItems) {
                if (item.getId() == datas.get(i).getId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mItems.add(datas.get(i));
            }
        }
    }

    /**
     * 设置优惠券项点击监听器
     */
    public void setOnOpenCouponListener(OnOpenCouponListener listener) {
        // Only one listener is held; a later call replaces it, and null disables both callbacks
        // because each tap checks for null.
        mOnOpenCouponListener = listener;
    }

    /**
     * 优惠券项点击事件接口
     */
    public interface OnOpenCouponListener {
        /**
         * 打开优惠券详情
         *
         * @param position 当前项下标
         * @param item     优惠券对象（BaseCoupon）
         */
        void onOpenCoupon(Object target, int position, Object item);

        /**
         * 打开优惠券拓展菜单
         *
         * @param position 当前项下标
         * @param item     优惠券对象（BaseCoupon）
         * @param type     优惠券类型
         */
        void onOpenMenu(View more, int position, Object item, int type);
    }
}
