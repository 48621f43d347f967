/*
 * Serializable pair of a count and a list of CouponBeacon, each with a getter and setter. The
 * setters are independent, so count need not match the list size.
 */
package com.belvarel.xnote.model;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon's shop or auto-consume beacons.
 */
public class CouponBeaconListDetail implements Serializable {
	protected int count;
	protected List<CouponBeacon> list;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<CouponBeacon> getCouponBeaconList() {
		return list;
	}

	public void setCouponBeaconList(List<CouponBeacon> list) {
		this.list = list;
	}
}
