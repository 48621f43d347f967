/*
 * Serializable exchange-coupon body whose accessors rename its fields. getValue and setValue use
 * value1, getFixed and setFixed use value2, getName and setName use name2, and getLimit and
 * setLimit use lower_limit.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponExchange implements Serializable {
	private String name2; //兑换特品名称
	private String value1; //最高优惠金额 既所有原价
	private String value2; //固定价格
	private String lower_limit; //金额限制
	public void setLimit(String limit){
		lower_limit = limit;
	}
	public String getLimit(){
		return lower_limit;
	}
	public void setValue(String value){
		value1 = value;
	}
	public String getValue(){
		return value1;
	}
	public void setFixed(String fixed){
		value2 = fixed;
	}
	public String getFixed(){
		return value2;
	}
	public void setName(String name){
		name2 = name;
	}
	public String getName(){
		return name2;
	}
}
