/*
 * Serializable sale-price coupon body. The value accessors hold the original price in value1, the
 * fixed accessors hold the sale price in value2, and the name accessors hold the item name in
 * name2.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponOnSale implements Serializable {
	private String name2; //特价物品名
	private String value1; //物品原价
	private String value2; //特价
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
