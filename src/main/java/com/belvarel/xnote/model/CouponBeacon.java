/*
 * Serializable link between a coupon and a beacon that carries a distance and two timestamps. Most
 * getters read through the nested BeaconModel and its address. The beacon, and for several getters
 * its address, must be set before getBrand, getName, getAddress or getContact is called.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;

public class CouponBeacon implements Serializable {
	protected int id;
	protected String autoconsume; //用户领取后直接从券池中消失，意味着已使用
	protected double distance;
	protected long update_time;
	protected long create_time;
	protected BeaconModel beacon;
	
	public int getId(){
		return id;
	}
	public Boolean getState(){
		// Returns true only when autoconsume is exactly "y". The field must be non-null when this
		// runs.
		return autoconsume.equals("y");
	}
	public double getDistance(){
		return distance;
	}
	public String getBrand(){
		return beacon.getName();
	}
	public String getName(){
		return beacon.getAddress().getName();
	}
	public String getAddress(){
		// Joins district and detail with no separator; for example, district "A" and detail "B"
		// give "AB".
		return beacon.getAddress().getDistrict()+beacon.getAddress().getDetail();
	}
	public String getContact(){
		return beacon.getAddress().getContact();
	}
	public BeaconModel getBeacon(){
		return beacon;
	}
	public void setBeacon(BeaconModel beacon){
		this.beacon = beacon;
	}
}
