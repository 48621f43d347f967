/*
 * Tests the place screens. A photo with GPS in EditNoteActivity shows an address, and tapping it
 * opens SearchLocationActivity with that address and the beacon; the nearby place picked there
 * comes back. CreateLocationActivity needs a name, takes a district from LocationPickerActivity
 * and a type from TypePickerActivity, and returns the new place's name. Pickers are driven by
 * tapping their rows, and each result is handed back to its caller with returnResult.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Places through the AMap stand-in: a photo's GPS turned into an address, places nearby; provinces, cities, districts; a new place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class PlacesTest extends NoteTestBase {

	/** Clicks the row of a ListView that shows this text. */
	private static void pick(ListView list, String text) {
		// findText returns the view holding the text, which may lie deep in a row, so the loop
		// climbs to the list's direct child: the row itself.
		View row = findText(list, text);
		while (row.getParent() != list) row = (View) row.getParent();
		// Child indexes count from the first visible row, so that row's position is added: with
		// rows 3 to 8 shown and the row as child 2, the position is 5.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		// performItemClick returns true only when an item click listener ran, so the pick surely
		// reached the screen.
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
	}

	@Test
	public void photoGpsBecomesAnAddressAndPlacesNearbyAreListed() throws Exception {
		login("13800000001", "小明");
		// The photo's location must turn into the address checked in the list's second row.
		String path = photoAtTheBund("bund.jpg", Color.GREEN);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(path)));
		final EditNoteActivity edit = start(EditNoteActivity.class, intent);
		final ListView blocks = (ListView) edit.findViewById(R.id.editnote_lv_lists);
		// The address is looked up later, so the test waits until the row shows it.
		waitFor(() -> findText(blocks.getChildAt(1), "外滩") != null);

		click(blocks.getChildAt(1).findViewById(R.id.note_item_address));
		// The address tap asks SearchLocationActivity for a result, sending the current address as
		// "location" and the beacon with the photo's GPS.
		Intent nearby = shadowOf(edit).peekNextStartedActivityForResult().intent;
		assertEquals("外滩", nearby.getStringExtra("location"));
		assertTrue(((BeaconModel) nearby.getSerializableExtra("beacon")).getGps() != null);
		final SearchLocationActivity search = start(SearchLocationActivity.class, nearby);
		final ListView places = (ListView) search.findViewById(R.id.search_location_result_lv);
		waitFor(() -> findText(places, "豫园") != null);
		screenshot(search, "search_location");
		pick(places, "豫园");
		assertEquals("豫园", shadowOf(search).getResultIntent().getStringExtra("location"));
	}

	/** Steps a picker to its next value, as a tap on the row below the shown one does. */
	private static void next(View picker) {
		// Child 1 holds the shown value, as shown() reads it, and child 2 the next one.
		click(((android.view.ViewGroup) picker).getChildAt(2));
	}

	private static String shown(View picker) {
		return ((TextView) ((android.view.ViewGroup) picker).getChildAt(1)).getText().toString();
	}

	@Test
	public void newPlaceWithItsDistrictAndType() throws Exception {
		login("13800000001", "小明");
		CreateLocationActivity create = start(CreateLocationActivity.class, new Intent());
		click(create.findViewById(R.id.common_first_header_llyt_do));
		// With no name typed, saving must only show the toast and set no result.
		assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(create).getResultIntent());
		type(create.findViewById(R.id.create_location_location_name_et), "漫时光咖啡(东门店)");

		click(create.findViewById(R.id.create_location_pick_location_et));
		final LocationPickerActivity districts = start(LocationPickerActivity.class, shadowOf(create).peekNextStartedActivityForResult().intent);
		final View province = districts.findViewById(R.id.location_picker_province), city = districts.findViewById(R.id.location_picker_city),
				district = districts.findViewById(R.id.location_picker_district);
		// Province data loads later, starting with the first entry.
		waitFor(() -> shown(province).equals("北京市"));
		// Two steps go from the first province to the third. Changing the province resets its city
		// to the first one, which is checked next.
		next(province);
		next(province);
		waitFor(() -> shown(province).equals("广东省") && shown(city).equals("广州市"));
		// Stepping the city resets the district to that city's first one.
		next(city);
		waitFor(() -> shown(city).equals("深圳市") && shown(district).equals("福田区"));
		// This district step is undone by the province change below, which takes the new city's
		// first district.
		next(district);
		// a new province: its only city and that city's first district are the ones taken
		next(province);
		next(province);
		waitFor(() -> shown(province).equals("四川省") && shown(city).equals("成都市"));
		screenshot(districts, "location_picker");
		// Confirming hands back province, city and district joined with no separator, and the
		// field shows them that way.
		click(districts.findViewById(R.id.timepicker_do));
		returnResult(create, districts);
		assertEquals("四川省成都市青羊区", ((TextView) create.findViewById(R.id.create_location_pick_location_et)).getText().toString());

		click(create.findViewById(R.id.create_location_pick_type_et));
		TypePickerActivity types = start(TypePickerActivity.class, shadowOf(create).peekNextStartedActivityForResult().intent);
		// Confirming without moving the type picker takes its first type.
		click(types.findViewById(R.id.typepicker_do));
		returnResult(create, types);
		assertEquals("美食", ((TextView) create.findViewById(R.id.create_location_pick_type_et)).getText().toString());
		screenshot(create, "create_location");

		// Once name, district and type are set, saving returns the typed name as "location".
		click(create.findViewById(R.id.common_first_header_llyt_do));
		assertEquals("漫时光咖啡(东门店)", shadowOf(create).getResultIntent().getStringExtra("location"));
	}
}
