package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap geocode SDK: the result of a reverse geocode.
 */
public class RegeocodeResult {

	private final RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeAddress address) {
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
