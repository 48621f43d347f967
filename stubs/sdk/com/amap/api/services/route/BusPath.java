package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap route SDK: a bus path (see Path).
 */
public class BusPath extends Path {

	BusPath(List<LatLonPoint> polyline, float distance) {
		super(polyline, distance);
	}
}
