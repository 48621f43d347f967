package com.amap.api.services.core;

/*
 * Stand-in for the AMap search SDK: a city suggested when a keyword search found nothing where it
 * looked but the keyword matches places in that city.
 */
public class SuggestionCity {

	private final String mCityName;

	public SuggestionCity(String cityName) {
		mCityName = cityName;
	}

	public String getCityName() {
		return mCityName;
	}
}
