package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap 2D map SDK: the map of a MapView. It keeps the markers, lines and camera it
 * is given, shows one info window (through the app's InfoWindowAdapter), and calls the app's
 * listeners: camera changes on every camera move, marker clicks and info window clicks on taps.
 */
public class AMap {

	private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

	private final MapView mView;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private Marker mInfoWindowMarker;
	OnMarkerClickListener mMarkerClickListener;
	OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	InfoWindowAdapter mInfoWindowAdapter;

	AMap(MapView view) {
		mView = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** Moves the camera at once (there is no animation to watch here). */
	public void animateCamera(CameraUpdate update) {
		if (update.mBounds != null) {
			double x1 = MapView.mercatorX(update.mBounds.southwest.longitude), x2 = MapView.mercatorX(update.mBounds.northeast.longitude);
			double y1 = MapView.mercatorY(update.mBounds.northeast.latitude), y2 = MapView.mercatorY(update.mBounds.southwest.latitude);
			int width = mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
			int height = mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
			double fit = Math.min((width - 2 * update.mPadding) / (256 * Math.max(x2 - x1, 1e-9)),
					(height - 2 * update.mPadding) / (256 * Math.max(y2 - y1, 1e-9)));
			float zoom = (float) (Math.log(Math.max(fit, 1)) / Math.log(2));
			mCamera = new CameraPosition(MapView.fromMercator((x1 + x2) / 2, (y1 + y2) / 2), clamp(zoom));
		} else {
			mCamera = new CameraPosition(update.mTarget, clamp(update.mZoom));
		}
		mView.refresh();
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
			mCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		mView.refresh();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		mPolylines.add(line);
		mView.refresh();
		return line;
	}

	/** Removes every marker and line. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		mInfoWindowMarker = null;
		mView.refresh();
	}

	/** Used by the stand-in's Marker and Polyline: takes one of them off the map. */
	public void remove(Object item) {
		mMarkers.remove(item);
		mPolylines.remove(item);
		if (item == mInfoWindowMarker) {
			mInfoWindowMarker = null;
		}
		mView.refresh();
	}

	/** Used by the stand-in's Marker: shows the info window of marker (null: none). */
	public void setInfoWindowMarker(Marker marker) {
		mInfoWindowMarker = marker != null && mMarkers.contains(marker) ? marker : null;
		mView.refresh();
	}

	public Marker getInfoWindowMarker() {
		return mInfoWindowMarker;
	}

	public interface OnMarkerClickListener {
		/** True when the click is handled; otherwise the map shows the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		/** The whole window, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The window's contents, or null for the title and snippet. */
		View getInfoContents(Marker marker);
	}
}
