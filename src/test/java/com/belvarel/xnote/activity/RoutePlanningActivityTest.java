/*
 * Tests RoutePlanningActivity as a block's place opens it: the destination comes as a beacon
 * extra, and the device's position is simulated through the LocationManager shadow. Each of the
 * walk, drive and bus buttons must centre the map midway between start and destination. Without a
 * fix, the screen must show a waiting toast and, after twelve seconds of main-looper time, a
 * timeout toast. A bus route between distant cities must show the no-route toast.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.belvarel.xnote.R;
import com.belvarel.xnote.model.AddressModel;
import com.belvarel.xnote.model.BeaconModel;
import com.belvarel.xnote.model.GpsModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A route from the device's location (simulated) to a block's place, as the browse screen opens it: walk, drive, bus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RoutePlanningActivityTest extends NoteTestBase {

	@Before
	public void allowLocation() {
		// Both location permissions are granted before each test so that the screen may ask for
		// location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The intent NormalBrowseActivity sends for a block's place. */
	private static Intent to(String name, double lat, double lon) {
		// The beacon carries the place's name in its address and its coordinates in its GPS.
		BeaconModel beacon = new BeaconModel();
		AddressModel address = new AddressModel();
		address.setName(name);
		beacon.setAddress(address);
		GpsModel gps = new GpsModel();
		gps.setLat(lat);
		gps.setLong(lon);
		beacon.setGps(gps);
		Intent intent = new Intent();
		intent.putExtra("beacon", beacon);
		return intent;
	}

	private static void locateAt(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation hands the fix to the registered listeners; idling the main looper then
		// runs what they posted.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void walkDriveAndBusFromHere() throws Exception {
		RoutePlanningActivity activity = start(RoutePlanningActivity.class, to("豫园", 31.2272, 121.4921));
		locateAt(31.2400, 121.4903); // the Bund
		MapView map = (MapView) activity.findViewById(R.id.route_planning_map);
		for (int button : new int[] { R.id.route_planning_foot_btn, R.id.route_planning_car_btn, R.id.route_planning_bus_btn }) {
			// Moving the camera away first makes each button prove that it re-centres the map
			// itself, and not merely keep the previous mode's position.
			map.getMap().animateCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));
			click(activity.findViewById(button));
			settle();
			LatLng center = map.getMap().getCameraPosition().target;
			// The centre is the midpoint: (31.2272 + 31.2400) / 2 = 31.2336, within 0.001.
			assertEquals((31.2272 + 31.2400) / 2, center.latitude, 0.001);
			// (121.4921 + 121.4903) / 2 = 121.4912.
			assertEquals((121.4921 + 121.4903) / 2, center.longitude, 0.001);
		}
		screenshot(activity, "route_planning");
	}

	@Test
	public void noBusToAnotherCityAndNoLocationInTime() throws Exception {
		RoutePlanningActivity activity = start(RoutePlanningActivity.class, to("天安门广场", 39.903179, 116.397755));
		click(activity.findViewById(R.id.route_planning_foot_btn));
		// No fix has arrived yet, so the tap only shows the locating toast.
		assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
		// Twelve seconds of looper time pass with no fix, long enough for the timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("定位超时，无法规划路线", ShadowToast.getTextOfLatestToast());

		// A fresh screen with a fix at the Bund and the destination in another city, where the bus
		// mode finds no route.
		activity = start(RoutePlanningActivity.class, to("天安门广场", 39.903179, 116.397755));
		locateAt(31.2400, 121.4903);
		click(activity.findViewById(R.id.route_planning_bus_btn));
		settle();
		assertEquals("没有找到合适的路线", ShadowToast.getTextOfLatestToast());
	}
}
