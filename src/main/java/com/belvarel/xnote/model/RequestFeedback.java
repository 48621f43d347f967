/*
 * Builds a feedback map from the device id, model, OS text, content, email, app version and a
 * random value. Any of the three device strings longer than 32 chars is shortened.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestFeedback{
	protected String company = "guang";
	protected String mobile_id;
	protected String mobile_model;
	protected String mobile_system;
	protected String content;
	protected String email;
	protected String app_version;
	protected String random;

	public void setDeviceDetail(String _model){
		mobile_model = _model;
	}
	
	/**
	 * Prefixes the version with "android" and no space, so "10" gives "android10".
	 */
	public void setOSDetail(String os){
		mobile_system = "android" + os;
	}
	
	public void setContent(String cont){
		this.content = cont;
	}	
	
	public void setEmail(String _email){
		this.email = _email;
	}	
	
	public void setAppVersion(String _version){
		app_version = _version;
	}
	
	public void setID(String _id){
		mobile_id = _id;
	}
	
	public void setRandom(String rand){
		random = rand;
	}

	/**
	 * Throws if setID was never called, because the id is read for its length.
	 */
	public String getRandomStr(){
		return getString(mobile_id, 32);
	}
		
	/**
	 * Content, email and app version are sent as given, without shortening, and may be null.
	 */
	public Map<String, String> requestFeedback(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("company_code", "guang");
		dataMap.put("mobile_id", getString(mobile_id, 32));
		dataMap.put("mobile_model", getString(mobile_model, 32));
		dataMap.put("mobile_system", getString(mobile_system, 32));
		dataMap.put("content", content);
		dataMap.put("email", email);
		dataMap.put("app_version", app_version);
		dataMap.put("random", random);
		return dataMap;
	}

	/**
	 * Strings longer than length keep their first length - 1 chars, so a 40-char model with length
	 * 32 becomes 31 chars. Strings of 32 or fewer pass unchanged, and null throws.
	 */
	private String getString(String orlStr, int length){
		if(orlStr.length()>length)
			orlStr = orlStr.substring(0, length - 1);				
		return orlStr;
	}
}
