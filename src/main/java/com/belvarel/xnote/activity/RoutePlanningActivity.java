/*
 * Shows a map centred on a destination read from the launching intent, locates the device once,
 * and asks the AMap route service for a bus, driving or walking route between the two points.
 * onCreate reads the end point and finishes at once if it is missing; otherwise it builds the map,
 * drops the end marker and starts locating with a 12-second timeout. The first non-null location
 * fix becomes the start point and stops locating. A route button press, or a fix arriving after
 * one was pressed, calls searchRouteResult, whose asynchronous result clears the map and draws the
 * first returned path. Locating stops on pause and restarts on resume only while there is no start
 * point.
 */
package com.belvarel.xnote.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.belvarel.xnote.R;
import com.belvarel.xnote.base.ActivityBase;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.provider.Utils;

public class RoutePlanningActivity extends ActivityBase {
	private ImageView mDriveRouteButton, mFootRouteButton, mBusRouteButton;
	private ImageButton mBackButton;
	private MapView mMapView;
	private AMap mAMap;
	private Marker mEndMarker, mStartMarker;

	/**
	 * Route-type codes kept in mRouteType; ROUTE_TYPE_NULL means no button has been chosen yet, so
	 * a location fix alone does not start a search.
	 */
	private final int ROUTE_TYPE_FOOT = 1, ROUTE_TYPE_CAR = 2,
			ROUTE_TYPE_BUS = 3, ROUTE_TYPE_NULL = 0;
	/**
	 * Latest successful result of each mode, stored by the search callbacks; only the drawn path
	 * and its end positions are read from them.
	 */
	private BusRouteResult busRouteResult;
	private DriveRouteResult driveRouteResult;
	private WalkRouteResult walkRouteResult;
	private RouteSearch routeSearch;
	/**
	 * City code of the start fix, which the bus query needs along with the two points.
	 */
	private String mStartCityCode;

	/**
	 * Non-null only while locating runs; stopLocation sets it back to null, and onResume uses that
	 * to decide whether to restart.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Main-thread handler used only to post and cancel the location timeout.
	 */
	private Handler handler = new Handler();
	/**
	 * Set once by the first fix and never cleared, so later fixes are ignored and route buttons
	 * pressed afterwards search straight away.
	 */
	private LatLonPoint mStartPoint = null;
	private LatLonPoint mEndPoint = null;

	private int mRouteType = ROUTE_TYPE_NULL;

	// Gives up locating if no start point arrived in time
	private Runnable mStopLocationRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable is not cancelled when a fix arrives, so this check makes it do nothing
			// once a start point exists.
			if (mStartPoint == null) {
				showToast(getResources().getString(
						R.string.route_planning_location_out_of_time_tip));
				stopLocation();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_route_planning_layout);
		super.onCreate(savedInstanceState);
		// getEndPoint fills mEndPoint and the end-marker text from the "beacon" extra; a null end
		// point means there is nothing to plan a route to.
		getEndPoint();
		if (mEndPoint == null) {
			showToast(getResources().getString(
					R.string.route_planning_invalidate_target_tip));
			finish();
		} else {
			// The views, the map and routeSearch must exist before a button press or a later fix
			// can lead to a search.
			initViews(savedInstanceState);
			startLocation();
		}
	}

	@Override
	protected void init() {
	}

	private void initViews(Bundle savedInstanceState) {
		mDriveRouteButton = (ImageView) findViewById(R.id.route_planning_car_btn);
		mFootRouteButton = (ImageView) findViewById(R.id.route_planning_foot_btn);
		mBusRouteButton = (ImageView) findViewById(R.id.route_planning_bus_btn);
		mBackButton = (ImageButton) findViewById(R.id.route_planning_back_btn);
		mBusRouteButton.setOnClickListener(mOnClickListener);
		mDriveRouteButton.setOnClickListener(mOnClickListener);
		mFootRouteButton.setOnClickListener(mOnClickListener);
		mBackButton.setOnClickListener(mOnClickListener);
		// All three buttons start in their normal state, since mRouteType is still ROUTE_TYPE_NULL
		// here.
		setRouteButtons();

		mMapView = (MapView) findViewById(R.id.route_planning_map);
		// MapView needs its lifecycle calls forwarded; this one pairs with the calls in onResume,
		// onPause, onSaveInstanceState and onDestroy.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		mAMap.setOnMarkerClickListener(mOnMarkerClickListener);
		mAMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
		mAMap.setOnCameraChangeListener(mOnCameraChangeListener);
		mAMap.setInfoWindowAdapter(mInfoWindowAdapter);

		// Zoom level 15 centred on the destination is what the user sees while the start point is
		// still unknown.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()),
				15);
		mAMap.animateCamera(cameraUpdate);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(mOnRouteSearchListener);
		addEndPointMarker();
	}

	/**
	 * Highlights only the button that matches mRouteType; any value other than NULL, BUS or CAR
	 * falls into the last branch and highlights walking.
	 */
	private void setRouteButtons() {
		if (mRouteType == ROUTE_TYPE_NULL) {
			mBusRouteButton.setImageResource(R.drawable.route_planning_bus_normal);
			mDriveRouteButton.setImageResource(R.drawable.route_planning_car_normal);
			mFootRouteButton.setImageResource(R.drawable.route_planning_foot_normal);
		} else if (mRouteType == ROUTE_TYPE_BUS) {
			mBusRouteButton.setImageResource(R.drawable.route_planning_bus_highlight);
			mDriveRouteButton.setImageResource(R.drawable.route_planning_car_normal);
			mFootRouteButton.setImageResource(R.drawable.route_planning_foot_normal);
		} else if (mRouteType == ROUTE_TYPE_CAR) {
			mBusRouteButton.setImageResource(R.drawable.route_planning_bus_normal);
			mDriveRouteButton.setImageResource(R.drawable.route_planning_car_highlight);
			mFootRouteButton.setImageResource(R.drawable.route_planning_foot_normal);
		} else {
			mBusRouteButton.setImageResource(R.drawable.route_planning_bus_normal);
			mDriveRouteButton.setImageResource(R.drawable.route_planning_car_normal);
			mFootRouteButton.setImageResource(R.drawable.route_planning_foot_highlight);
		}
	}

	String mEndMarkerTittle, mEndMarkerSnippet, mStartMarkerTittle,
			mStartMarkerSnippet;

	/**
	 * A missing model, missing GPS data, or coordinates that gpsIsZero treats as zero leave
	 * mEndPoint null, which onCreate turns into an invalid-target tip. A null or empty address
	 * name falls back to the stock end-point label.
	 */
	private void getEndPoint() {
		BeaconModel model = (BeaconModel) getIntent().getSerializableExtra(
				"beacon");
		if (model != null && model.getGps() != null
				&& !gpsIsZero(model.getGps())) {
			mEndPoint = new LatLonPoint(model.getGps().getLat(), model.getGps()
					.getLong());
			String tittle = model.getAddress().getName();
			if (tittle != null && tittle.length() != 0) {
				mEndMarkerTittle = tittle;
			} else {
				mEndMarkerTittle = getResources().getString(
						R.string.route_planning_end_point_str);
			}
			// District and detail are joined directly with no separator.
			mEndMarkerSnippet = model.getAddress().getDistrict() + ""
					+ model.getAddress().getDetail();
		} else {
			mEndPoint = null;
		}
	};

	/**
	 * Anchor (0.5, 0.5) centres the marker image on the point, and the info window opens at once
	 * so the destination name is visible.
	 */
	private void addEndPointMarker() {
		Marker marker = mAMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(
						new LatLng(mEndPoint.getLatitude(), mEndPoint
								.getLongitude())).title(mEndMarkerTittle)
				.snippet(mEndMarkerSnippet).draggable(false));
		marker.showInfoWindow();

	}

	private AMap.OnMarkerClickListener mOnMarkerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Each tap toggles the info window; returning true marks the click as handled so the
			// map does not apply its own default.
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			} else {
				marker.showInfoWindow();
			}
			return true;
		}
	};

	private AMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
		}
	};

	private AMap.OnCameraChangeListener mOnCameraChangeListener = new AMap.OnCameraChangeListener() {

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
		}

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
		}
	};

	private AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View view = getLayoutInflater().inflate(
					R.layout.marker_infowindow_layout, null);
			TextView tvTittle = (TextView) view
					.findViewById(R.id.windowinfo_tittle_tv);
			TextView tvSnippet = (TextView) view
					.findViewById(R.id.windowinfo_snippet_tv);
			tvTittle.setText(marker.getTitle());
			tvSnippet.setText(marker.getSnippet());
			return view;
		}
	};

	/**
	 * A point counts as unset when the sum of its absolute latitude and longitude is below
	 * 0.00001; for example, lat 0.000003 and long 0.000004 give 0.000007, so that beacon counts as
	 * having no position.
	 */
	private boolean gpsIsZero(GpsModel gpsModel) {
		return (Math.abs(gpsModel.getLat()) + Math.abs(gpsModel.getLong())) < 0.00001;
	}

	/**
	 * Posts the 12-second timeout, then asks the "lbs" provider for updates every 60 * 1000 ms or
	 * 10 units of movement. Only the first fix is used.
	 */
	private void startLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		handler.postDelayed(mStopLocationRunnable, 12 * 1000);
		aMapLocManager.requestLocationData("lbs",
				60 * 1000, 10, mAMapLocationListener);
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			// The listener is unregistered before the proxy is destroyed. The field is nulled in
			// every case, so onResume sees locating as stopped.
			aMapLocManager.removeUpdates(mAMapLocationListener);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Only the first non-null fix is used; the mStartPoint check ignores updates that
			// arrive before removeUpdates takes effect.
			if (location != null && mStartPoint == null) {
				mStartCityCode = location.getCityCode();
				mStartPoint = new LatLonPoint(location.getLatitude(),
						location.getLongitude());
				mStartMarkerTittle = getResources().getString(
						R.string.route_planning_start_point_str);
				mStartMarkerSnippet = location.getAddress();
				// If the user picked a route type while locating was still running, the search
				// that was refused then runs now.
				if (mRouteType != ROUTE_TYPE_NULL) {
					searchRouteResult(mStartPoint, mEndPoint);
				}
				// Locating stops after one fix, since the start point never changes afterwards.
				stopLocation();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// aMapLocManager is still set right after onCreate starts locating, so this restarts
		// locating only after onPause stopped it without a fix.
		if (mStartPoint == null && aMapLocManager == null) {
			startLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Locating and its timeout are stopped on pause; onResume restarts them while there is
		// no start point.
		handler.removeCallbacks(mStopLocationRunnable);
		stopLocation();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mMapView is null when onCreate finished early for lack of an end point, because
		// initViews never ran.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick reports as repeated are ignored entirely.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.route_planning_back_btn:
					onBackPressed();
					finish();
					break;
				case R.id.route_planning_bus_btn:
					// Each mode button sets mRouteType before searching, so both this search and
					// any later location fix use the new mode.
					mRouteType = ROUTE_TYPE_BUS;
					setRouteButtons();
					searchRouteResult(mStartPoint, mEndPoint);
					break;
				case R.id.route_planning_car_btn:
					mRouteType = ROUTE_TYPE_CAR;
					setRouteButtons();
					searchRouteResult(mStartPoint, mEndPoint);
					break;
				case R.id.route_planning_foot_btn:
					mRouteType = ROUTE_TYPE_FOOT;
					setRouteButtons();
					searchRouteResult(mStartPoint, mEndPoint);
					break;
				default:
					break;
				}
			}
		}
	};

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// With no start point yet, only a "still locating" tip is shown. Because mRouteType is
		// already set, the fix handler runs the search later.
		if (startPoint == null) {
			showToast(getResources().getString(
					R.string.route_planning_still_locationing_tip));
			return;
		}
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
				endPoint);

		// Each query is sent asynchronously and its result comes back to the matching method of
		// mOnRouteSearchListener. Only the bus query carries the start city code, and
		// ROUTE_TYPE_NULL sends no query.
		if (mRouteType == ROUTE_TYPE_BUS) {
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, 0,
					mStartCityCode, 0);
			routeSearch.calculateBusRouteAsyn(query);
		} else if (mRouteType == ROUTE_TYPE_CAR) {
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 0, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		} else if (mRouteType == ROUTE_TYPE_FOOT) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, 0);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	private RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener() {

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			// Only rCode 0 is handled as a completed search; any other code shows the failure tip,
			// and a completed search with no paths shows the no-result tip.
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveRouteResult = result;
					DrivePath drivePath = driveRouteResult.getPaths().get(0);
					// clear removes the end marker and any earlier route. The overlay then draws
					// only the first path and zooms the camera to fit it.
					mAMap.clear();
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							RoutePlanningActivity.this, mAMap, drivePath,
							driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else {
					showToast(getResources().getString(
							R.string.route_planning_no_result_tip));
				}
			} else {
				showToast(getResources().getString(
						R.string.route_planning_route_failed_tip));
			}

		}

		@Override
		public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
			// Same flow as driving: rCode 0 with at least one path draws the first walking path,
			// and any other outcome shows a tip.
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					walkRouteResult = result;
					WalkPath walkPath = walkRouteResult.getPaths().get(0);
					mAMap.clear();
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
							RoutePlanningActivity.this, mAMap, walkPath,
							walkRouteResult.getStartPos(),
							walkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
				} else {
					showToast(getResources().getString(
							R.string.route_planning_no_result_tip));
				}
			} else {
				showToast(getResources().getString(
						R.string.route_planning_route_failed_tip));
			}
		}

		@Override
		public void onBusRouteSearched(BusRouteResult result, int rCode) {
			if (rCode == 0) {
				// Bus results also need non-null start and target positions before the overlay is
				// built from them.
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0
						&& result.getStartPos() != null
						&& result.getTargetPos() != null) {
					busRouteResult = result;
					BusPath busPath = busRouteResult.getPaths().get(0);
					mAMap.clear();
					BusRouteOverlay routeOverlay = new BusRouteOverlay(
							RoutePlanningActivity.this, mAMap, busPath,
							busRouteResult.getStartPos(),
							busRouteResult.getTargetPos());
					routeOverlay.removeFromMap();
					routeOverlay.addToMap();
					routeOverlay.zoomToSpan();
				} else {
					showToast(getResources().getString(
							R.string.route_planning_no_result_tip));
				}
			} else {
				showToast(getResources().getString(
						R.string.route_planning_route_failed_tip));
			}
		}
	};
}
