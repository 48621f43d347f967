/*
 * Response with a coupon and an available count; only getCoupon tolerates missing data.
 */
package com.belvarel.xnote.model;

public class ResponseCoupon extends BaseResponse {
	protected CouponDetail data;
	
	public BaseCoupon getCoupon() {
		return data == null ? null : data.coupon;
	}
	
	public int getAvailable() {
		return data.available;
	}
}
