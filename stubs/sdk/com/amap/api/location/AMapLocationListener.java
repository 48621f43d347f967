package com.amap.api.location;

import android.location.LocationListener;

/*
 * Stand-in for the AMap location SDK: receives the fixes requested through LocationManagerProxy,
 * as AMapLocation, on the main thread.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
