package com.belvarel.xnote.model;

/**
 * Banner kinds; Other is the catch-all value.
 */
public enum BannerType {
	Invite,//分享
	Acticle,//文章
	Coupon,//优惠券
	Community,//贴纸
	Link,//连接
	Other
	
}
