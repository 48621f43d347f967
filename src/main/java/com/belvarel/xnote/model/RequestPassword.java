/*
 * Builds password-change parameters from the old and new values set beforehand, always sending the
 * new one as password.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestPassword {
    private String oldPwd;      //old passowrd 
    private String newPwd;      //new passowrd
    private String company;
    
    public RequestPassword() {
    	company = "guang"; 
    }
    
    public void setOldPwd(String _oldPwd) {
        oldPwd = _oldPwd;
    }
    
    public void setNewPwd(String _newPwd) {
        newPwd = _newPwd;
    }
    
    public Map<String, String> requestPassword() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("password", newPwd);
        // With no old password (null or empty), the request carries the company code instead of
        // password_old, so those two keys never appear together.
        if (oldPwd == null || oldPwd.equals("")) {
        	mapParams.put("company", company);
        } else {
        	mapParams.put("password_old", oldPwd);
        }
        
        return mapParams;
    }
}
