/*
 * Holds one BaseCoupon and an availability number, both protected and without accessors.
 */
package com.belvarel.xnote.model;

public class CouponDetail {
	protected BaseCoupon coupon;
	protected int available;
}
