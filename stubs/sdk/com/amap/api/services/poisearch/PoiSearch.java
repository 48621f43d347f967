/*
 * Stand-in for the AMap place search (a server), working over the places data (PlaceData).
 * - Keyword search (no bound): places whose name or address holds the keyword, in the query's city
 *   if one is given (name, name without "市", or city code), else nationwide; a keyword found nowhere
 *   that starts with a city name searches the rest of it in that city. When a search limited to a
 *   city finds nothing, the cities where the keyword matches are suggested.
 * - Nearby search (bound set): places within the bound's radius, nearest first, filtered by the
 *   keyword if any. The query and bound are those set when searchPOIAsyn() is called, as a request
 *   sends them; the result keeps the query, so getQueryString() gives back "" for it.
 * Results come on the main thread, later, with rCode 0 (success).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	private static final int ERROR_INVALID_QUERY = 27;

	private Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void setQuery(Query query) {
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void searchPOIAsyn() {
		final Query query = mQuery;
		final SearchBound bound = mBound;
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (query == null) {
					mListener.onPoiSearched(null, ERROR_INVALID_QUERY);
				} else {
					mListener.onPoiSearched(search(query, bound), 0);
				}
			}
		});
	}

	private static PoiResult search(Query query, SearchBound bound) {
		String key = query.mKeyword == null ? "" : query.mKeyword.trim();
		List<PoiItem> found = new ArrayList<PoiItem>();
		ArrayList<SuggestionCity> cities = new ArrayList<SuggestionCity>();
		if (query.mLimitDiscount || query.mLimitGroupbuy) {
			// the places data knows no discounts or group-buys
		} else if (bound != null) {
			List<PoiItem> near = PlaceData.within(bound.mCenter, bound.mRadius);
			for (PoiItem poi : bound.mDistanceSort ? near : PlaceData.places()) {
				if (near.contains(poi) && matches(poi, key, query.mTypes, null)) {
					found.add(poi);
				}
			}
		} else {
			String city = query.mCity;
			String rest = key;
			found = find(key, query.mTypes, city);
			if (found.isEmpty() && isEmpty(city)) {
				for (PoiItem poi : PlaceData.places()) {
					String name = poi.getCityName();
					String prefix = key.startsWith(name) ? name : key.startsWith(shortName(name)) ? shortName(name) : null;
					if (prefix != null) {
						city = name;
						rest = key.substring(prefix.length()).trim();
						found = find(rest, query.mTypes, city);
						break;
					}
				}
			}
			if (found.isEmpty() && !isEmpty(city)) {
				Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				for (PoiItem poi : find(rest, query.mTypes, null)) {
					Integer n = counts.get(poi.getCityName());
					counts.put(poi.getCityName(), n == null ? 1 : n + 1);
				}
				for (String name : counts.keySet()) {
					cities.add(new SuggestionCity(name));
				}
			}
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int from = query.mPageNum * query.mPageSize;
		for (int i = Math.max(from, 0); i < found.size() && i < from + query.mPageSize; i++) {
			page.add(found.get(i));
		}
		return new PoiResult(query, page, cities);
	}

	/** Places matching key (all when key is empty and a city is given) in city, or nationwide. */
	private static List<PoiItem> find(String key, String types, String city) {
		List<PoiItem> list = new ArrayList<PoiItem>();
		if (key.length() == 0 && isEmpty(city)) {
			return list;
		}
		for (PoiItem poi : PlaceData.places()) {
			if (matches(poi, key, types, city)) {
				list.add(poi);
			}
		}
		return list;
	}

	private static boolean matches(PoiItem poi, String key, String types, String city) {
		if (!isEmpty(city) && !city.equals(poi.getCityName()) && !shortName(city).equals(shortName(poi.getCityName()))
				&& !city.equals(poi.getCityCode())) {
			return false;
		}
		if (key.length() > 0 && !poi.getTitle().contains(key) && !poi.getSnippet().contains(key)) {
			return false;
		}
		if (!isEmpty(types)) {
			for (String type : types.split("\\|")) {
				if (type.length() > 0 && poi.getTypeDes().contains(type)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static String shortName(String city) {
		return city.endsWith("市") && city.length() > 2 ? city.substring(0, city.length() - 1) : city;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String mKeyword;
		final String mTypes;
		final String mCity;
		int mPageSize = 20;
		int mPageNum;
		boolean mLimitDiscount;
		boolean mLimitGroupbuy;

		public Query(String keyword, String types, String city) {
			mKeyword = keyword;
			mTypes = types;
			mCity = city;
		}

		public void setPageSize(int size) {
			mPageSize = size;
		}

		/** Pages count from 0. */
		public void setPageNum(int num) {
			mPageNum = num;
		}

		public void setLimitDiscount(boolean limit) {
			mLimitDiscount = limit;
		}

		public void setLimitGroupbuy(boolean limit) {
			mLimitGroupbuy = limit;
		}

		/** The keyword exactly as given ("" for a nearby search). */
		public String getQueryString() {
			return mKeyword;
		}
	}

	public static class SearchBound {
		final LatLonPoint mCenter;
		final int mRadius;
		final boolean mDistanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			mCenter = center;
			mRadius = radiusInMeters;
			mDistanceSort = isDistanceSort;
		}
	}
}
