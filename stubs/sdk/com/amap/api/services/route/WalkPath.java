package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap route SDK: a walking path (see Path).
 */
public class WalkPath extends Path {

	WalkPath(List<LatLonPoint> polyline, float distance) {
		super(polyline, distance);
	}
}
