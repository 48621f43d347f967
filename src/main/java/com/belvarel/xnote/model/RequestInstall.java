/*
 * Holds device identity fields that are set one by one and turns them into request parameters.
 * requestInstall builds a map with the fixed company code, the id, model and OS text, each passed
 * through getString, plus the random value. getRandomStr joins the same three shortened fields
 * into one string. The id, model and OS setters must run before either builder, since getString
 * calls length() on its argument.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestInstall {
    protected String id;
    protected String mobile_model;
    protected String mobile_system;
    protected String random;
    
    public void setId(String _id) {
        id = _id;
    }

    
    public void setDeviceDetail(String _mobile_model) {
        mobile_model = _mobile_model;
    }
    
    
    public void setOSDetail(String _mobile_systme) {
        mobile_system = _mobile_systme;
    }
    
    /**
     * Returns a string no longer than nlen unchanged and cuts a longer one to a prefix with
     * substring.
     */
    private String getString(String ostring, int nlen) {
    	if (ostring.length() > nlen) {
    		return ostring.substring(0, nlen - 1);
    	} else {
    		return ostring;
    	}
    }


	public void setRandom(String _strRandom) {
		random = _strRandom;
	}
	
	public String getRandomStr() {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(id, 48));
		sb.append(getString(mobile_model, 32));
		sb.append(getString(mobile_system, 32));
		return sb.toString();
	}
	
	public Map<String, String> requestInstall() {
	    Map<String, String> mapParams = new HashMap<String, String>();
	    mapParams.put("company_code", "guang");
	    mapParams.put("mobile_id", getString(id, 48));
	    mapParams.put("mobile_model", getString(mobile_model, 32));
	    mapParams.put("mobile_system", getString(mobile_system, 32));
	    // random is not shortened, and it stays null if setRandom was never called.
	    mapParams.put("random", random);
	    
	    return mapParams;
	}

}
