/*
 * Robolectric tests of the points page, GuangDianActivity, and the pages it leads to. They use the
 * test user me and the helpers from BeaconWeixinTestBase. The open helper clicks a row, checks
 * which activity was started, starts it, screenshots it and returns it, so that an opened page can
 * open the next one.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.finals.UrlFinals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The points page and its sub pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuangDianActivityTest extends BeaconWeixinTestBase {

	/**
	 * Fails unless the click started exactly the given page class.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> page) throws Exception {
		click(from.findViewById(row));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		T opened = start(page, next);
		screenshot(opened, page.getSimpleName());
		return opened;
	}

	@Test
	public void pointsPageShowsThePointsAndLeadsToItsSubPages() throws Exception {
		// The points are set before the page starts, so it loads with 42.
		me.points = 42;
		GuangDianActivity points = start(GuangDianActivity.class, new Intent());
		settle();
		screenshot(points, "guangdian_guide");
		assertEquals("42", ((TextView) points.findViewById(R.id.guangdian_tv_point)).getText().toString());

		click(points.findViewById(R.id.guangdian_rlyt_auto_sign)); // the first visit's guide
		screenshot(points, "guangdian");
		// Unticking auto sign asks for confirmation in a popup; only after its sure button does
		// the app-wide status turn false.
		click(points.findViewById(R.id.guangdian_cb_auto_sign));
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		assertFalse(app().getAutoSignStatus());

		GuangDianNoteActivity note = open(points, R.id.guangdian_rlyt_note, GuangDianNoteActivity.class);
		// The note page leads on to the beacon page, which is why open accepts any activity as its
		// source.
		open(note, R.id.guangdian_note_btn_relate, GuangDianBeaconActivity.class);
		open(points, R.id.guangdian_rlyt_sign, GuangDianSignActivity.class);
		open(points, R.id.guangdian_rlyt_friends, GuangDianFriendsActivity.class);
	}

	@Test
	public void friendsPageInvitesWithTheUsersLink() throws Exception {
		GuangDianFriendsActivity friends = start(GuangDianFriendsActivity.class, new Intent());
		click(friends.findViewById(R.id.guangdian_friends_btn_invite));
		GridView grid = (GridView) popup().findViewById(R.id.share_gridview);
		grid.performItemClick(null, 2, 2); // Sina, a web share
		// Running the main looper lets the share finish and write its log entry before the log is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		// The first entry under the share tag must hold the invite URL with the user's id appended
		// to it.
		String post = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		assertTrue(post, post.contains(UrlFinals.FRIENDS_INVITE_URL + me.id));
	}
}
