/*
 * Collects registration fields through setters and emits them as one parameter map. type,
 * password, random, code and the constructor's fixed company are always put, even when null.
 * mobile, email and nick are added only when non-null, so a field left unset is absent from the
 * map rather than present as null.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A registration: the password encrypted with the pre-registration random, random the md5 of
 * phone, password and the app's key, code the SMS code. The nick is sent only when set.
 */
public class RequestRegist {
    private String type;
    private String mobile;
    private String email;
    private String password;
    private String random;
    private String code;
    private String nick;
    private String company;

    public RequestRegist() {
        company = "guang";
    }

    public void setType(String _type) {
        type = _type;
    }

    public void setMobile(String _mobile) {
        mobile = _mobile;
    }

    public void setEmail(String _email) {
        email = _email;
    }

    public void setPassword(String _password) {
        password = _password;
    }

    public void setRandom(String _random) {
        random = _random;
    }

    public void setCode(String _code) {
        code = _code;
    }

    public void setNick(String _nick) {
        nick = _nick;
    }

    public Map<String, String> requestRegistArgs() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("type", type);
        // An empty string still counts as set here; only null leaves the key out.
        if (mobile != null) {
            mapParams.put("mobile", mobile);
        }
        if (email != null) {
            mapParams.put("email", email);
        }
        mapParams.put("password", password);
        mapParams.put("random", random);
        mapParams.put("code", code);
        if (nick != null) {
            mapParams.put("nick", nick);
        }
        mapParams.put("company", company);

        return mapParams;
    }
}
