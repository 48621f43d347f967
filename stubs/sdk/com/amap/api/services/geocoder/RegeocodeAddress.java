package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/*
 * Stand-in for the AMap geocode SDK: the address found for a point (from the places data: the
 * nearest place's province, city and district, and the places around the point, nearest first).
 * Outside the data every part is null and the list is empty.
 */
public class RegeocodeAddress {

	private final String mFormatAddress;
	private final String mCity;
	private final String mDistrict;
	private final String mTownship;
	private final List<PoiItem> mPois;

	RegeocodeAddress(String formatAddress, String city, String district, String township, List<PoiItem> pois) {
		mFormatAddress = formatAddress;
		mCity = city;
		mDistrict = district;
		mTownship = township;
		mPois = pois;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	/** The data knows no townships: "" inside the data. */
	public String getTownship() {
		return mTownship;
	}

	public List<PoiItem> getPois() {
		return mPois;
	}
}
