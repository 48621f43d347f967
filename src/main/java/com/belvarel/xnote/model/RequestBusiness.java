/*
 * Builds a query string for a paged lookup of nearby businesses at a longitude and latitude.
 */
package com.belvarel.xnote.model;

public class RequestBusiness{
	/**
	 * NaN marks an unset coordinate; if it is never set, it is sent as the text "NaN".
	 */
	private double longitude = Double.NaN;
	private double latitude = Double.NaN;
	private int start;
	private int count;
	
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
	 * Doubles are appended in Java's default form, so 121.5 gives "longitude=121.5". Start and
	 * count are sent as 0 when unset.
	 */
	public String requestNearbyBusiness(){
		String cmdStr = "?company_code=guang" + "&cmd=beacon" +
				"&longitude=" + longitude + "&latitude=" + latitude + 
				"&start=" + start + "&count=" + count;
		return cmdStr;
	}
	
}
