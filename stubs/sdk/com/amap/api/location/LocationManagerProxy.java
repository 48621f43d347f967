package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the AMap location SDK (a device): hands the requests on to Android's LocationManager
 * ("lbs", AMap's network location, is Android's "network" provider; with setGpsEnable(true) the "gps"
 * provider is asked too) and turns each Location delivered into an AMapLocation, on the main thread.
 * A negative minTime asks for one fix only. Under Robolectric the LocationManager shadow delivers
 * the fixes a test simulates (shadowOf(locationManager).simulateLocation(location), then idle the
 * main looper).
 */
public class LocationManagerProxy {

	private static final String AMAP_NETWORK = "lbs";

	private final LocationManager mManager;
	private boolean mGpsEnable;
	private final Map<AMapLocationListener, List<LocationListener>> mRequests = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		List<String> providers = new ArrayList<String>();
		providers.add(AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
		if (mGpsEnable && !providers.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		removeUpdates(listener);
		List<LocationListener> wrappers = new ArrayList<LocationListener>();
		mRequests.put(listener, wrappers);
		for (String name : providers) {
			LocationListener wrapper = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (once) {
						removeUpdates(listener);
					}
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
					listener.onStatusChanged(p, status, extras);
				}

				@Override
				public void onProviderEnabled(String p) {
					listener.onProviderEnabled(p);
				}

				@Override
				public void onProviderDisabled(String p) {
					listener.onProviderDisabled(p);
				}
			};
			try {
				mManager.requestLocationUpdates(name, Math.max(minTime, 0), minDistance, wrapper, Looper.getMainLooper());
				wrappers.add(wrapper);
			} catch (RuntimeException e) {
				// no such provider, or no location permission: no fixes from it
				Log.w("LocationManagerProxy", "cannot request " + name + ": " + e);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> wrappers = mRequests.remove(listener);
		if (wrappers != null) {
			for (LocationListener wrapper : wrappers) {
				mManager.removeUpdates(wrapper);
			}
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mRequests.keySet())) {
			removeUpdates(listener);
		}
	}

	/** The SDK's misspelt name for destroy(), which the app also calls. */
	public void destory() {
		destroy();
	}
}
