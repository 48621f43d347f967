package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap 2D map SDK's route overlays: draws a route path on the map as a line from
 * start to target with a start ("起点") and a target ("终点") marker, takes them off again, and
 * moves the camera to show the whole route.
 */
public class RouteOverlay {

	private final AMap mMap;
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private final int mColor;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private Polyline mLine;

	RouteOverlay(AMap map, Path path, LatLonPoint start, LatLonPoint end, int color) {
		mMap = map;
		mColor = color;
		mPoints.add(latLng(start));
		for (LatLonPoint point : path.getPolyline()) {
			mPoints.add(latLng(point));
		}
		mPoints.add(latLng(end));
	}

	private static LatLng latLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	public void addToMap() {
		removeFromMap();
		mLine = mMap.addPolyline(new PolylineOptions().add(mPoints.toArray(new LatLng[0])).color(mColor).width(12));
		mMarkers.add(mMap.addMarker(new MarkerOptions().position(mPoints.get(0)).title("起点")));
		mMarkers.add(mMap.addMarker(new MarkerOptions().position(mPoints.get(mPoints.size() - 1)).title("终点")));
	}

	public void removeFromMap() {
		if (mLine != null) {
			mLine.remove();
			mLine = null;
		}
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
	}

	public void zoomToSpan() {
		double south = 90, west = 180, north = -90, east = -180;
		for (LatLng p : mPoints) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
				new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 50));
	}
}
