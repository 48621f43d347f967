/*
 * Logs in a user who owns three communities on one beacon, in online, exam and froz states. It
 * walks from community management to the user's community list, then into one community's setup
 * and on to its edit screen. Each hop reads the intent the previous screen started and starts it
 * by hand through next. Only the title is changed in the edit, and the test waits until both the
 * store and the still-open setup screen show it.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 12, job 5: my communities listed with their states (from community management); one edited through its setup screen and saved. */
@RunWith(RobolectricTestRunner.class)
public class UserCommunityActivityTest extends CommunityCouponTestBase {

	/**
	 * Asserts that the last screen activity started is cls and returns its intent, so a wrong
	 * target fails at the hop that caused it.
	 */
	private static Intent next(Activity activity, Class<?> cls) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Finds the row showing name, looking in both the left and the right item content of the list.
	 */
	private static View communityRow(Activity activity, String name) {
		return row(activity.findViewById(R.id.user_community_list_view), name,
				R.id.waterfall_item_community_left_llyt_content, R.id.waterfall_item_community_right_llyt_content);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listedWithStatesAndOneEditedThroughItsSetup() throws Exception {
		login("13800000031", "小明", "community:5");
		Store s = Backend.store();
		Store.Beacon b = s.addBeacon(me.id, "店门口", "u", 1, 1, "湖滨", 120.16, 30.25);
		Store.Community online = s.addCommunity(me.id, "在线街友圈", b.id);
		online.description = "旧简介";
		s.addCommunity(me.id, "审核街友圈", b.id).status = "exam";
		s.addCommunity(me.id, "冻结街友圈", b.id).status = "froz";

		ManageCommunityActivity manage = start(ManageCommunityActivity.class, intent(ManageCommunityActivity.class));
		screenshot(manage, "manage_community");
		click(manage.findViewById(R.id.manage_community_rlyt_user));
		final UserCommunityActivity mine = start(UserCommunityActivity.class, next(manage, UserCommunityActivity.class));
		// The list fills after loading, so the test polls until all three communities are present
		// before reading the screen.
		waitFor(() -> items(mine.findViewById(R.id.user_community_list_view)).size() == 3);
		String shown = screen(mine);
		assertTrue(shown, shown.contains(string(R.string.community_exam_tip_str)) && shown.contains(string(R.string.community_froz_tip_str)));
		screenshot(mine, "user_community");

		// A community under exam is refused with the verify toast instead of opening setup; the
		// online one opens it.
		click(communityRow(mine, "审核街友圈"));
		assertEquals(string(R.string.user_community_verify_tip_str), toast());
		click(communityRow(mine, "在线街友圈"));
		final SetupCommunityActivity setup = start(SetupCommunityActivity.class, next(mine, SetupCommunityActivity.class));
		settle();
		screenshot(setup, "setup_community");
		click(setup.findViewById(R.id.common_first_header_iv_do));
		// The header action opens a menu whose first item leads to the edit screen.
		menuItem(0);
		CreateCommunityActivity edit = start(CreateCommunityActivity.class, next(setup, CreateCommunityActivity.class));
		assertEquals("在线街友圈", ((EditText) edit.findViewById(R.id.create_community_edt_title)).getText().toString());
		assertTrue(screen(edit).contains("店门口"));
		screenshot(edit, "edit_community");

		((EditText) edit.findViewById(R.id.create_community_edt_title)).setText("改名街友圈");
		click(edit.findViewById(R.id.common_first_header_tv_do));
		// The save must update the stored community and be redrawn on the setup screen, which was
		// never restarted.
		waitFor(() -> "改名街友圈".equals(online.name) && screen(setup).contains("改名街友圈"));
		// Renaming must leave the description alone and update the community in place, so the
		// count stays 3.
		assertEquals("旧简介", online.description);
		assertEquals(3, s.communities.size());
	}
}
