/*
 * Builds verification-code requests for a mobile number. requestCompanyCode and
 * requestGetCompanyCode send the fixed company code with the number, as a map or as a query
 * string, while requestNormalCode sends only the number.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestVerifyCode {
    private String company;         //公司首拼
    private String mobile;        //手机号码
    
    public RequestVerifyCode() {
        company = "guang";
    }
    
    
    public void setMobile(String _mobile) {
        mobile = _mobile;
    }
    
    
    public Map<String, String> requestCompanyCode() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("company", company);
        mapParams.put("mobile",mobile);
        
        return mapParams;
    }
    
    /**
     * The number is concatenated without URL encoding, so it must already be safe to place in a
     * query.
     */
    public String requestGetCompanyCode() {
    	String strRequest = "?company=" + company + "&mobile=" + mobile;
    	return strRequest;
    }
    
    public Map<String, String> requestNormalCode() {
    	Map<String, String> mapParams = new HashMap<String, String>();
    	mapParams.put("mobile", mobile);
    	
    	return mapParams;
    }
}
