/*
 * Serializable user coupon that keeps its state as a four-letter status code, plus timestamps and
 * the BaseCoupon it belongs to. setState and getState convert between that code and
 * UserCouponState.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class UserCoupon implements Serializable {
	protected int id;
	protected String status; // actd("已激活"), sent("已发放"), used("已使用"),
								// expi("已过期"), adva("提前使用"), 
	protected String code;
	protected String mobile;

	protected long create_time;
	protected long update_time;
	protected long consumed_time;
	protected long send_begin_time;

	protected BaseCoupon coupon;

	
	public int getId()
	{
		return id;
	}
	public BaseCoupon getCoupon() {
		return coupon;
	}
	
	/**
	 * Any state not listed, including Sended and null, falls through to "sent", since null matches
	 * none of the comparisons.
	 */
	public void setState(UserCouponState state) {
		
		if(state == UserCouponState.CanUse){
			status = "actd";
		}else if(state == UserCouponState.Used){
			status = "used";
		}else if(state == UserCouponState.Expried){
			status = "expi";
		}else if(state == UserCouponState.Adva){
			status = "adva";
		}else{
			status = "sent";
		}
	}
	
	/**
	 * Any unrecognised code yields Sended, and a null status throws. For example, "used" gives
	 * Used and "xyz" gives Sended.
	 */
	public UserCouponState getState() {
		return status.equals("actd") ? UserCouponState.CanUse : status
				.equals("used") ? UserCouponState.Used : status.equals("expi") ? UserCouponState.Expried
				: status.equals("adva") ? UserCouponState.Adva : UserCouponState.Sended;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getMobile(){
		return mobile;
	}
	
	public long getConsumedTime() {
		return consumed_time;
	}
	
	public long getSendTime(){
		return send_begin_time;
	}
	
	/**
	 * Delegates to coupon, so it throws when coupon is null.
	 */
	public CouponType getType(){
		return this.coupon.getCategory();
	}
}
