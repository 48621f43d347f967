package com.belvarel.xnote.model;

/**
 * Other is the fallback for types not listed.
 */
public enum CouponType {
	Cash, // 现金券
	Discount, //折扣券
	OnSale, //商品金额特价券
	Gift, //满赠类优惠券
	Exchange, //兑换类优惠券
	Convert, //时间换购优惠券
	Other; //其他
}
