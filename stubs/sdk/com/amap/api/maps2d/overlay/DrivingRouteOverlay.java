package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

/*
 * Stand-in for the AMap 2D map SDK: the overlay of a driving route (see RouteOverlay).
 */
public class DrivingRouteOverlay extends RouteOverlay {

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(map, path, start, end, 0xFF1E88E5);
	}
}
