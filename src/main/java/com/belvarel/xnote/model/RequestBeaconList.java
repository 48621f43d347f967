/*
 * Builds query strings for beacon list lookups: the caller's own beacons, GPS with a radius, a
 * keyword, a set of known beacons, and a paged listing. Each public method fills a fresh HashMap
 * and passes it to getMapStr, which joins the entries into a "?key=value&..." string. Fields are
 * set beforehand through the setters, and each method reads only the ones it needs.
 */
package com.belvarel.xnote.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBeaconList{
	private GpsModel gps;
	private double radius;
	private String keyword;
	private List<BeaconModel> beacons;
	private int start;
	private int count;
	
	public void setGps(GpsModel gdMap){
		gps = gdMap;
	}

	public void setRadius(double dis){
		radius = dis;
	}
	
	public void setKeyword(String key){
		keyword = key;
	}
	
	public String getKeyword(){
		return keyword;
	}
	
	public void setBeacons(List<BeaconModel> list){
		beacons = list;
	}
	
	public void setIndex(int index){
		start = index;
	}
	
	public void setCount(int num){
		count = num;
	}
	
	/**
	 * Joins the uuids with "|" and no trailing separator, so uuids A and B give "A|B". An empty
	 * list gives "", and a null list throws.
	 */
	private String getUuids(){
		String str = "";
		for(int i = 0; i < beacons.size(); i++){
			if(i < beacons.size()-1)
				str += beacons.get(i).getUuid() + "|";
			else
				str += beacons.get(i).getUuid();
		}
		return str;
	}
	
	/**
	 * Uses the same joining as getUuids, so majors 1 and 2 give "1|2".
	 */
	private String getMajors(){
		String str = "";
		for(int i = 0; i < beacons.size(); i++){
			if(i < beacons.size()-1)
				str += beacons.get(i).getMajor() + "|";
			else
				str += beacons.get(i).getMajor();
		}
		return str;
	}
	
	/**
	 * Uses the same joining as getUuids, so minors 5 and 6 give "5|6".
	 */
	private String getMinors(){
		String str = "";
		for(int i = 0; i < beacons.size(); i++){
			if(i < beacons.size()-1)
				str += beacons.get(i).getMinor() + "|";
			else
				str += beacons.get(i).getMinor();
		}
		return str;
	}
	
	/**
	 * The map is a HashMap, so the order of pairs in the result is not fixed. The counter i leaves
	 * the "&" off the last pair, so two entries give "?a=1&b=2" in either order. An empty map
	 * gives just "?". Values are inserted as given, without encoding.
	 */
	private String getMapStr(Map<String, String> params){
		String val = "?";
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if(i == params.size()-1){
				val += entry.getKey() + "=" + entry.getValue();
			}
			else{
				val += entry.getKey() + "=" + entry.getValue() + "&";
			}
		   i++;
		}
		return val;
	}
	
	/**
	 * URL-encodes with UTF-8 and turns the "+" used for spaces into "%20", so "coffee shop"
	 * becomes "coffee%20shop". The checked exception is rethrown unchecked.
	 */
	private static String encodeValue(String value){
		try{
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}
	
	public String requestBySelf(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("cmd", "self");
		dataMap.put("gps_info", "true");
		dataMap.put("address_info", "true");
		return getMapStr(dataMap);
	}
	
	/**
	 * A minimal self query that asks for one entry from index 0, without GPS or address details.
	 */
	public String requestCheck(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("cmd", "self");
		dataMap.put("start", "0");
		dataMap.put("count", "1");
		dataMap.put("gps_info", "false");
		dataMap.put("address_info", "false");
		return getMapStr(dataMap);
	}
	
	/**
	 * setGps must be called first, or the GPS getters throw. The radius is sent as double text,
	 * for example "500.0".
	 */
	public String requestByGps(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("cmd", "locate");
		dataMap.put("company", "guang");
		dataMap.put("longitude", String.valueOf(gps.getLong()));
		dataMap.put("latitude", String.valueOf(gps.getLat()));
		dataMap.put("radius", String.valueOf(radius));
		dataMap.put("gps_info", "true");
		dataMap.put("address_info", "true");
		return getMapStr(dataMap);
	}
	
	/**
	 * The keyword is the only value encoded before it is inserted, so setKeyword must be called
	 * first.
	 */
	public String requestByKeyword(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("cmd", "keyword");
		dataMap.put("company", "guang");
		dataMap.put("keyword", encodeValue(keyword));
		dataMap.put("gps_info", "true");
		dataMap.put("address_info", "true");
		return getMapStr(dataMap);
	}
	
	/**
	 * The three lists are "|"-joined in the same beacon order, so the nth uuid, major and minor
	 * all come from the same beacon.
	 */
	public String requestByBeacons(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("cmd", "uuid");
		dataMap.put("company", "guang");
		dataMap.put("user_info", "true");
		dataMap.put("gps_info", "true");
		dataMap.put("address_info", "true");
		dataMap.put("uuids", getUuids());
		dataMap.put("majors", getMajors());
		dataMap.put("minors", getMinors());		
		return getMapStr(dataMap);
	}
	
	/**
	 * Unlike requestByGps, GPS is optional here. Start and count are sent as 0 when never set.
	 */
	public String requestSignBeacons(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("company_code", "guang");
		if(gps!=null){
			dataMap.put("longitude", String.valueOf(gps.getLong()));
			dataMap.put("latitude", String.valueOf(gps.getLat()));
		}
		dataMap.put("start", String.valueOf(start));
		dataMap.put("count", String.valueOf(count));
		return getMapStr(dataMap);
	}
}
