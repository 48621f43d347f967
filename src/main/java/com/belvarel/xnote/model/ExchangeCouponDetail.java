/*
 * Bundles a coupon, a PointModel and a UserCouponListDetail in protected fields with no accessors.
 */
package com.belvarel.xnote.model;

public class ExchangeCouponDetail {
	protected BaseCoupon coupon;
	protected PointModel point;
	protected UserCouponListDetail my_coupons;
}
