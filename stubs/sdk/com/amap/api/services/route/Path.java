package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap route SDK: a route path, its points from start to target and its length in
 * metres (the stand-in's paths are straight lines).
 */
public class Path {

	private final List<LatLonPoint> mPolyline;
	private final float mDistance;

	Path(List<LatLonPoint> polyline, float distance) {
		mPolyline = polyline;
		mDistance = distance;
	}

	public List<LatLonPoint> getPolyline() {
		return mPolyline;
	}

	public float getDistance() {
		return mDistance;
	}
}
