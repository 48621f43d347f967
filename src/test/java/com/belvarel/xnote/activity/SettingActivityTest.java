/*
 * Drives the settings screen under Robolectric for a logged-in user, taps its rows, and checks two
 * things: the screen each row starts, and what it leaves in the backend store or in the app's
 * login state. Each test builds its account and logs in through start before the activity is
 * created, so the settings screen has the session from its first lifecycle call. The
 * network-address test instead creates its screen with no login. Robolectric records started
 * activities rather than launching them, so each screen a row opens is started by hand from the
 * recorded intent.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** The settings and the screens they open: logout, the shield list, feedback, about, the network address. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Kept so a test can edit this account's blacklist before opening a screen that reads it.
	 */
	private Store.User user;

	/**
	 * Login comes before setupActivity so the screen is created, started and resumed with the
	 * session already in place.
	 */
	private SettingActivity start() {
		user = Screens.freshUser("13800000001", "secret1", "小明");
		Screens.loginAs("13800000001", "secret1");
		return Robolectric.setupActivity(SettingActivity.class);
	}

	/** Taps a settings row and starts the screen it asks for. */
	private static <T extends Activity> T open(SettingActivity setting, int row, Class<T> screen) throws Exception {
		// A wrong row or a row that starts a different class fails at the name comparison, before
		// any cast to screen.
		Screens.click(setting, row);
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Screens.start(screen, next);
		// The returned screen has been settled, so a caller can read its lists and texts right
		// away.
		Screens.settle();
		return activity;
	}

	@Test
	public void logoutAfterConfirmingReturnsToTheTabs() throws Exception {
		SettingActivity setting = start();

		Screens.click(setting, R.id.setting_btn_logout);
		// The logout confirmation uses the delete-note dialog's ids for its tip and its sure
		// button.
		assertEquals("确定要退出登录吗？", Screens.popupText(R.id.delete_note_dialog_tip_tv));
		Screens.click(Screens.popup(), R.id.delete_note_dialog_btn_sure);

		// Confirming must do three things: clear the login state, start the tab screen and finish
		// settings.
		assertFalse(AppHandler.getInstance().isLogin());
		assertEquals(MainTabActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void theShieldListListsBlockedUsersAndUnblocksOne() throws Exception {
		SettingActivity setting = start();
		Store.User first = Backend.store().addUser("13800000002", "secret2", "小红");
		Store.User second = Backend.store().addUser("13800000003", "secret3", "小刚");
		// Both accounts are blocked before the shield screen opens, so its list must show exactly
		// 2 rows.
		user.blacklist.add(first.id);
		user.blacklist.add(second.id);

		ShieldActivity shield = open(setting, R.id.setting_rlyt_shield_layout, ShieldActivity.class);
		ListView list = (ListView) shield.findViewById(R.id.shiled_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Screens.texts(list).contains("[小红]"));
		// Unblocking row 0 must drop that user from the adapter and from the blacklist, leaving
		// one row.
		list.getChildAt(0).findViewById(R.id.delete_button).performClick();
		Screens.settle();

		assertEquals(1, list.getAdapter().getCount());
		// A row's texts come back bracketed, so removing the button's bracketed label leaves only
		// the name.
		assertEquals("[小刚]", Screens.texts(list.getChildAt(0)).replace("[解除屏蔽]", ""));
		assertFalse(user.blacklist.contains(first.id));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		SettingActivity setting = start();

		FeedBackActivity feedback = open(setting, R.id.setting_rlyt_comment_layout, FeedBackActivity.class);
		Screens.type(feedback, R.id.feedback_comment_et, "希望能加夜间模式");
		Screens.type(feedback, R.id.feedback_contact_info_et, "xiao-ming@mail.sub-x.example.com");
		Screens.click(feedback, R.id.feedback_commit_btn);

		assertEquals("谢谢你的意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// Saved only if some statistics row has the feedback path and carries the typed comment
		// among its values; |= keeps an earlier hit from being lost to later rows.
		boolean saved = false;
		for (java.util.Map<String, String> row : Backend.store().statistics) {
			saved |= row.get("path").equals("/statis/feedback/save") && row.containsValue("希望能加夜间模式");
		}
		assertTrue(saved);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingActivity setting = start();

		AboutActivity about = open(setting, R.id.setting_rlyt_about_layout, AboutActivity.class);

		// The about screen shows the version after its label, while the settings row shows the
		// bare version.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.setting_tv_about)).getText().toString());
	}

	@Test
	public void setNetworkAsksForAnAddressThenReturnsToLogin() throws Exception {
		// Only the account is made; the network screen is built with no login.
		Screens.freshUser("13800000001", "secret1", "小明");
		SetNetworkActivity network = Robolectric.setupActivity(SetNetworkActivity.class);

		// With the address empty, the tap only shows a toast; the second tap, with an address
		// typed, starts login.
		Screens.click(network, R.id.set_network_btn_sure);
		assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
		Screens.type(network, R.id.set_network_edt_address, "dev.notes.example");
		Screens.click(network, R.id.set_network_btn_sure);

		Intent next = shadowOf(network).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The loginTo extra is 4 here and 2 when the user page asks for login, so each caller
		// passes its own value.
		assertEquals(4, next.getIntExtra("loginTo", 0));
		assertTrue(network.isFinishing());
	}
}
