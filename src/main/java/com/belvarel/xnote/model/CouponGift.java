/*
 * Serializable gift-coupon body. One limit view is built from two fields, and a non-empty name1
 * takes precedence over the amount in lower_limit.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponGift implements Serializable {
	private String name1; //(非空者为非通用券，否则为通用券)
	private String name2; //赠品名称
	
	private String value2; //赠品价值
	private String lower_limit; //金额限制

	public void setName(String name){
		name2 = name;
	}
	public String getName(){
		return name2;
	}
	/**
	 * Writes name1, the merchant-name limit, not the gift name held in name2.
	 */
	public void setLimitName(String limit){
		name1 = limit;
	}
	public void setLimitValue(String limit){
		lower_limit = limit;
	}
	public void setValue(String value){
		value2 = value;
	}
	public String getValue(){
		return value2;
	}
	public int getLimitType(){
		// Returns 0 when both fields are null or empty, 1 when only lower_limit is set, and 2
		// whenever name1 is non-empty. For example, name1 "" with lower_limit "50" gives 1.
		if((name1 == null || name1.length() <=0) && (lower_limit == null || lower_limit.length() <=0))
			return 0;
		else if(name1 == null || name1.length() <=0)
			return 1;
		else
			return 2;
	}
	public String getLimit(){
		// Follows the same rule as getLimitType: returns name1 for type 2, otherwise lower_limit,
		// which may be null or empty when the type is 0.
		if(name1 == null || name1.length() <=0)
			return lower_limit;
		else
			return name1;
	}
}
