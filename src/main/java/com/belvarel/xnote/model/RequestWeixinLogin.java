/*
 * Packs the integer key, the password and a company value fixed in the constructor into a fresh
 * map for the WeChat login call. The key is sent as its decimal text, so an unset key goes as "0".
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a WeChat user in: the key is the user's id.
 */
public class RequestWeixinLogin {
    private int key;
    private String password;
    private String company;

    public RequestWeixinLogin() {
        company = "guang";
    }

    public void setKey(int _key) {
        key = _key;
    }

    public void setPassword(String _password) {
        password = _password;
    }

    public Map<String, String> requestWxLoginArgs() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("key", String.valueOf(key));
        mapParams.put("password", password);
        mapParams.put("company", company);

        return mapParams;
    }
}
