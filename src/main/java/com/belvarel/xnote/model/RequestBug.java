/*
 * Builds a bug report map from the device model, OS text, content, format and a random value.
 * Model and system text are cut to 32 chars each.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestBug{
	protected String mobile_model;
	protected String mobile_system;
	protected String content;
	protected String format;
	protected String random;
	
	public void setFormat(String dataFormat){
		format = dataFormat;
	}
	
	public void setDeviceDetail(String _model){
		mobile_model = _model;
	}
	
	/**
	 * Prefixes the version with "android" and no space, so "9" gives "android9".
	 */
	public void setOSDetail(String os){
		mobile_system = "android" + os;
	}
	
	public void setContent(String cont){
		this.content = cont;
	}	
	
	public void setRandom(String rand){
		random = rand;
	}

	/**
	 * Concatenates the two shortened strings, so it throws unless both model and system are set.
	 */
	public String getRandomStr(){
		return getString(mobile_model, 32) + getString(mobile_system, 32);
	}
		
	/**
	 * Content, format and random are sent as given, without shortening.
	 */
	public Map<String, String> requestBug(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("company_code", "guang");
		dataMap.put("mobile_model", getString(mobile_model, 32));
		dataMap.put("mobile_system", getString(mobile_system, 32));
		dataMap.put("content", content);
		dataMap.put("format", format);
		dataMap.put("random", random);
		return dataMap;
	}

	/**
	 * Strings longer than length keep only length chars, so 40 chars with length 32 become 32.
	 * A null model or system throws.
	 */
	private String getString(String orlStr, int length){
		if(orlStr.length() > length)
			orlStr = orlStr.substring(0, length);				
		return orlStr;
	}
}
