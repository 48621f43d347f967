package com.amap.api.services.district;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap district SDK: one node of the country-province-city-district tree, with its
 * children (built by DistrictSearch from the places data).
 */
public class DistrictItem {

	private final String mName;
	private final String mAdcode;
	private final String mLevel;
	final List<DistrictItem> mSubDistrict = new ArrayList<DistrictItem>();

	DistrictItem(String name, String adcode, String level) {
		mName = name;
		mAdcode = adcode;
		mLevel = level;
	}

	public String getName() {
		return mName;
	}

	public String getAdcode() {
		return mAdcode;
	}

	/** "country", "province", "city" or "district". */
	public String getLevel() {
		return mLevel;
	}

	public List<DistrictItem> getSubDistrict() {
		return mSubDistrict;
	}
}
