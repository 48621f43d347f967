package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the AMap search SDK: a place (POI) of the places data. Parcelable, and not
 * Serializable, as the app passes it in intents with putExtra/getParcelableExtra.
 */
public class PoiItem implements Parcelable {

	private final LatLonPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private final String mTypeDes;
	private final String mProvinceName;
	private final String mCityName;
	private final String mAdName;
	private final String mAdCode;
	private final String mCityCode;

	public PoiItem(LatLonPoint point, String title, String snippet, String typeDes,
			String provinceName, String cityName, String adName, String adCode, String cityCode) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
		mTypeDes = typeDes;
		mProvinceName = provinceName;
		mCityName = cityName;
		mAdName = adName;
		mAdCode = adCode;
		mCityCode = cityCode;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The street address. */
	public String getSnippet() {
		return mSnippet;
	}

	/** The category. */
	public String getTypeDes() {
		return mTypeDes;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	/** The district. */
	public String getAdName() {
		return mAdName;
	}

	/** The district's code. */
	public String getAdCode() {
		return mAdCode;
	}

	public String getCityCode() {
		return mCityCode;
	}

	@Override
	public String toString() {
		return mTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(mPoint.getLatitude());
		out.writeDouble(mPoint.getLongitude());
		out.writeString(mTitle);
		out.writeString(mSnippet);
		out.writeString(mTypeDes);
		out.writeString(mProvinceName);
		out.writeString(mCityName);
		out.writeString(mAdName);
		out.writeString(mAdCode);
		out.writeString(mCityCode);
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			LatLonPoint point = new LatLonPoint(in.readDouble(), in.readDouble());
			return new PoiItem(point, in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
