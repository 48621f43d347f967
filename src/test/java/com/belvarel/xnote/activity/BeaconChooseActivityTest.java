/*
 * Checks the beacon chooser. Tapping a beacon without a place shows a confirm popup, and
 * confirming it starts the settings screen for that beacon. Tapping a placed beacon instead
 * finishes the chooser with RESULT_OK and the beacon as the "beacon" serializable extra. Positions
 * follow newest-first order, so position 0 is the beacon added last.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BeaconModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconChooseActivityTest extends BeaconWeixinTestBase {

	@Test
	public void aPlacedBeaconIsReturnedAndAnUnplacedOneLeadsToItsSettings() throws Exception {
		Store.Beacon placed = Backend.store().addBeacon(me.id, "门店", UUID, 1, 1, "人民路店", 121.47, 31.23);
		// Detail and contact are filled along with address and coordinates, so this beacon is
		// treated as placed. The second one has no address and NaN coordinates.
		placed.detail = "人民路1号";
		placed.contact = "13912345678";
		Store.Beacon unplaced = Backend.store().addBeacon(me.id, "仓库", UUID, 1, 2, null, Double.NaN, Double.NaN);
		BeaconChooseActivity activity = start(BeaconChooseActivity.class, new Intent());
		settle();
		screenshot(activity, "beacon_choose");
		ListView list = activity.findViewById(R.id.beacon_choose_list_view);
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0); // the newest first: the unplaced one
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		Intent setting = shadowOf(activity).getNextStartedActivity();
		assertEquals(BeaconSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals(unplaced.id, ((BeaconModel) setting.getSerializableExtra("beacon")).getId());

		// Position 1 is the earlier, placed beacon. No popup is clicked, and the result is
		// expected to be set directly on the chooser.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(placed.id, ((BeaconModel) shadowOf(activity).getResultIntent().getSerializableExtra("beacon")).getId());
	}
}
