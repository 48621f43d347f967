/*
 * Holds a list of user coupons together with a separate count; there are no accessors here.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class UserCouponListDetail {
	protected int count;
	protected List<UserCoupon> list;
}
