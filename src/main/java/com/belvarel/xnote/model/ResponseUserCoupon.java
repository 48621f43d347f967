/*
 * Response exposing the user_coupon entry inside data, or null when data is absent.
 */
package com.belvarel.xnote.model;

public class ResponseUserCoupon extends BaseResponse{
    protected UserCouponDetail data;
    
    public UserCoupon getCoupon() {
        return data == null ? null : data.user_coupon;
    }

}
