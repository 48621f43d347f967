package com.amap.api.services.district;

/*
 * Stand-in for the AMap district SDK: a district query, by name and level ("country", "province",
 * "city" or "district"; empty for any), pages from 0.
 */
public class DistrictSearchQuery {

	final String mKeywords;
	final String mLevel;
	final int mPage;

	public DistrictSearchQuery(String keywords, String keywordsLevel, int pageNum) {
		mKeywords = keywords;
		mLevel = keywordsLevel;
		mPage = pageNum;
	}
}
