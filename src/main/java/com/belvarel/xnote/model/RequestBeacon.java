/*
 * Builds parameter maps for binding, unbinding and updating a beacon, all read from the one beacon
 * set through setBeacon.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestBeacon{
	BeaconModel beacon;
	
	public void setBeacon(BeaconModel bea){
		beacon = bea;
	}
	
	public BeaconModel getBeacon(){
		return beacon;
	}
	
	/**
	 * A beacon must be set first, or the getter calls throw. Major and minor are sent as decimal
	 * text.
	 */
	public Map<String, String> requestBind(){
		Map<String, String> dataMap = new HashMap<String, String>();	
		dataMap.put("beacon_name", beacon.getName());
		dataMap.put("uuid", beacon.getUuid());
		dataMap.put("major", String.valueOf(beacon.getMajor()));
		dataMap.put("minor", String.valueOf(beacon.getMinor()));		
		return dataMap;
	}
	
	/**
	 * Sends only the beacon id, so a beacon holding just its id is enough for an unbind.
	 */
	public Map<String, String> requestUnbind(){
		Map<String, String> dataMap = new HashMap<String, String>();	
		dataMap.put("beacon_id", String.valueOf(beacon.getId()));		
		return dataMap;
	}	
	
	/**
	 * Sends the bind fields plus the id. Address and GPS fields are added only when those objects
	 * exist, and category and contact_number are each skipped when null.
	 */
	public Map<String, String> requestUpdate(){
		Map<String, String> dataMap = new HashMap<String, String>();							
		dataMap.put("beacon_id", String.valueOf(beacon.getId()));
		dataMap.put("beacon_name", beacon.getName());
		dataMap.put("uuid", beacon.getUuid());
		dataMap.put("major", String.valueOf(beacon.getMajor()));
		dataMap.put("minor", String.valueOf(beacon.getMinor()));		
		if(beacon.getAddress()!=null){
			dataMap.put("address_name", beacon.getAddress().getName());
			dataMap.put("district", beacon.getAddress().getDistrict());
			dataMap.put("address", beacon.getAddress().getDetail());
			if(beacon.getAddress().getCategory()!=null)
				dataMap.put("category", beacon.getAddress().getCategory());
			if(beacon.getAddress().getContact()!=null)
				dataMap.put("contact_number", beacon.getAddress().getContact());
		}	
		if(beacon.getGps()!=null){
			dataMap.put("longitude", String.valueOf(beacon.getGps().getLong()));
			dataMap.put("latitude", String.valueOf(beacon.getGps().getLat()));
		}
		
		return dataMap;
	}
}
