package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the AMap 2D map SDK: what a line on the map is made from (chainable setters).
 */
public class PolylineOptions {

	final List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xFF1E88E5;
	float mWidth = 10;

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}
}
