package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An SMS code to check: alone for a password reset (the session knows the phone), with the phone
 * when binding one.
 */
public class RequestCheckCode {
    private String code;
    private String mobile;

    public void setCode(String _code) {
        code = _code;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public Map<String, String> requestCheck() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("code", code);

        return mapParams;
    }

    public Map<String, String> requestPhoneCheck() {
        Map<String, String> mapParams = requestCheck();
        mapParams.put("mobile", mobile);

        return mapParams;
    }
}
