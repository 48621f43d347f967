/*
 * Carries login credentials and returns them as the key, password and company parameters, with
 * company fixed to guang in the constructor. A null key or password is put into the HashMap as a
 * null entry rather than rejected.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestLogin {
    private String key;         //login key
    private String password;    //login password
    private String company;    //首号拼音
    
    public RequestLogin() {
    	company = "guang";
    }
    
    public void setKey(String _key) {
        key = _key;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setPassword(String _password) {
        password = _password;
    }
    
    public String getPassword() {
        return password;
    }
    
    public Map<String, String> requestLoginArgs() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("key", key);
        mapParams.put("password", password);
        mapParams.put("company", company);
        
        return mapParams;
    }
}
