/*
 * Shows coupons in a list. Each row has a cover image, title, point price, optional original
 * value, optional distance, remaining count and an exchange button. The button is enabled only
 * while the remaining count is above zero. Taps on the button and on the row content go to two
 * separate listeners, along with position and coupon. addItemLast appends more coupons without
 * duplicates to the same list given to the constructor.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseCoupon;
import com.belvarel.xnote.provider.ImageProvider;

import java.util.List;

/**
 * 优惠券展示界面适配器
 * 
 */
public class CouponAdapter extends BaseAdapter{

	/**
	 * 可重用视图
	 * 
	 */
	static class ViewHolder{
		public ImageView mImageView; //优惠券图片
		public TextView mSummaryView; //优惠券标题
		public TextView mPointView; //优惠券积分价格
		public TextView mValueView; //优惠券原价值
		public TextView mSurplusView; //优惠券剩余数量
		public TextView mDistanceView; //优惠券距离
		public Button mExchange; //兑换按钮
		public RelativeLayout couponContent;
	}
	
	private Context mContext;// 上下文
	private LayoutInflater mInflater;    // 视图构建工具
	private List<BaseCoupon> couponList; // 优惠券数据源
	private OnExchangeListener mOnExchangeListener; //兑换事件监听
	private OnOpenCouponListener mOnOpenCouponListener; //打开优惠券兑换事件监听
	
	/**
	 * 创建优惠券适配器
	 * @param context 页面上下文
	 * @param coupons 优惠券数据源
	 */
	public CouponAdapter(Context context, List<BaseCoupon> coupons) {
		mContext = context;
		couponList = coupons;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 获取优惠券
		final BaseCoupon coupon = couponList.get(position);
		ViewHolder viewHolder = null;
		
		// 没有可重用视图, 进行初始化
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_list_item_layout, null);
			viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.coupon_list_item_iv_view);
			viewHolder.mSummaryView = (TextView)convertView.findViewById(R.id.coupon_list_item_tv_summary);
			viewHolder.mPointView = (TextView)convertView.findViewById(R.id.coupon_list_item_tv_point);
			viewHolder.mValueView = (TextView)convertView.findViewById(R.id.coupon_list_item_tv_value);
			viewHolder.mSurplusView = (TextView)convertView.findViewById(R.id.coupon_list_item_tv_surplus);
			viewHolder.mDistanceView = (TextView)convertView.findViewById(R.id.coupon_list_item_tv_distance);
			viewHolder.mExchange = (Button)convertView.findViewById(R.id.coupon_list_item_btn_exchange);
			viewHolder.couponContent = (RelativeLayout)convertView.findViewById(R.id.coupon_list_item_rlyt_content);
			convertView.setTag(viewHolder);
		}else{// 使用可重用视图
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// 设置优惠券总述
		viewHolder.mSummaryView.setText(coupon.getTitle());
		
		// 设置优惠券积分价格
		viewHolder.mPointView.setText(String.valueOf(coupon.getPoint()));
		
		// 设置优惠券原价值
		if(coupon.getValue() <= 0){
			// Values of 0 or below hide the field. The else branch must restore VISIBLE because a
			// recycled row may have been hidden for another coupon.
			viewHolder.mValueView.setVisibility(View.GONE);
		}else{
			viewHolder.mValueView.setText(String.format(mContext.getResources().
					getString(R.string.coupon_value_str), String.valueOf(coupon.getValue())));
			viewHolder.mValueView.setVisibility(View.VISIBLE);
		}
		
		// 显示距离
		if(coupon.getDistance() > 50){ //距离大于50公里不显示
			// The distance is treated as kilometres: above 50 the field is hidden, and at 50 or
			// less it is shown.
			viewHolder.mDistanceView.setVisibility(View.GONE);
		}else{
			viewHolder.mDistanceView.setVisibility(View.VISIBLE);
			// From 1 upward it is shown with one decimal, so 12.34 becomes "12.3" through %.1f
			// before going into the kilometre string. String.format uses the default locale here,
			// so the decimal separator can vary.
			if(coupon.getDistance() >= 1){ //距离大于1公里
				viewHolder.mDistanceView.setText(String.format(
						mContext.getResources().getString(R.string.coupon_distance_kilo_meter_str), 
						String.format("%.1f", coupon.getDistance())));
			}else{ //小于1公里使用米单位
				// Below 1 the value is multiplied by 1000, so 0.5 becomes 500.0. The result is
				// passed unformatted to the metre string, whose own format specifier decides how
				// it prints.
				viewHolder.mDistanceView.setText(String.format(
						mContext.getResources().getString(R.string.coupon_distance_meter_str), 
						coupon.getDistance() * 1000));
			}
		}
		
		// 显示优惠券剩余数量
		viewHolder.mSurplusView.setText(String.valueOf(coupon.getSurplus()));
		
		// 载入图片
		ImageProvider.Loader.displayImage(coupon.getCover().getUrl(), 
				viewHolder.mImageView, ImageProvider.NormalOptions);
		
		// 依据兑现优惠劵数量配置按钮显示效果
		if(coupon.getSurplus() > 0){
			// With a surplus of 0 or less the button is disabled and given the empty label, so a
			// sold-out coupon cannot reach onExchange through a tap.
			viewHolder.mExchange.setEnabled(true);
			viewHolder.mExchange.setText(
					mContext.getResources().getString(R.string.coupon_exchange_str));
		}else{
			viewHolder.mExchange.setEnabled(false);
			viewHolder.mExchange.setText(
					mContext.getResources().getString(R.string.coupon_empty_str));
		}
		
		// 设置兑换事件监听
		viewHolder.mExchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mOnExchangeListener != null){
					// The listener gets the tapped button as the view argument.
					mOnExchangeListener.onExchange(view, position, coupon);
				}
			}
		});
		
		// 设置打开优惠券兑换事件监听
		viewHolder.couponContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnOpenCouponListener != null){
					// This callback receives the content layout that was tapped, while the
					// exchange callback receives the button.
					mOnOpenCouponListener.onOpenCoupon(v, position, coupon);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加多个优惠券
	 * @param datas 更新的优惠券数据源
	 */
	public void addItemLast(List<BaseCoupon> datas) {
		// Coupons are matched by id alone, and each incoming coupon is checked against the list as
		// it grows, so duplicates inside datas are skipped too. The list is not redrawn here;
		// notifyDataSetChanged has to follow for new rows to appear.
		boolean isExist = false; //是否存在
		//遍例优惠券数据源,检测是否已存在
		for(int i=0; i<datas.size(); i++){
			isExist = false;
			for(BaseCoupon coupon : couponList){
				if(coupon.getId() == datas.get(i).getId()){
					isExist = true;
					break;
				}
			}
			
			//不存在优惠券则添加
			if(!isExist){
				couponList.add(datas.get(i));
			}
		}
	}

	/**
	 * 设置兑换事件监听
	 * @param listener
	 */
	public void setOnExchangeListener(OnExchangeListener listener){
		mOnExchangeListener = listener;
	}
	
	/**
	 * 设置优惠券打开事件监听
	 * @param listener
	 */
	public void setOnOpenCouponListener(OnOpenCouponListener listener){
		mOnOpenCouponListener = listener;
	}
	
	/**
	 * 优惠券兑换事件监听
	 * 
	 */
	public interface OnExchangeListener{
		/**
		 * 兑换优惠券触发事件
		 * @param view 兑换按钮视图
		 * @param position 优惠券在数据源中的位置
		 * @param data 优惠券数据
		 */
		void onExchange(Object view, int position, Object data);
	}
	
	
	/**
	 * 优惠券详细显示事件监听
	 * 
	 */
	public interface OnOpenCouponListener{
		/**
		 * 打开优惠券详情事件
		 * @param view 优惠券视图
		 * @param position 优惠券在数据源中的位置
		 * @param data 优惠券数据
		 */
		void onOpenCoupon(Object view, int position, Object data);
	}
}
