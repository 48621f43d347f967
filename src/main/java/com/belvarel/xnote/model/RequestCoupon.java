/*
 * Collects parameters for coupon requests through setters that may be called in any order. It then
 * turns them into either a parameter map (the id, plus number for an exchange) or a query string
 * (the created list, or the list with coordinates). Int fields not set stay 0.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Coupon lists, info, online/offline and exchange. The command is a tab of the user's created
 * coupons: 0 online, 1 offline, 2 verify, 3 frozen, 4 expired, sent as the coupon status code.
 * Coordinates default to NaN.
 */
public class RequestCoupon {
    private int id;
    private String cmd;
    private int start;
    private int count;
    private int number;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;

    public void setId(int _id) {
        id = _id;
    }

    /**
     * Example: setCommand(3) sets "froz". Values outside 0 to 4 leave cmd as it was, so on a fresh
     * object it stays null.
     */
    public void setCommand(int val) {
        switch (val) {
        case 0:
            cmd = "actd";
            break;
        case 1:
            cmd = "offl";
            break;
        case 2:
            cmd = "exam";
            break;
        case 3:
            cmd = "froz";
            break;
        case 4:
            cmd = "expi";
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

    public void setNumber(int _number) {
        number = _number;
    }

    public void setLongitude(double lon) {
        longitude = lon;
    }

    public void setLatitude(double lat) {
        latitude = lat;
    }

    public Map<String, String> requestCouponInfo() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(id));

        return mapParams;
    }

    public Map<String, String> requestOnline() {
        // Putting a coupon online sends the same map as the info request: the id alone.
        return requestCouponInfo();
    }

    public Map<String, String> requestExchange() {
        // Example: id 7 and number 2 give {id=7, number=2}.
        Map<String, String> mapParams = requestCouponInfo();
        mapParams.put("number", String.valueOf(number));

        return mapParams;
    }

    public String requestCreateList() {
        // Example: command 0, start 20 and count 10 give "?cmd=actd&start=20&count=10"; a cmd
        // never set appears as "null".
        return "?cmd=" + cmd + "&start=" + start + "&count=" + count;
    }

    public String requestCouponList() {
        // The doubles are joined as Java text, so unset coordinates appear as "NaN". Example:
        // longitude 120.5 gives "&longitude=120.5".
        return "?company=guang" + "&longitude=" + longitude + "&latitude=" + latitude
                + "&start=" + start + "&count=" + count;
    }
}
