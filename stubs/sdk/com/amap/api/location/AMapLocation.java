package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/*
 * Stand-in for the AMap location SDK: a fix from Android's LocationManager, named after the nearest
 * place of the places data (PlaceData): its name as the POI name, its city code, and its province,
 * city, district and street as the address ("" for all outside the data). Its error is never null
 * (code 0: a fix that Android delivered is a good one).
 */
public class AMapLocation extends Location {

	private final AMapLocException mException = new AMapLocException(0);
	private final String mPoiName;
	private final String mCityCode;
	private final String mAddress;

	public AMapLocation(Location location) {
		super(location);
		PoiItem place = PlaceData.nearest(new LatLonPoint(location.getLatitude(), location.getLongitude()));
		if (place == null) {
			mPoiName = mCityCode = mAddress = "";
		} else {
			String province = place.getProvinceName().equals(place.getCityName()) ? "" : place.getProvinceName();
			mPoiName = place.getTitle();
			mCityCode = place.getCityCode();
			mAddress = province + place.getCityName() + place.getAdName() + place.getSnippet();
		}
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getPoiName() {
		return mPoiName;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getAddress() {
		return mAddress;
	}
}
