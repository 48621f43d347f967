/*
 * Wraps one numeric id and renders it three ways: as id in an action map, as open_account_id in a
 * check map, and under that same key in a query string.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestPublicNumber {
    protected int id;
    
    public void setId(int _id) {
        id = _id;
    }
    
    public Map<String, String> requestAction() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("id", String.valueOf(id));
        
        return mapParams;
    }
    
    public Map<String, String> requestCheck() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("open_account_id", String.valueOf(id));
        
        return mapParams;
    }
    
    /**
     * For example, id 12 gives "?open_account_id=12", and an id never set is sent as 0.
     */
    public String requestGetCheck() {
        String strRequest = "?open_account_id=" + String.valueOf(id);
        return strRequest;
    }
    
}
