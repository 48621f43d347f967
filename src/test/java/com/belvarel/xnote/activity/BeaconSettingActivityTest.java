/*
 * Walks the beacon settings screen through its two edits. The name goes through the profile-text
 * screen. The place goes through the location-bind screen, which gathers a POI from the search
 * screen, a category and a contact. Each child screen's result is handed back to the settings
 * screen with returnResult. The assertions compare both the stored beacon's fields and the labels
 * on screen. A second test starts the screen without a beacon extra and expects it to finish at
 * once.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvarel.xnote.R;
import com.belvarel.xnote.model.RequestBeaconList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconSettingActivityTest extends BeaconWeixinTestBase {
	/**
	 * A one-element array, so the anonymous POI-search listener can pass its first hit out of the
	 * callback.
	 */
	private final PoiItem[] place = new PoiItem[1];

	@Test
	public void nameAndPlaceAreSaved() throws Exception {
		Store.Beacon stored = Backend.store().addBeacon(me.id, "门店", UUID, 1, 1, null, Double.NaN, Double.NaN);
		// The extra is the model the app handler returns for the bound list. Its first entry is
		// the beacon just added, the user's only one.
		Intent start = new Intent().putExtra("beacon", app().getBindList(new RequestBeaconList()).get(0));
		BeaconSettingActivity setting = start(BeaconSettingActivity.class, start);
		TextView name = setting.findViewById(R.id.beacon_setting_name_tv);
		TextView location = setting.findViewById(R.id.beacon_setting_location_tv);
		assertEquals("门店", name.getText().toString());
		// With no address name stored yet, the location label shows the hint string.
		assertEquals(setting.getString(R.string.beacon_setting_location_tip_str), location.getText().toString());

		click(setting.findViewById(R.id.beacon_setting_name_layout));
		Intent askName = shadowOf(setting).getNextStartedActivity();
		ChangeProfileActivity change = start(ChangeProfileActivity.class, askName);
		((EditText) change.findViewById(R.id.change_edt_text)).setText("前台");
		click(change.findViewById(R.id.common_first_header_llyt_do));
		returnResult(setting, askName, change);
		settle();
		assertEquals("前台", stored.name);
		assertEquals("前台", name.getText().toString());

		click(setting.findViewById(R.id.beacon_setting_location_bind_layout));
		Intent askPlace = shadowOf(setting).getNextStartedActivity();
		LocationBindActivity bind = start(LocationBindActivity.class, askPlace);
		((EditText) bind.findViewById(R.id.location_bind_location_name_et)).setText("故宫店");
		click(bind.findViewById(R.id.location_bind_select_location_et));
		Intent search = shadowOf(bind).getNextStartedActivity();
		assertEquals(SearchLocationActivity.class.getName(), search.getComponent().getClassName());
		// A real POI query runs, and its first hit becomes the search screen's result. settle()
		// lets the asynchronous search call back before place[0] is read.
		PoiSearch poiSearch = new PoiSearch(RuntimeEnvironment.getApplication(), new PoiSearch.Query("故宫博物院", "", "北京市"));
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			public void onPoiSearched(PoiResult result, int code) { place[0] = result.getPois().get(0); }
			public void onPoiItemDetailSearched(com.amap.api.services.poisearch.PoiItemDetail detail, int code) { }
		});
		poiSearch.searchPOIAsyn();
		settle();
		shadowOf(bind).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("poi", place[0]));
		click(bind.findViewById(R.id.location_bind_select_type_et));
		// The category picker's result is delivered the same way, as a "type" extra on the next
		// started intent.
		shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("type", "购物"));
		((EditText) bind.findViewById(R.id.location_bind_contacts_et)).setText("13912345678");
		screenshot(bind, "location_bind");
		click(bind.findViewById(R.id.common_first_header_llyt_do));
		returnResult(setting, askPlace, bind);
		settle();
		screenshot(setting, "beacon_setting");

		// District and detail are expected to come from the POI the search returned. The
		// coordinates must match its point within 1e-6, while the address name is the typed one.
		assertEquals("故宫店", stored.addressName);
		assertEquals("北京市东城区", stored.district);
		assertEquals("景山前街4号", stored.detail);
		assertEquals("购物", stored.category);
		assertEquals("13912345678", stored.contact);
		assertEquals(place[0].getLatLonPoint().getLatitude(), stored.latitude, 1e-6);
		assertEquals(place[0].getLatLonPoint().getLongitude(), stored.longitude, 1e-6);
		assertEquals("故宫店", location.getText().toString());
	}

	@Test
	public void withoutABeaconTheScreenCloses() {
		// The intent names the screen but carries no "beacon" extra.
		BeaconSettingActivity setting = start(BeaconSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), BeaconSettingActivity.class));
		assertTrue(setting.isFinishing());
	}
}
