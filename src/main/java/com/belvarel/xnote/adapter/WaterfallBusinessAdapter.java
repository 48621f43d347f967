/*
 * Binds a list of businesses to list rows. Each row shows a name (the community title, else the
 * beacon name, else a default string), browse and visit counts filled into string-resource
 * formats, and the business's coupons in a nested WrapListView. Rows are reused through a
 * ViewHolder kept as the view's tag. Each inflated row gets its own BusinessCouponAdapter, which
 * is refilled on every bind. The expanded flag is stored on the BusinessModel, so the fold bar
 * flips it and calls notifyDataSetChanged to rebind. Row and coupon clicks go to the one
 * OnBusinessListener, when one is set.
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
import com.belvarel.xnote.model.BusinessModel;
import com.belvarel.xnote.provider.Utils;
import com.belvarel.xnote.view.WrapListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家瀑布流适配器：商家名称、浏览与到访人数，及其优惠券列表（先显示两张，可展开）
 */
public class WaterfallBusinessAdapter extends BaseAdapter {

	/**
	 * 数据源
	 */
	private List<BusinessModel> mItems;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read at click time rather than at bind time, so a listener set after rows are bound still
	 * gets their clicks; while null, clicks are dropped.
	 */
	private OnBusinessListener mOnBusinessListener;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear in the adapter.
	 */
	public WaterfallBusinessAdapter(Context context, List<BusinessModel> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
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
		// The id is just the position, so ids shift when items are added in front or removed.
		return position;
	}

	/**
	 * Views looked up once per inflated row, plus that row's coupon adapter, which lives as long
	 * as the recycled view does.
	 */
	class ViewHolder {
		RelativeLayout contentView;
		TextView nameView;
		TextView browseView;
		TextView comeView;
		WrapListView couponsView;
		BusinessCouponAdapter couponAdapter;
		RelativeLayout moreLayout;
		TextView moreView;
		ImageView moreIco;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final BusinessModel business = mItems.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.waterfall_item_business_layout, null);
			holder = new ViewHolder();
			holder.contentView = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_business_rlyt_content);
			holder.nameView = (TextView) convertView.findViewById(R.id.waterfall_item_business_tv_name);
			holder.browseView = (TextView) convertView.findViewById(R.id.waterfall_item_business_tv_browse);
			holder.comeView = (TextView) convertView.findViewById(R.id.waterfall_item_business_tv_come);
			holder.couponsView = (WrapListView) convertView.findViewById(R.id.waterfall_item_business_list_coupons);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.waterfall_item_business_rlyt_more);
			holder.moreView = (TextView) convertView.findViewById(R.id.waterfall_item_business_tv_more);
			holder.moreIco = (ImageView) convertView.findViewById(R.id.waterfall_item_business_iv_more);
			// Starts empty; binding a recycled row to another business refills it through
			// updateDatas instead of creating a new adapter.
			holder.couponAdapter = new BusinessCouponAdapter(mContext, new ArrayList<BaseCoupon>());
			// Coupon clicks are forwarded unchanged to the outer listener, which is looked up when
			// the click happens.
			holder.couponAdapter.setOnOpenCouponListener(new BusinessCouponAdapter.OnOpenCouponListener() {
				@Override
				public void onOpenCoupon(Object item, int couponPosition, Object data) {
					if (mOnBusinessListener != null) {
						mOnBusinessListener.onOpenCoupon(item, couponPosition, data);
					}
				}
			});
			holder.couponsView.setAdapter(holder.couponAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 商家名称：商圈名，没有商圈时为Beacon名
		if (business.getCommunity() != null) {
			holder.nameView.setText(Utils.getEmojiStr(mContext, business.getCommunity().getTitle()));
		} else if (business.getBeacon() != null && business.getBeacon().getName() != null) {
			holder.nameView.setText(business.getBeacon().getName());
		} else {
			holder.nameView.setText(R.string.beacon_bind_name_default_str);
		}
		holder.browseView.setText(String.format(mContext.getResources().getString(R.string.waterfall_business_browse_tip_str),
				business.getBrowse()));
		holder.comeView.setText(String.format(mContext.getResources().getString(R.string.waterfall_business_come_tip_str),
				business.getAttendances()));
		// Set again on every bind because the view may be recycled; the closure captures this
		// bind's position and business.
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBusinessListener != null) {
					mOnBusinessListener.onOpenBusiness(WaterfallBusinessAdapter.this, position, business);
				}
			}
		});

		// 优惠券：收起时只显示前两张
		List<BaseCoupon> coupons = business.getCoupons();
		// A recycled row may still hold the previous business's coupons, so the coupon adapter is
		// emptied, the list hidden, and the bar shows the no-coupon text with no icon and no
		// click. Null and empty lists are treated alike.
		if (coupons == null || coupons.size() == 0) {
			holder.couponAdapter.updateDatas(new ArrayList<BaseCoupon>(), false);
			holder.couponsView.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.VISIBLE);
			holder.moreView.setText(R.string.waterfall_business_no_coupon_str);
			holder.moreIco.setVisibility(View.GONE);
			holder.moreLayout.setOnClickListener(null);
			holder.moreLayout.setClickable(false);
			return convertView;
		}
		holder.couponsView.setVisibility(View.VISIBLE);
		// The whole list goes to the coupon adapter together with the expand flag.
		holder.couponAdapter.updateDatas(coupons, business.getExpand());
		// With two coupons or fewer there is nothing to fold, so the bar is hidden.
		if (coupons.size() <= 2) {
			holder.moreLayout.setVisibility(View.GONE);
			return convertView;
		}
		holder.moreLayout.setVisibility(View.VISIBLE);
		holder.moreIco.setVisibility(View.VISIBLE);
		if (business.getExpand()) {
			holder.moreView.setText(R.string.waterfall_business_fold_coupon_str);
			holder.moreIco.setImageResource(R.drawable.community_coupons_fold);
		} else {
			// The argument is the count beyond the first two. For example, five coupons while
			// folded gives 3.
			holder.moreView.setText(String.format(mContext.getResources().getString(R.string.waterfall_business_other_coupon_str),
					coupons.size() - 2));
			holder.moreIco.setImageResource(R.drawable.community_coupons_more);
		}
		// The flag lives on the model, so the choice survives scrolling and view reuse; the whole
		// list is rebound to show it.
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				business.setExpand(!business.getExpand());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 加载更多数据（列表由调用者刷新）
	 */
	public void addItemLast(List<BusinessModel> datas) {
		// A null batch is ignored. The list is the caller's own, so the caller's list grows as
		// well.
		if (datas != null) {
			mItems.addAll(datas);
		}
	}

	/**
	 * Replaces any earlier listener; null stops delivery of both click kinds.
	 */
	public void setOnOpenBusinessListener(OnBusinessListener listener) {
		mOnBusinessListener = listener;
	}

	/**
	 * 商家点击事件接口
	 */
	public interface OnBusinessListener {
		/**
		 * @param arg the coupon (BaseCoupon)
		 */
		void onOpenCoupon(Object item, int position, Object arg);

		/**
		 * @param arg the business (BusinessModel)
		 */
		void onOpenBusiness(Object item, int position, Object arg);
	}
}
