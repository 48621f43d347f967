package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the AMap route search (a server): a route is the straight line from start to target
 * with its great-circle length (PlaceData.distance). A bus route runs only within one city: unless start
 * and target both lie in the query's city (by city code, that of their nearest place in the places
 * data), there is no path. Results come on the main thread, later, with
 * rCode 0 (success); an empty path list means no route.
 */
public class RouteSearch {

	private static final int ERROR_INVALID_QUERY = 27;

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (!valid(query == null ? null : query.mFromAndTo)) {
					mListener.onBusRouteSearched(null, ERROR_INVALID_QUERY);
					return;
				}
				LatLonPoint from = query.mFromAndTo.mFrom, to = query.mFromAndTo.mTo;
				PoiItem start = PlaceData.nearest(from), target = PlaceData.nearest(to);
				List<BusPath> paths = new ArrayList<BusPath>();
				if (start != null && target != null && start.getCityCode().equals(query.mCity)
						&& target.getCityCode().equals(query.mCity)) {
					paths.add(new BusPath(line(from, to), length(from, to)));
				}
				mListener.onBusRouteSearched(new BusRouteResult(from, to, paths), 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (!valid(query == null ? null : query.mFromAndTo)) {
					mListener.onDriveRouteSearched(null, ERROR_INVALID_QUERY);
					return;
				}
				LatLonPoint from = query.mFromAndTo.mFrom, to = query.mFromAndTo.mTo;
				List<DrivePath> paths = new ArrayList<DrivePath>();
				paths.add(new DrivePath(line(from, to), length(from, to)));
				mListener.onDriveRouteSearched(new DriveRouteResult(from, to, paths), 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (!valid(query == null ? null : query.mFromAndTo)) {
					mListener.onWalkRouteSearched(null, ERROR_INVALID_QUERY);
					return;
				}
				LatLonPoint from = query.mFromAndTo.mFrom, to = query.mFromAndTo.mTo;
				List<WalkPath> paths = new ArrayList<WalkPath>();
				paths.add(new WalkPath(line(from, to), length(from, to)));
				mListener.onWalkRouteSearched(new WalkRouteResult(from, to, paths), 0);
			}
		});
	}

	private static boolean valid(FromAndTo fromAndTo) {
		return fromAndTo != null && fromAndTo.mFrom != null && fromAndTo.mTo != null;
	}

	private static List<LatLonPoint> line(LatLonPoint from, LatLonPoint to) {
		return Arrays.asList(from, to);
	}

	private static float length(LatLonPoint from, LatLonPoint to) {
		return (float) PlaceData.distance(from, to);
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint mFrom;
		final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo mFromAndTo;
		final String mCity;

		/** city: the city code (e.g. "010") the bus route must stay in. */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			mFromAndTo = fromAndTo;
			mCity = city;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo mFromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			mFromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo mFromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			mFromAndTo = fromAndTo;
		}
	}
}
