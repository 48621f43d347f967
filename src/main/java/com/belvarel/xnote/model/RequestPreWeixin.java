/*
 * Holds the WeChat auth code and a company value fixed in the constructor, and returns both in a
 * new map on each call to requestWxLoginArgs. The code stays null until setCode is called.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges a WeChat auth code for the user it belongs to.
 */
public class RequestPreWeixin {
    private String code;
    private String company;

    public RequestPreWeixin() {
        company = "guang";
    }

    public void setCode(String _code) {
        code = _code;
    }

    public Map<String, String> requestWxLoginArgs() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("code", code);
        mapParams.put("company", company);

        return mapParams;
    }
}
