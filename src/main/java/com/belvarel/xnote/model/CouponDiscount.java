/*
 * Serializable discount-coupon body with the same layout as CouponCash, except that value1 holds
 * the discount rate instead of a cash amount.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponDiscount implements Serializable {
	private String value1; // 折扣率
	
	private String lower_limit; //金额限制
	private String name1; //(非空者为非通用券，否则为通用券)
	private int name1_bit; //可使用商家 0-任意逛一逛前3个数均可 1-仅逛一逛第3个可用
	public void setDiscount(String discount){
		value1 = discount;
	}
	public String getDiscount(){
		return value1;
	}
	public void setLimit(String limit){
		lower_limit = limit;
	}
	public String getLimit(){
		return lower_limit;
	}
	public boolean getCommonType(){
		// Returns true when name1 is null or empty.
		return (name1 == null || name1.length() <=0);
	}
	public boolean getUseableType(){
		// Any name1_bit other than 0 makes this return false.
		return name1_bit == 0;
	}
	public void setCommon(String common){
		name1 = common;
	}
	public String getCommon(){
		return name1;
	}
}
