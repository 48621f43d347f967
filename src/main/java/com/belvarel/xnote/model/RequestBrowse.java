/*
 * Builds a browse request map with a fixed company code, a random value, and an id whose key is
 * chosen by a command code.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestBrowse{
	protected int id;
	protected String random;
	private int command;

	public void setId(int _id){
		this.id = _id;
	}

	public void setRandom(String rand){
		random = rand;
	}

	/**
	 * Returns the id as decimal text, so 42 gives "42".
	 */
	public String getRandomStr(){
		return String.valueOf(id);
	}
	
	public void setCommand(int val){
		command = val;
	}
		
	public Map<String, String> requestBrowse(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("company_code", "guang");
		// Commands 0, 1 and 2 send the id as article_id, community_id or coupon_id respectively.
		// Any other command sends no id at all.
		switch(command){
		case 0:
			dataMap.put("article_id", String.valueOf(id));
			break;
		case 1:
			dataMap.put("community_id", String.valueOf(id));
			break;
		case 2:
			dataMap.put("coupon_id", String.valueOf(id));
			break;
		default:
			break;
		}
		dataMap.put("random", random);
		return dataMap;
	}

}
