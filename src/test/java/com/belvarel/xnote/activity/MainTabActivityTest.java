/*
 * Robolectric tests of the tabbed launcher. They check the Application's set-up and the four
 * footer tabs, each hosting a child activity through the LocalActivityManager. They also check
 * that the messages tab sends a logged-out user to LoginActivity. Tests that leave for another
 * screen pause and stop the shared controller first. backToLauncher then hands that screen's start
 * intent back as the platform would: for a singleTask launcher it restarts the same instance with
 * the new intent; otherwise it builds a second launcher.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.XNoteApplication;
import com.belvarel.xnote.provider.ImageProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The launcher: the Application's set-up, the four tabs behind the footer, the login the messages tab needs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabActivityTest {
	/**
	 * Shared by start, backToLauncher and close; close needs every test to have called start.
	 */
	private ActivityController<MainTabActivity> controller;

	/** One launcher at a time, as on a device: the app's singletons keep the listeners of a live one. */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private MainTabActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		Screens.settle();
		return controller.get();
	}

	/** Hands a screen's start of the launcher on as the platform does: a singleTask launcher takes it in the running one. */
	private void backToLauncher(Activity from) throws Exception {
		// The intent the other screen fired, read from its shadow; the other screen must have
		// started something.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The launch mode comes from the manifest through the package manager, so this follows
		// whatever the manifest declares.
		if (from.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			// The launcher was stopped before the other screen opened, so it is restarted, given
			// the intent as onNewIntent and resumed.
			controller.restart().newIntent(intent).resume();
		} else {
			// A separate launcher; the controller field still points at the first one.
			Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		}
		Screens.settle();
	}

	@Test
	public void opensOnTheNotesTabAndTheFooterShowsEachTab() throws Exception {
		Store.User user = Screens.freshUser("13800000001", "secret1", "小明");
		Backend.store().addNote(user.id, "第一篇笔记", "{}");
		// Logging in before start lets the notes tab load this user's note.
		Screens.loginAs("13800000001", "secret1");
		// the manifest's Application ran LoadHandler.Load, which set up the image loader
		assertTrue(RuntimeEnvironment.getApplication() instanceof XNoteApplication);
		assertTrue(ImageProvider.Loader.isInited());

		MainTabActivity tab = start();

		// The launcher opens on the notes tab's activity.
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
		assertTrue(Screens.texts(tab.getTabHost().getCurrentView()).contains("[第一篇笔记]"));
		// Parallel arrays: clicking footer i must show activity i with title i. The order ends on
		// the main tab, so the loop finishes where it began.
		int[] footers = { R.id.common_footer_rlyt_discover, R.id.common_footer_rlyt_messages,
				R.id.common_footer_rlyt_user, R.id.common_footer_rlyt_main };
		String[] titles = { "[商家]", "[消息]", "[我的]", "[精选]" };
		Class<?>[] screens = { MainBusinessActivity.class, NewsActivity.class, UserDetailActivity.class,
				MainActivity.class };
		for (int i = 0; i < footers.length; i++) {
			tab.findViewById(footers[i]).performClick();
			Screens.settle();
			assertEquals(screens[i], tab.getLocalActivityManager().getCurrentActivity().getClass());
			View shown = tab.getTabHost().getCurrentView();
			assertTrue(Screens.texts(shown), Screens.texts(shown).contains(titles[i]));
		}
	}

	@Test
	public void messagesTabAsksALoggedOutUserToLogIn() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		MainTabActivity tab = start();

		// No one is logged in, so this click must not switch tabs.
		tab.findViewById(R.id.common_footer_rlyt_messages).performClick();

		Intent next = shadowOf((Activity) tab).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent carries loginTo set to 1, which the next test feeds straight into
		// LoginActivity.
		assertEquals(1, next.getIntExtra("loginTo", 0));
		// The visible tab is still the notes one.
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
	}

	@Test
	public void loggingInFromTheMessagesTabAndOutInTheSettingsComeBackToTheRunningLauncher() throws Exception {
		Screens.freshUser("13800000001", "secret1", "小明");
		MainTabActivity tab = start();
		tab.findViewById(R.id.common_footer_rlyt_messages).performClick();
		// The launcher is covered by the login screen, so it is paused and stopped as a device
		// would do.
		controller.pause().stop();
		// Started with the very intent the tab fired, so its loginTo extra reaches the login
		// screen.
		LoginActivity login = Screens.start(LoginActivity.class, shadowOf((Activity) tab).getNextStartedActivity());
		Screens.type(login, R.id.new_login_edt_account, "13800000001");
		Screens.type(login, R.id.new_login_edt_password, "secret1");
		Screens.click(login, R.id.new_login_btn_login);
		backToLauncher(login);
		// After logging in, the running launcher shows the messages tab that asked for the login.
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof NewsActivity);

		controller.pause().stop();
		SettingActivity setting = Screens.start(SettingActivity.class, new Intent());
		// Logging out asks for confirmation in a popup before it takes effect.
		Screens.click(setting, R.id.setting_btn_logout);
		Screens.click(Screens.popup(), R.id.delete_note_dialog_btn_sure);
		backToLauncher(setting);
		// After logging out, the launcher lands on the user tab.
		assertTrue(tab.getLocalActivityManager().getCurrentActivity() instanceof UserDetailActivity);
	}
}
