/*
 * Binds BaseCoupon items to rows showing a cover image, a summary, a category badge, price texts,
 * a sold-out tip and an exchanged count. getView reuses rows through a ViewHolder that also acts
 * as the click listener for the row's content area. The holder stores the bound position so a
 * click reports the current coupon to the OnOpenCouponListener. The list given to the constructor
 * is held by reference and changed in place by addItemLast, which appends coupons with unseen ids,
 * and by updateDatas, which replaces the contents and refreshes the list.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.model.CouponType;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

public class BusinessCouponAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<BaseCoupon> couponList;
    private CouponAdapter.OnExchangeListener mOnExchangeListener;
    /**
     * Receives taps on a row's content area; taps are dropped while it is null.
     */
    private OnOpenCouponListener mOnOpenCouponListener;

    public BusinessCouponAdapter(Context context, List<BaseCoupon> list) {
        mContext = context;
        couponList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        final BaseCoupon coupon = couponList.get(i);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.business_coupon_list_item_layout, null);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.business_coupon_list_item_iv_view);
            viewHolder.mTipView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_tip);
            viewHolder.mTypeView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_type);
            viewHolder.mSummaryView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_summary);
            viewHolder.mValueView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_value);
            viewHolder.mFixedView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_fixed);
            viewHolder.mExchangeView = (TextView) convertView.findViewById(R.id.business_coupon_list_item_tv_exchange);
            viewHolder.couponContent = (RelativeLayout) convertView.findViewById(R.id.business_coupon_list_item_rlyt_content);
            // The holder is wired as the click listener once, when the row is created; it reads
            // its stored position at click time.
            viewHolder.couponContent.setOnClickListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This must run on every bind, recycled or not, so the holder's click reports this row's
        // coupon.
        viewHolder.setPosition(i);
        viewHolder.mSummaryView.setText(coupon.getTitle());

        // Without a cover, a fixed drawable URI is shown and the tag is cleared, so a later coupon
        // with a cover always triggers a fresh load.
        if (coupon.getCover() == null) {
            ImageProvider.Loader.displayImage("drawable://2130837920", viewHolder.mImageView, ImageProvider.NormalOptionsWithFade);
            viewHolder.mImageView.setTag(null);
        } else if (viewHolder.mImageView.getTag() == null || !viewHolder.mImageView.getTag().toString().equals(coupon.getCover().getUrl())) {
            viewHolder.mImageView.setTag(coupon.getCover().getUrl());
            if (coupon.getCover().getLoadWay()) {
                ImageProvider.Loader.displayImage("file://" + coupon.getCover().getUrl(), viewHolder.mImageView, ImageProvider.NormalOptionsWithFadeAndExif);
            } else {
                ImageProvider.Loader.displayImage(coupon.getCover().getUrl(), viewHolder.mImageView, ImageProvider.NormalOptionsWithFade);
            }
        }
        // Each category sets the value, the struck-out fixed price and the badge; views a category
        // does not use are made INVISIBLE to keep their layout space or GONE to drop it.
        switch (coupon.getCategory()){
            case OnSale:
                viewHolder.mValueView.setVisibility(View.VISIBLE);
                viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str), coupon.getOnSale().getValue()));
                viewHolder.mFixedView.setVisibility(View.VISIBLE);
                viewHolder.mFixedView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str),coupon.getOnSale().getFixed()));
                // setFlags replaces the paint's flags, so strike-through and anti-aliasing are set
                // together here.
                viewHolder.mFixedView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewHolder.mFixedView.getPaint().setAntiAlias(true);
                viewHolder.mTypeView.setVisibility(View.VISIBLE);
                viewHolder.mTypeView.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_onsale_str));
                viewHolder.mTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_onsale_tv_background_shape));
                break;
            case Discount:
                viewHolder.mValueView.setVisibility(View.VISIBLE);
                viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_discount_str), coupon.getDiscount().getDiscount()));
                viewHolder.mFixedView.setVisibility(View.INVISIBLE);
                viewHolder.mTypeView.setVisibility(View.VISIBLE);
                viewHolder.mTypeView.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_discount_str));
                viewHolder.mTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_discount_tv_background_shape));

                break;
            case Exchange:
                viewHolder.mValueView.setVisibility(View.VISIBLE);
                viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str), coupon.getExchange().getValue()));
                viewHolder.mFixedView.setVisibility(View.VISIBLE);
                viewHolder.mFixedView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str),coupon.getExchange().getFixed()));
                viewHolder.mFixedView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewHolder.mFixedView.getPaint().setAntiAlias(true);
                viewHolder.mTypeView.setVisibility(View.VISIBLE);
                viewHolder.mTypeView.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_exchange_str));
                viewHolder.mTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_exchange_tv_background_shape));
                break;
            case Gift:
                // Gifts show 0 as the price, with the gift's value struck out as the original
                // price.
                viewHolder.mValueView.setVisibility(View.VISIBLE);
                viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str), "0"));
                viewHolder.mFixedView.setVisibility(View.VISIBLE);
                viewHolder.mFixedView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str),coupon.getGift().getValue()));
                viewHolder.mFixedView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewHolder.mFixedView.getPaint().setAntiAlias(true);
                viewHolder.mTypeView.setVisibility(View.VISIBLE);
                viewHolder.mTypeView.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_gift_str));
                viewHolder.mTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_gift_tv_background_shape));
                break;
            case Cash:
                viewHolder.mValueView.setVisibility(View.VISIBLE);
                viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_value_str), coupon.getCash().getCash()));
                viewHolder.mFixedView.setVisibility(View.INVISIBLE);
                viewHolder.mTypeView.setVisibility(View.VISIBLE);
                viewHolder.mTypeView.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_cash_str));
                viewHolder.mTypeView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_cash_tv_background_shape));
                break;
            // Convert and Other share one branch: the save text appears only for a positive value
            // (e.g. 0 hides it), and no badge or fixed price is shown.
            case Convert:
            case Other:
                //抵价券，只显示一份的额
                if (coupon.getValue() > 0) {
                    viewHolder.mValueView.setVisibility(View.VISIBLE);
                    viewHolder.mValueView.setText(String.format(mContext.getResources().getString(R.string.coupon_detail_save_str), coupon.getValue()));
                } else {
                    viewHolder.mValueView.setVisibility(View.GONE);
                }
                viewHolder.mFixedView.setVisibility(View.INVISIBLE);
                viewHolder.mTypeView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The tip shows only when no stock is left, that is, when surplus is 0 or less.
        if (coupon.getSurplus() > 0) {
            viewHolder.mTipView.setVisibility(View.GONE);
        } else {
            viewHolder.mTipView.setVisibility(View.VISIBLE);
        }
        // The exchanged count is total minus surplus, e.g. total 50 and surplus 12 show 38.
        viewHolder.mExchangeView.setText(String.format(mContext.getResources().getString(R.string.business_coupon_item_exchange_str),(coupon.getTotal() - coupon.getSurplus())));
        return convertView;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int i) {
        return couponList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    class ViewHolder implements View.OnClickListener {
        public RelativeLayout couponContent;
        public ImageView mImageView;
        public TextView mTipView;
        public TextView mTypeView;
        public TextView mSummaryView;
        public TextView mValueView;
        public TextView mFixedView;
        public TextView mExchangeView;
        /**
         * Row position, set by setPosition on each bind and read by onClick.
         */
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only the content area is handled; the holder is registered on no other view here.
            switch (view.getId()) {
                case R.id.business_coupon_list_item_rlyt_content:
                    if (mOnOpenCouponListener != null) {
                        // The coupon is looked up at click time, so it reflects the list's
                        // contents then rather than at bind time.
                        mOnOpenCouponListener.onOpenCoupon(this, position, couponList.get(position));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 往list最后添加数据之前先检查是否已经存在。
     */
    public void addItemLast(List<BaseCoupon> datas) {
        // Each incoming coupon is checked against every held coupon by id with ==, and only unseen
        // ids are appended, in incoming order. Because added items join couponList before the next
        // check, a duplicate later in datas is also skipped. Nothing is refreshed here; the caller
        // must call notifyDataSetChanged.
        boolean isExist;
        for (int i = 0; i < datas.size(); i++) {
            isExist = false;
            for (BaseCoupon mc : couponList) {
                if (mc.getId() == datas.get(i).getId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                couponList.add(datas.get(i));
            }
        }
    }


    /**
     * A null list is ignored and the rows stay as they were. Otherwise the held list is cleared
     * and refilled: with mode false and more than two coupons only the first two are kept, e.g.
     * five coupons give two rows; with mode true, or with two or fewer coupons, all are copied.
     * The adapter then refreshes itself.
     */
    public void updateDatas(List<BaseCoupon> coupons,boolean mode){
        if(coupons != null){
            couponList.clear();
            if(!mode && coupons.size() > 2){
                couponList.add(coupons.get(0));
                couponList.add(coupons.get(1));
            }else{
                couponList.addAll(coupons);
            }
            this.notifyDataSetChanged();
        }
    }

    public interface OnOpenCouponListener {
        /**
         * Receives the tapped row's holder, its position and its coupon, all taken from the
         * holder's stored position.
         */
        void onOpenCoupon(Object holder, int position, Object data);
    }

    public void setOnOpenCouponListener(OnOpenCouponListener listener) {
        this.mOnOpenCouponListener = listener;
    }

}
