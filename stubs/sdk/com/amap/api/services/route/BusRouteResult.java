package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap route SDK: the result of a bus route search, its start, target and paths.
 */
public class BusRouteResult extends RouteResult {

	private final List<BusPath> mPaths;

	BusRouteResult(LatLonPoint start, LatLonPoint target, List<BusPath> paths) {
		super(start, target);
		mPaths = paths;
	}

	public List<BusPath> getPaths() {
		return mPaths;
	}
}
