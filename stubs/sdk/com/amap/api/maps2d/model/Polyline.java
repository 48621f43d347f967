package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap 2D map SDK: a line on the map (made by AMap.addPolyline).
 */
public class Polyline {

	private final AMap mMap;
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	public Polyline(AMap map, PolylineOptions options) {
		mMap = map;
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mColor = options.mColor;
		mWidth = options.mWidth;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public void remove() {
		mMap.remove(this);
	}
}
