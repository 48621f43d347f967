/*
 * fill opens CreateCommunityActivity and answers each picker it starts, in turn: the chooser with
 * a PNG cover, the content editor with the description and the beacon chooser with a beacon bound
 * in the store. The name is set directly. Each click must come before its answer, since answer
 * takes the next activity started for a result and checks its class. The header button then
 * submits, and the store is polled for the result.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.belvarel.xnote.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Store;

/** Issue 12, job 4: creating a community: cover uploaded, name, description, beacons; the limit's code; an empty name refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateCommunityActivityTest extends CommunityCouponTestBase {

	private CreateCommunityActivity fill(String name) throws Exception {
		// The beacon belongs to the logged-in user, so beacon() finds it in the bind list; fill
		// must run after login.
		Store.Beacon b = Backend.store().addBeacon(me.id, "店门口", "u", 1, 1, "湖滨", 120.16, 30.25);
		CreateCommunityActivity activity = start(CreateCommunityActivity.class, intent(CreateCommunityActivity.class));
		click(activity.findViewById(R.id.create_community_rlyt_add_cover));
		answer(activity, ChooseActivity.class, new Intent().putStringArrayListExtra("imagesPath",
				new ArrayList<String>(Arrays.asList(photo("cover")))));
		((EditText) activity.findViewById(R.id.create_community_edt_title)).setText(name);
		click(activity.findViewById(R.id.create_community_rlyt_summary));
		answer(activity, ContentEditActivity.class, new Intent().putExtra("content", "湖边的邻居们"));
		click(activity.findViewById(R.id.create_community_rlyt_add_beacons));
		answer(activity, BeaconChooseActivity.class, new Intent().putExtra("beacon", beacon(b.id)));
		return activity;
	}

	@Test
	public void createsTheCommunityWithItsUploadedCoverAndBeacon() throws Exception {
		login("13800000031", "小明", "community:2");
		CreateCommunityActivity activity = fill("湖滨街友圈");

		click(activity.findViewById(R.id.common_first_header_tv_do));
		// The activity finishes at once while creation and the cover upload go on in the
		// background, so the store is polled below.
		assertTrue(activity.isFinishing());
		final Store s = Backend.store();
		waitFor(() -> s.communities.size() == 1 && string(R.string.create_community_create_success_tip).equals(toast()));
		// the upload thread that showed the toast ends instead of looping in it
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(st -> Arrays.toString(st).contains("AppHandler.showToast")));
		// The only community in the store.
		Store.Community c = s.communities.values().iterator().next();
		assertEquals("湖滨街友圈", c.name);
		assertEquals("湖边的邻居们", c.description);
		// The cover is stored as an uploaded image owned by the user.
		assertEquals(me.id, s.images.get(c.coverId).userId);
		assertEquals(1, c.beaconIds.size());
		assertEquals("店门口", s.beacons.get(c.beaconIds.get(0)).name);
	}

	@Test
	public void theLimitsCodeIsShownAndAnEmptyNameRefused() throws Exception {
		login("13800000031", "小明", "community:1");
		// An existing community, so with this login the second one hits the limit.
		Backend.store().addCommunity(me.id, "已有的街友圈");
		CreateCommunityActivity activity = fill("");
		click(activity.findViewById(R.id.common_first_header_tv_do));
		// The empty name is checked before any request, so the toast is there at once.
		assertEquals(string(R.string.create_community_check_title_str), toast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.create_community_edt_title)).setText("第二个街友圈");
		click(activity.findViewById(R.id.common_first_header_tv_do));
		waitFor(() -> string(R.string.create_community_create_limit_tip).equals(toast()));
		// Only the pre-existing community remains.
		assertEquals(1, Backend.store().communities.size());
	}
}
