/*
 * Coupon states; UserCoupon.getState returns Sended for any status code it does not recognise.
 */
package com.belvarel.xnote.model;

public enum UserCouponState {
	CanUse, Used, Expried, Adva,Sended
}
