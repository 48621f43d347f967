/*
 * Builds query strings for community lookups: a list by command, nearby communities, one
 * community's details, and a community's notes. Each method reads a different subset of the fields
 * set beforehand.
 */
package com.belvarel.xnote.model;

public class RequestCommunity{
	private int id;
	/**
	 * NaN marks an unset coordinate, and requestNearbyCommunity then sends "NaN".
	 */
	private double longitude = Double.NaN;
	private double latitude = Double.NaN;
	private String cmd;
	private int start;
	private int count;
	private int lastId;
	
	public void setId(int _id){
		this.id = _id;
	}
	
	public void setLongitude(double lon){
		longitude = lon;
	}
	
	public void setLatitude(double lat){
		latitude = lat;
	}
	
	public void setStartIndex(int _start){
		start = _start;
	}
	
	public void setCount(int _count){
		count = _count;
	}
	
	/**
	 * Values outside 0 to 3 leave cmd as it was. Before any valid call, cmd is null and the query
	 * carries "cmd=null".
	 */
	public void setCommand(int val){
		switch(val){
		case 0: // on line notes
			cmd = "online";
			break;
		case 1: // all notes
			cmd = "all";
			break;
		case 2: // community
			cmd = "community";
			break;
		case 3: // my community
			cmd = "my_community";
			break;
		default:
			break;
		}
	}
	
	public void setLastId(int val){
		lastId = val;
	}

	public String requestCommunityList(){
		String cmdStr = "?cmd=" + cmd + "&start=" + start + "&count=" + count;
		
		return cmdStr;
	}
	
	public String requestNearbyCommunity(){
		String cmdStr = "?company=guang" + "&longitude=" + 
				longitude + "&latitude=" + latitude + "&start=" + start + "&count=" + count;
		
		return cmdStr;
	}
	
	/**
	 * Uses only the id, so id 7 gives a query ending in "&id=7".
	 */
	public String requestCommunityInfo(){
		String cmdStr = "?company=guang" + "&id=" + id;
		
		return cmdStr;
	}
	
	/**
	 * Reuses the same cmd as requestCommunityList, so setCommand must have been called for the
	 * notes query to name a command.
	 */
	public String requestCommunityNotes(){
		String cmdStr = "?cmd=" + cmd + "&company_code=guang" + 
				"&community_id=" + id + "&start=" + start + "&count=" + count + "&last_id=" + lastId;
		
		return cmdStr;
	}
}
