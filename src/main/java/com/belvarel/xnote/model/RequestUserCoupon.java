/*
 * Builds the query string for the coupon list and the id-based maps for recalling, using and
 * sending a coupon. The maps nest: requestRecall makes the id map, requestUse adds the code, and
 * requestSend adds the mobile on top. Each later request therefore carries all fields of the
 * earlier ones.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's coupons and what is done with one. The command picks the list: 0 usable, 1 used,
 * 2 expired, 4 usable (the user page's count). Coordinates default to NaN.
 */
public class RequestUserCoupon {
    private int id;
    private String cmd;
    private int start;
    private int count;
    private String code;
    private String mobile;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;

    public void setId(int _id) {
        id = _id;
    }

    /**
     * Values other than 0, 1, 2 and 4 leave cmd as it was, so before any valid call it stays null
     * and the query reads "cmd=null".
     */
    public void setCommand(int val) {
        switch (val) {
        case 0:
            cmd = "usable";
            break;
        case 1:
            cmd = "used";
            break;
        case 2:
            cmd = "expired";
            break;
        case 4:
            cmd = "usable";
            break;
        default:
            break;
        }
    }

    public void setStartIndex(int _start) {
        start = _start;
    }

    public void setCount(int _count) {
        count = _count;
    }

    public void setCode(String _code) {
        code = _code;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public void setLongitude(double lon) {
        longitude = lon;
    }

    public void setLatitude(double lat) {
        latitude = lat;
    }

    public String requestUserCouponList() {
        // Unset coordinates are concatenated as the text "NaN", giving
        // "&longitude=NaN&latitude=NaN".
        return "?cmd=" + cmd + "&longitude=" + longitude + "&latitude=" + latitude
                + "&start=" + start + "&count=" + count;
    }

    public Map<String, String> requestSend() {
        Map<String, String> mapParams = requestUse();
        mapParams.put("mobile", mobile);

        return mapParams;
    }

    public Map<String, String> requestUse() {
        Map<String, String> mapParams = requestRecall();
        mapParams.put("code", code);

        return mapParams;
    }

    public Map<String, String> requestRecall() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(id));

        return mapParams;
    }
}
