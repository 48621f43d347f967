package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap route SDK: a driving path (see Path).
 */
public class DrivePath extends Path {

	DrivePath(List<LatLonPoint> polyline, float distance) {
		super(polyline, distance);
	}
}
