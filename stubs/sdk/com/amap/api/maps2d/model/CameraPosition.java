package com.amap.api.maps2d.model;

/*
 * Stand-in for the AMap 2D map SDK: where the map looks (its centre and zoom level).
 */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
