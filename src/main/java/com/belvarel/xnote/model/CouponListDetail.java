/*
 * Serializable count-plus-list wrapper for BaseCoupon; BusinessModel.getCoupons returns its list
 * directly.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class CouponListDetail implements Serializable{
	protected int count;
	protected List<BaseCoupon> list;
}
