package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/*
 * Stand-in for the AMap geocode SDK: a reverse geocode query. The radius and coordinate kind are
 * accepted; the stand-in lists the places within GeocodeSearch.POI_RADIUS of the point.
 */
public class RegeocodeQuery {

	final LatLonPoint mPoint;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		mPoint = point;
	}
}
