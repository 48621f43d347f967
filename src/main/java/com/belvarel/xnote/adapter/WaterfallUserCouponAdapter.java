/*
 * Backs a list of a user's coupons: getView fills a recycled row (held in a ViewHolder) with the
 * coupon's title, shop, validity dates and cover. It then sets a state tip and a colored type
 * badge from the coupon's state and type enums. Tapping the row content reports the position and
 * coupon to the listener set through setOnOpenCouponListener. addItemLast appends coupons from
 * later pages, skipping ids already present.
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
import com.belvarel.xnote.model.CouponType;
import com.belvarel.xnote.model.UserCoupon;
import com.belvarel.xnote.model.UserCouponState;
import com.belvarel.xnote.provider.FormatProvider;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

public class WaterfallUserCouponAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mItemResource;

	/**
	 * The caller's list, kept by reference, so addItemLast changes the same list the caller holds.
	 */
	private List<UserCoupon> mItems;

	private OnOpenCouponListener mOnOpenCouponListener;

	public WaterfallUserCouponAdapter(Context context, List<UserCoupon> data,
			int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResource = resource;
		mItems = data;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPosition = position;
		final UserCoupon coupon = mItems.get(position);
		ViewHolder holder;
		// A new row is inflated and its child views looked up only once; later binds of a recycled
		// row read them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemResource, null);

			holder = new ViewHolder();

			holder.couponView = (ImageView) convertView
					.findViewById(R.id.waterfall_item_coupon_iv_view);
			holder.couponTip = (TextView) convertView
					.findViewById(R.id.waterfall_item_coupon_tv_tip);
			holder.couponType = (TextView) convertView
					.findViewById(R.id.waterfall_item_coupon_tv_type);
			holder.couponShop = (TextView) convertView
					.findViewById(R.id.waterfall_item_coupon_tv_shop);
			holder.couponSummary = (TextView) convertView
					.findViewById(R.id.waterfall_item_coupon_summary);
			holder.couponDate = (TextView) convertView
					.findViewById(R.id.waterfall_item_coupon_date);
			holder.couponContent = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_coupon_rlyt_content);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Title, shop and dates are read through the nested coupon of the user coupon on every
		// bind.
		holder.couponSummary.setText(coupon.getCoupon().getTitle());
		
		holder.couponShop.setText(String.format(mContext.getResources().getString(R.string.waterfall_coupon_shop_name_str),
				coupon.getCoupon().getShopName()));
		
		// Start and end dates are each formatted as year/month/day and filled into the resource
		// string in that order.
		holder.couponDate.setText(String.format(mContext.getResources().getString(R.string.waterfall_coupon_date_str), 
				FormatProvider.getFullTime(coupon.getCoupon().getStartDate(), "yyyy/MM/dd"), FormatProvider.getFullTime(coupon.getCoupon().getEndDate(), "yyyy/MM/dd")));
		
		// With no cover a fixed drawable is shown and the tag is cleared, so a cover bound later
		// to this row is always loaded.
		if (coupon.getCoupon().getCover() == null) {
			ImageProvider.Loader.displayImage("drawable://2130837920", holder.couponView,
	  				ImageProvider.NormalOptionsWithFade);
			
			holder.couponView.setTag(null);
		} else if (holder.couponView.getTag() == null
				|| !holder.couponView.getTag().toString()
						.equals(coupon.getCoupon().getCover().getUrl())) {
			// The URL is stored as the tag, so rebinding the same cover to this row skips a second
			// load; a true load way means a local file loaded with the EXIF-aware options.
			holder.couponView.setTag(coupon.getCoupon().getCover().getUrl());
			if (coupon.getCoupon().getCover().getLoadWay()) {
				ImageProvider.Loader.displayImage("file://" + coupon.getCoupon().getCover().getUrl(), holder.couponView,
						ImageProvider.NormalOptionsWithFadeAndExif);
			} else {
				ImageProvider.Loader.displayImage(coupon.getCoupon().getCover().getUrl(),
		  				holder.couponView, ImageProvider.NormalOptionsWithFade);
			}
		}
		
		// A usable coupon hides the tip; used, expired, Adva and sent coupons show their own text.
		switch (coupon.getState()) {
		case CanUse:
			holder.couponTip.setVisibility(View.GONE);
			break;
		case Used:
			holder.couponTip.setVisibility(View.VISIBLE);
			holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_user_coupon_state_used_str));
			break;
		case Expried:
			holder.couponTip.setVisibility(View.VISIBLE);
			holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_user_coupon_state_expried_str));
			break;
		case Adva:
			holder.couponTip.setVisibility(View.VISIBLE);
			holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_user_coupon_state_adva_str));
			break;
		case Sended:
			holder.couponTip.setVisibility(View.VISIBLE);
			holder.couponTip.setText(mContext.getResources().getString(R.string.waterfall_user_coupon_state_sended_str));
			break;
		default:
			holder.couponTip.setVisibility(View.GONE);
		}
		
		// Each of the five listed types sets both the badge text and its background shape; Convert
		// and Other hide the badge.
		switch (coupon.getType()) {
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
		case OnSale:
			holder.couponType.setVisibility(View.VISIBLE);
			holder.couponType.setText(mContext.getResources().getString(R.string.waterfall_coupon_type_onsale_str));
			holder.couponType.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.community_coupon_onsale_tv_background_shape));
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
		case Convert:
		case Other:
			holder.couponType.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// The listener is set again on each bind so it reports the coupon and position of the
		// current bind; the first argument passed on is this click listener itself.
		holder.couponContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOpenCouponListener != null) {
					mOnOpenCouponListener.onOpenCoupon(this, mPosition, coupon);
				}
			}
		});

		return convertView;
	}

	/**
	 * Appends only coupons whose id is not already in the list, checking each one against the list
	 * as it grows; e.g. existing ids {1, 2} and incoming {2, 3} append only 3.
	 */
	public void addItemLast(List<UserCoupon> datas) {
		for (int i = 0; i < datas.size(); i++) {
			boolean isExist = false;
			for (UserCoupon coupon : mItems) {
				if (coupon.getId() == datas.get(i).getId()) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				mItems.add(datas.get(i));
			}
		}
	}

	public void setOnOpenCouponListener(OnOpenCouponListener listener) {
		mOnOpenCouponListener = listener;
	}

	class ViewHolder {
		ImageView couponView;
		TextView couponTip;
		TextView couponType;
		TextView couponShop;
		TextView couponSummary;
		TextView couponDate;
		RelativeLayout couponContent;

	}

	/**
	 * Called with the row position and its UserCoupon when the content area is tapped.
	 */
	public static interface OnOpenCouponListener {
		public void onOpenCoupon(final Object obj, final int position,
				final Object item);
	}
}
