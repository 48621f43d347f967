package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;

/*
 * Stand-in for the AMap search SDK: one page of a place search, with the query it answers and the
 * suggested cities when it found nothing.
 */
public class PoiResult {

	private final PoiSearch.Query mQuery;
	private final ArrayList<PoiItem> mPois;
	private final ArrayList<SuggestionCity> mCities;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, ArrayList<SuggestionCity> cities) {
		mQuery = query;
		mPois = pois;
		mCities = cities;
	}

	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public ArrayList<PoiItem> getPois() {
		return mPois;
	}

	public ArrayList<SuggestionCity> getSearchSuggestionCitys() {
		return mCities;
	}
}
