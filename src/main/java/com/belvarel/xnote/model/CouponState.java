package com.belvarel.xnote.model;

/**
 * Constants map to one-letter server codes noted beside each.
 */
public enum CouponState {
	Verify, //U-待审核
	Frozen, //C-已审待审核
	Offline, //X-历史发布
	Online,  //O-已发布
	Expried; //E-过期发布
}
