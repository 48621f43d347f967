/*
 * Serializable holder of a beacon with its community and coupon lists and view and attendance
 * counters. The getters unwrap the nested list wrappers, so callers get one community or a bare
 * coupon list, or null when nothing is there.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

public class BusinessModel implements Serializable{
	private BeaconModel beacon;
	private CommunityListDetail communities;
	private CouponListDetail coupons;
	private int view_count;
	private int attendance_count;
	private int beacon_attendances;
	/**
	 * Display-only expand flag; it starts false and changes only through setExpand.
	 */
	private boolean isExpand = false;
	
	
	public BeaconModel getBeacon(){
		return beacon;
	}
	public BaseCommunity getCommunity(){
		// Returns only the first community. It returns null when the wrapper is null, its list is
		// null or the list is empty.
		return communities == null || communities.list == null || communities.list.size() <= 0 ? null : communities.list.get(0);
	}
	public List<BaseCoupon> getCoupons(){
		return coupons == null ? null : coupons.list;
	}
	public void setExpand(boolean expand){
		isExpand = expand;
	}
	public boolean getExpand(){
		return isExpand;
	}
	public int getAttendances(){
		return attendance_count;
	}
	public int getBrowse(){
		return view_count;
	}
}
