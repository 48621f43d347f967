package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap geocode service (a server), working over the places data (PlaceData): the
 * reverse geocode of a point gives the nearest place's province, city and district as the address
 * and the places within POI_RADIUS metres of the point, nearest first. A point farther than
 * PlaceData.COVERAGE from every place gets an empty address (null format address). Results come on
 * the main thread, later, with rCode 0 (success).
 */
public class GeocodeSearch {

	public static final String GPS = "gps";

	/** The reverse geocode lists the places this close (metres) to the point. */
	public static final double POI_RADIUS = 1000;

	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(new RegeocodeResult(regeocode(query)), 0);
				}
			}
		});
	}

	private static RegeocodeAddress regeocode(RegeocodeQuery query) {
		PoiItem nearest = PlaceData.nearest(query.mPoint);
		if (nearest == null) {
			return new RegeocodeAddress(null, null, null, null, new ArrayList<PoiItem>());
		}
		List<PoiItem> pois = new ArrayList<PoiItem>(PlaceData.within(query.mPoint, POI_RADIUS));
		String province = nearest.getProvinceName().equals(nearest.getCityName()) ? "" : nearest.getProvinceName();
		String format = province + nearest.getCityName() + nearest.getAdName();
		return new RegeocodeAddress(format, nearest.getCityName(), nearest.getAdName(), "", pois);
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
