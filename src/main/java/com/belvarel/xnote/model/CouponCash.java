/*
 * Serializable cash-coupon body that holds a face value, a minimum-spend limit, a merchant name
 * and a usable-merchant flag. Only the flag is an int; the other fields are strings.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponCash implements Serializable {
	private String value1; //现金面额
	
	private String lower_limit; //金额限制
	private String name1; //(非空者为非通用券，否则为通用券)
	private int name1_bit; //可使用商家 0-任意逛一逛前3个数均可 1-仅逛一逛第3个可用
	
	public void setCash(String cash){
		value1 = cash;
	}
	public String getCash(){
		return value1;
	}
	public void setLimit(String limit){
		lower_limit = limit;
	}
	public String getLimit(){
		return lower_limit;
	}
	public boolean getCommonType(){
		// A null name1 and an empty name1 are treated the same way: either one makes this return
		// true.
		return (name1 == null || name1.length() <=0);
	}
	public boolean getUseableType(){
		// Returns true only for flag value 0. Any other value gives false, not just 1.
		return name1_bit == 0;
	}
	public void setCommon(String common){
		name1 = common;
	}
	public String getCommon(){
		return name1;
	}
}
