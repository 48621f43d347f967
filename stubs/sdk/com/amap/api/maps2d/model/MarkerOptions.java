package com.amap.api.maps2d.model;

/*
 * Stand-in for the AMap 2D map SDK: what a marker is made from (chainable setters). The stand-in
 * draws a marker as a dot on its position, so the anchor does not matter, and nothing is dragged.
 */
public class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	String mSnippet;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
