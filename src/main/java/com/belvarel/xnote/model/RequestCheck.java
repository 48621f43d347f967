/*
 * Builds a check request map that holds only the type of the user set through setUser.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestCheck{	
	protected UserModel user;
	
	public void setUser(UserModel _user){
		this.user = _user;
	}	
	
	/**
	 * setUser must be called first, or reading the type throws.
	 */
	public Map<String, String> requestCheck(){
		Map<String, String> dataMap = new HashMap<String, String>();		
		dataMap.put("type", user.getType());		
		return dataMap;
	}
}
