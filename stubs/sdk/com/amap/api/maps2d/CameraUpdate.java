package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

/*
 * Stand-in for the AMap 2D map SDK: a camera move (made by CameraUpdateFactory): to a centre and
 * zoom, or to fit a box with a padding in pixels.
 */
public class CameraUpdate {

	final LatLng mTarget;
	final float mZoom;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}
}
