package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.List;

/*
 * Stand-in for the AMap district SDK: the districts found, each with its children, and the
 * search's error (never null; error code 0 on success).
 */
public class DistrictResult {

	private final List<DistrictItem> mDistrict;
	private final AMapException mException;

	DistrictResult(List<DistrictItem> district, AMapException exception) {
		mDistrict = district;
		mException = exception;
	}

	public List<DistrictItem> getDistrict() {
		return mDistrict;
	}

	public AMapException getAMapException() {
		return mException;
	}
}
