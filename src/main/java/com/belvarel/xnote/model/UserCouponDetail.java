/*
 * Wraps a single UserCoupon in user_coupon; there are no accessors here.
 */
package com.belvarel.xnote.model;

public class UserCouponDetail {
	protected UserCoupon user_coupon;
}
