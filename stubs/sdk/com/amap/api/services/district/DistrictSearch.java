package com.amap.api.services.district;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap district search (a server): the country-province-city-district tree built
 * from the places data (PlaceData; adcodes from the districts' codes), root "中国" (100000). A query
 * gives the nodes of its name and level, each with its children; the result's error is never null
 * (code 0 on success). Results come on the main thread, later. (searchDistrictAnsy is spelt as the
 * app calls it.)
 */
public class DistrictSearch {

	private static final int PAGE_SIZE = 20;
	private static final int ERROR_INVALID_QUERY = 27;

	private static DistrictItem sRoot;

	private DistrictSearchQuery mQuery;
	private OnDistrictSearchListener mListener;

	public DistrictSearch(Context context) {
	}

	public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
		mListener = listener;
	}

	public void setQuery(DistrictSearchQuery query) {
		mQuery = query;
	}

	public void searchDistrictAnsy() {
		PlaceData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				List<DistrictItem> found = new ArrayList<DistrictItem>();
				if (mQuery == null || mQuery.mKeywords == null) {
					mListener.onDistrictSearched(new DistrictResult(found, new AMapException(ERROR_INVALID_QUERY)));
					return;
				}
				collect(root(), mQuery.mKeywords.trim(), mQuery.mLevel, found);
				int from = Math.max(mQuery.mPage, 0) * PAGE_SIZE;
				List<DistrictItem> page = new ArrayList<DistrictItem>(
						found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size())));
				mListener.onDistrictSearched(new DistrictResult(page, new AMapException(0)));
			}
		});
	}

	private static void collect(DistrictItem item, String name, String level, List<DistrictItem> found) {
		if (item.getName().equals(name) && (level == null || level.length() == 0 || level.equals(item.getLevel()))) {
			found.add(item);
		}
		for (DistrictItem sub : item.getSubDistrict()) {
			collect(sub, name, level, found);
		}
	}

	private static synchronized DistrictItem root() {
		if (sRoot == null) {
			DistrictItem root = new DistrictItem("中国", "100000", "country");
			for (PoiItem poi : PlaceData.places()) {
				String code = poi.getAdCode();
				DistrictItem province = child(root, poi.getProvinceName(), code.substring(0, 2) + "0000", "province");
				DistrictItem city = child(province, poi.getCityName(), code.substring(0, 4) + "00", "city");
				child(city, poi.getAdName(), code, "district");
			}
			sRoot = root;
		}
		return sRoot;
	}

	private static DistrictItem child(DistrictItem parent, String name, String adcode, String level) {
		for (DistrictItem sub : parent.mSubDistrict) {
			if (sub.getAdcode().equals(adcode)) {
				return sub;
			}
		}
		DistrictItem sub = new DistrictItem(name, adcode, level);
		parent.mSubDistrict.add(sub);
		return sub;
	}

	public interface OnDistrictSearchListener {
		void onDistrictSearched(DistrictResult result);
	}
}
