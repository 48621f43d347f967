/*
 * Response with user coupons and a count; only getCoupons returns null when data is missing.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseUserCouponList extends BaseResponse {
	protected UserCouponListDetail data;
	
	public List<UserCoupon> getCoupons() {
		return data == null ? null : data.list;
	}
	
	public int getCount() {
		return data.count;
	}
}
