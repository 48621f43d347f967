/*
 * Response from a coupon exchange carrying the coupon, the user's coupons and points. Each getter
 * returns null when data, or for the list the my_coupons wrapper, is missing.
 */
package com.belvarel.xnote.model;

import java.util.List;

public class ResponseExchangeCoupon extends BaseResponse {
    protected ExchangeCouponDetail data;
    
    public BaseCoupon getCoupon() {
        return data == null ? null : data.coupon;
    }
    
    
    public List<UserCoupon> getUserCoupon() {
        return (data == null || null == data.my_coupons) ? null : data.my_coupons.list;
    }
    
    public PointModel getPoint() {
        return data == null ? null : data.point;
    }
}
