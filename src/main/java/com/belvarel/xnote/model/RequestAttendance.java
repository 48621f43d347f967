/*
 * Turns an attendance type and an optional beacon into a flat string map for an attendance
 * request. The beacon's address and GPS fields are added only when those objects are present.
 */
package com.belvarel.xnote.model;

import java.util.HashMap;
import java.util.Map;

public class RequestAttendance{
	private BeaconModel beacon;
	private String type = "norm";
	
	public void setBeacon(BeaconModel bea){
		beacon = bea;
	}
	
	public BeaconModel getBeacon(){
		return beacon;
	}
	
	/**
	 * Only 1 and 2 change the type; any other value keeps the current one, which starts as "norm".
	 */
	public void setType(int t){
		switch(t){
		case 1:
			type = "norm";
			break;
		case 2:
			type = "beac";
			break;
		default:
			break;
		}
	}
	
	/**
	 * With no beacon, the map holds only "type". Category is left out when the address has none.
	 */
	public Map<String, String> requestAttend(){
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("type", type);
		
		if(beacon!=null){
			dataMap.put("uuid", String.valueOf(beacon.getUuid()));
			dataMap.put("major", String.valueOf(beacon.getMajor()));
			dataMap.put("minor", String.valueOf(beacon.getMinor()));
			if(beacon.getAddress()!=null){
				dataMap.put("address_name", beacon.getAddress().getName());
				dataMap.put("district", beacon.getAddress().getDistrict());
				dataMap.put("address", beacon.getAddress().getDetail());
				if(beacon.getAddress().getCategory()!=null)
					dataMap.put("category", beacon.getAddress().getCategory());
			}	
			if(beacon.getGps()!=null){
				dataMap.put("longitude", String.valueOf(beacon.getGps().getLong()));
				dataMap.put("latitude", String.valueOf(beacon.getGps().getLat()));
			}
		}
	
		return dataMap;
	}
}
