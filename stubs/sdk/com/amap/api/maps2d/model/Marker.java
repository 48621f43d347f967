package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

/*
 * Stand-in for the AMap 2D map SDK: a marker on the map (made by AMap.addMarker). Its info window
 * is the one window the map shows; showing it hides any other.
 */
public class Marker {

	private final AMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;

	public Marker(AMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void showInfoWindow() {
		mMap.setInfoWindowMarker(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			mMap.setInfoWindowMarker(null);
		}
	}

	public boolean isInfoWindowShown() {
		return mMap.getInfoWindowMarker() == this;
	}

	public void remove() {
		mMap.remove(this);
	}
}
