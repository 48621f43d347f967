/*
 * Finds coordinates and a place name for a LocationModel, either from the EXIF GPS tags of its
 * photos or from a live location fix. It also runs keyword, nearby and district searches through
 * the AMap services. initLocation builds the location manager, reverse geocoder and photo queue.
 * start then tries the photos one at a time, reverse-geocoding the first one that has coordinates,
 * and moves on to the next photo or to a one-shot location request whenever that fails. Both paths
 * report to the single OnLocationListener with a result code that tells them apart. The searches
 * need initSearch first and answer asynchronously through OnSearchListener and OnDistrictListener.
 */
package com.belvarel.xnote.handler;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvarel.xnote.model.GpsModel;
import com.belvarel.xnote.model.LocationModel;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocationHelper {

	private OnLocationListener mOnLocationListener;
	private OnSearchListener mOnSearchListener;
	private OnDistrictListener mOnDistrictListener;
	private LocationManagerProxy mLocationManager = null;
	private GeocodeSearch mGeoSearcher;
	private String defaultAddress;
	/**
	 * Paths of photos still to try. Each attempt polls one path off the head, and a successful
	 * reverse geocode clears the rest.
	 */
	private Queue<String> photoQueue;
	/**
	 * Model given to start, handed back unchanged as the second argument of every onLocation
	 * callback.
	 */
	private LocationModel locModel;
	private Boolean isLocate = false;
	/**
	 * Coordinates of the photo whose reverse geocode is in flight, read back in
	 * onRegeocodeSearched to fill the reported GpsModel.
	 */
	private LatLonPoint curLatLon;
	private PoiSearch mPoiSearcher;
	private DistrictSearch mDistrictSearcher;

	/**
	 * resultType is 0 when the fix failed (gps is null and address is the default), 1 for a live
	 * fix with its POI name, and 2 for a photo's coordinates with a reverse-geocoded address.
	 * Every call in this class passes flag 0.
	 */
	public interface OnLocationListener {
		public void onLocation(Object gps, Object locModel, Object address,
				int resultType, int flag);
	}
	
	public interface OnSearchListener {
		public void onSearch(Object poiDetail, Object items, Object citys, int resultCode, String key);
	}
	
	public interface OnDistrictListener {
		/**
		 * resultCode is 1 on both success and failure, so a null second argument is what marks a
		 * failed search.
		 */
		public void onDistrict(Object poiDetail, Object items, Object citys, int resultCode);
	}

	public LocationHelper() {
	}

	/**
	 * Must run before start, which clears and fills photoQueue without a null check. Repeated
	 * calls reuse the existing manager, geocoder and queue and only reset the state.
	 */
	public void initLocation(Context ctx) {
		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(ctx);
		}
		if (mGeoSearcher == null) {
			mGeoSearcher = new GeocodeSearch(ctx);
			mGeoSearcher.setOnGeocodeSearchListener(mGeocodeSearchListener);
		}
		if (photoQueue == null) {
			photoQueue = new LinkedList<String>();

		}
		reset();
	}
	
	/**
	 * Needed before searchPoi or searchDistrict, which use the searchers without null checks.
	 */
	public void initSearch(Context context) {
		if (mPoiSearcher == null) {
			mPoiSearcher = new PoiSearch(context, null);
			mPoiSearcher.setOnPoiSearchListener(mOnPoiSearchListener);
		}
		if (mDistrictSearcher == null) {
			mDistrictSearcher = new DistrictSearch(context);
			mDistrictSearcher.setOnDistrictSearchListener(mDistrictSearchListener);
		}
	}

	public void reset() {
		if (photoQueue != null) {
			photoQueue.clear();
		}
		locModel = null;
		defaultAddress = "";
		isLocate = false;
		curLatLon = null;
	}

	public void setOnLocationListener(OnLocationListener listener) {
		mOnLocationListener = listener;
	}
	
	public void setOnSearchListener(OnSearchListener listener) {
		mOnSearchListener = listener;
	}
	
	public void setOnDistrictListener(OnDistrictListener listener) {
		mOnDistrictListener = listener;
	}

	public void setDefault(String address) {
		defaultAddress = address;
	}

	public Boolean getState() {
		return isLocate;
	}

	/**
	 * After this, startLocation and startWatchLocation do nothing because of their null checks.
	 * The geocoder and searchers are kept, and initLocation builds a new manager.
	 */
	public void dispose() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager.destroy();
		}
		mLocationManager = null;
	}

	/**
	 * Photo coordinates are tried first unless the model is direct or has no photos; in that case
	 * startRegeo goes straight to a live fix. model must be non-null.
	 */
	public void start(LocationModel model) {
		isLocate = true;
		locModel = model;
		photoQueue.clear();
		if (!locModel.getDirect()) {
			if (locModel.getPhotos() != null) {
				photoQueue.addAll(model.getPhotos());
			}
		}
		startRegeo();
	}

	/**
	 * Reached from start and again from each failed reverse geocode, so photos are tried in queue
	 * order until one resolves. Once the queue is empty, a single live location request is made
	 * instead.
	 */
	private void startRegeo() {
		Log.e("Location", "startRegeo这是定位信息1");
		if (photoQueue.size() > 0) {
			// getLatLon may drain several entries here, skipping paths without readable EXIF
			// coordinates.
			LatLonPoint ll = getLatLon();
			if (ll != null) {
				// Stored before the async query because the callback receives only the address,
				// not the coordinates that were asked about.
				curLatLon = ll;
				RegeocodeQuery query = new RegeocodeQuery(ll, 1.0f,
						GeocodeSearch.GPS);
				mGeoSearcher.getFromLocationAsyn(query);
				Log.e("Location", "startRegeo这是定位信息2");
			} else {
				Log.e("Location", "startRegeo这是定位信息3");
				startLocation();
			}
		} else {
			Log.e("Location", "startRegeo这是定位信息4");
			startLocation();
		}
	}

	private void startLocation() {
		Log.e("Location", "startLocation这是定位信息");
		if (mLocationManager != null) {
			// An interval of -1 with distance 0 asks the lbs provider for a single fix, which is
			// answered in mLocationListener.
			mLocationManager.requestLocationData(
					"lbs", -1, 0, mLocationListener);
		}
	}
	
	/**
	 * Unlike startLocation, this keeps delivering fixes at the given time and distance thresholds.
	 * Each one is reported through the same listener with resultType 1.
	 */
	public void startWatchLocation(long time, float distance) {
		if (mLocationManager != null) {
			mLocationManager.requestLocationData(
					"lbs", time, distance, mLocationListener);
		}
	}

	/**
	 * Recurses once per unusable entry, polling the next path each time. For example, the queue
	 * ["", a.jpg without GPS, b.jpg with GPS] polls three entries, returns b.jpg's point and
	 * leaves the queue empty. Returns null when the queue runs out.
	 */
	private LatLonPoint getLatLon() {
		LatLonPoint ll = null;
		if (photoQueue.size() > 0) {
			String path = photoQueue.poll();
			if (path == null || path.equals("")) {
				ll = getLatLon();
			} else {
				ll = getPhotoLatLon(path);

				if (ll == null) {
					ll = getLatLon();
				}
			}
		}
		return ll;
	}

	/**
	 * ExifInterface.getLatLong fills the array with latitude then longitude and returns false when
	 * the tags are absent. A file that cannot be read also yields null.
	 */
	private LatLonPoint getPhotoLatLon(String path) {
		LatLonPoint ll = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			float[] fll = new float[2];
			if (exif.getLatLong(fll)) {
				ll = new LatLonPoint(fll[0], fll[1]);
			}
		} catch (IOException e) {
		}
		return ll;
	}

	AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation loc) {
			Log.e("Location", "onLocationChanged这是定位信息");
			// Success requires a non-null exception object carrying error code 0. Anything else is
			// reported as resultType 0 with defaultAddress and no coordinates.
			if (loc != null && loc.getAMapException() != null
					&& loc.getAMapException().getErrorCode() == 0) {
				if (mOnLocationListener != null) {
					GpsModel g = new GpsModel();
					g.setLat(loc.getLatitude());
					g.setLong(loc.getLongitude());
					mOnLocationListener.onLocation(g, locModel,
							loc.getPoiName(), 1, 0);
				}
			} else {
				if (mOnLocationListener != null) {
					mOnLocationListener.onLocation(null, locModel,
							defaultAddress, 0, 0);
				}
			}
		}
	};

	GeocodeSearch.OnGeocodeSearchListener mGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			Log.e("Location", "onRegeocodeSearched这是定位信息");
			// A failed query, or one without a formatted address, moves on to the next photo via
			// startRegeo, ending in a live fix once the photos run out.
			if (rCode == 0 && result != null) {
				if (result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					// With no listener set, the result is dropped and the remaining photos stay
					// queued.
					if (mOnLocationListener != null) {
						// Clearing stops any further photo attempts now that one photo has
						// resolved.
						photoQueue.clear();
						String adress = null;

						if (result.getRegeocodeAddress() != null) {
							List<PoiItem> list = result.getRegeocodeAddress()
									.getPois();
							if (list != null && list.size() > 0) {
								adress = list.get(0).getTitle();
							}
						}

						// Fallback when no POI is returned: the city, district and township are
						// joined without separators.
						if (adress == null) {
							adress = result.getRegeocodeAddress().getCity()
									+ result.getRegeocodeAddress().getDistrict()
									+ result.getRegeocodeAddress()
											.getTownship();
						}

						GpsModel gModel = new GpsModel();
						gModel.setLat(curLatLon.getLatitude());
						gModel.setLong(curLatLon.getLongitude());

						mOnLocationListener.onLocation(gModel, locModel,
								adress, 2, 0);
					}
				} else {
					startRegeo();
				}
			} else {
				startRegeo();
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}
	};

	public void searchPoi(String keywordsStr, String types, String city, int page, int size) {
		PoiSearch.Query query = new PoiSearch.Query(keywordsStr, types, city);

		query.setPageSize(size);
		query.setPageNum(page);

		mPoiSearcher.setQuery(query);
		// The searcher is shared with the nearby overload, so any bound it left behind is cleared
		// to search by keyword and city alone.
		mPoiSearcher.setBound(null);
		mPoiSearcher.searchPOIAsyn();
	}

	/**
	 * Searches with an empty keyword, filtered only by types and city, inside a circle of radius
	 * 2000 around gps. The results arrive in mOnPoiSearchListener like a keyword search.
	 */
	public void searchPoi(GpsModel gps, String types, String city, int page, int size) {
		PoiSearch.Query query = new PoiSearch.Query("", types, city);

		query.setPageSize(size);
		query.setPageNum(page);
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		LatLonPoint lp = new LatLonPoint(gps.getLat(), gps.getLong());

		PoiSearch.SearchBound bound = new PoiSearch.SearchBound(lp, 2000, true);
		mPoiSearcher.setBound(bound);

		mPoiSearcher.setQuery(query);
		mPoiSearcher.searchPOIAsyn();
	}
	
	public void searchDistrict(Boolean isContry, DistrictItem district) {
		DistrictSearchQuery query = null;
		// The country query uses the fixed keyword with level country. Otherwise the district's
		// own name and level are searched, so district must be non-null in that case.
		if (isContry) {
			query = new DistrictSearchQuery("中国", "country", 0);
		} else {
			query = new DistrictSearchQuery(district.getName(), district.getLevel(), 0);
		}
		mDistrictSearcher.setQuery(query);
		mDistrictSearcher.searchDistrictAnsy();
	}

	PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
		
		@Override
		public void onPoiSearched(PoiResult data, int rCode) {
			
			// Listeners get, in order of preference, the POI list, else the suggested cities, else
			// all nulls. key is the original query string, or null when the query itself failed.
			if (rCode == 0 && data != null && data.getQuery() != null) {
				String key = data.getQuery().getQueryString();
				List<PoiItem> poiItems = data.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					if (mOnSearchListener != null) {
						mOnSearchListener.onSearch(null, poiItems, null, rCode, key);
					}
				} else {
					List<SuggestionCity> citys = data
							.getSearchSuggestionCitys();
					
					if (citys != null && citys.size() > 0) {
						if (mOnSearchListener != null) {
							mOnSearchListener.onSearch(null, null, citys, rCode, key);
						}
					} else {
						if (mOnSearchListener != null) {
							mOnSearchListener.onSearch(null, null, null, rCode, key);
						}
					}
				}
			} else {
				if (mOnSearchListener != null) {
					mOnSearchListener.onSearch(null, null, null, rCode, null);
				}
			}
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		}
	};
	
	DistrictSearch.OnDistrictSearchListener mDistrictSearchListener = new DistrictSearch.OnDistrictSearchListener() {
		
		@Override
		public void onDistrictSearched(DistrictResult result) {
			if (result != null && result.getAMapException() != null && result.getAMapException().getErrorCode() == 0) {
                if (mOnDistrictListener != null) {
                	mOnDistrictListener.onDistrict(null, result, null, 1);
                }
            } else if (mOnDistrictListener != null) {
            	mOnDistrictListener.onDistrict(null, null, null, 1);
            }
		}
	};
}
