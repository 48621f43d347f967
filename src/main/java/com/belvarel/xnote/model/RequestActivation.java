/*
 * Builds the parameter map for a device activation request from a device id and a random value,
 * both of which must be set through the setters first.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestActivation{
	protected String id;
	protected String random;
	
	public void setId(String id){
		this.id = id;
	}
	
	public void setRandom(String rand){
		random = rand;
	}
	
	public String getRandomStr(){
		return getString(id, 48);
	}
	
	public Map<String, String> requestActivate(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("company_code", "guang");
		dataMap.put("mobile_id", getString(id, 48));
		dataMap.put("random", random);
		return dataMap;
	}
	
	/**
	 * Only strings longer than length are shortened, and they keep their first length - 1 chars: a
	 * 60-char id with length 48 yields 47 chars, while a 48-char id passes unchanged. A null id
	 * throws.
	 */
	private String getString(String orlStr, int length){
		if(orlStr.length()>length)
			orlStr = orlStr.substring(0, length - 1);				
		return orlStr;
	}
}
