/*
 * Response exposing the coupon list inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseCouponList extends BaseResponse {
	protected CouponListDetail data;
	
	public List<BaseCoupon> getCoupons() {
		return data == null ? null : data.list;
	}
}
