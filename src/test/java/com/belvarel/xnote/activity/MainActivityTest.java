/*
 * Starts the main feed through an ActivityController kept in a field, so that it can be shut down
 * after each test. It checks the chosen and latest lists against notes written into the store.
 * With twelve notes each list shows ten at first, the chosen list reaches all twelve after
 * scrolling loads more, and a tap on a latest item opens the browse screen with that note. A
 * second test points the HTTP proxy port at 1 so that loading fails, and expects an empty list and
 * a failure toast.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.view.WaterfallListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** The notes feed: the chosen and latest lists from the stand-in, paging, opening a note, an unreachable server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Set by start and used by close, so every test must call start before close runs.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void close() {
		// Pauses, stops and destroys the screen after each test.
		controller.pause().stop().destroy();
	}

	private MainActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.settle();
		return controller.get();
	}

	@Test
	public void chosenAndLatestListNotesPageOnAndOpenOne() throws Exception {
		Store.User author = Screens.freshUser("13800000002", "secret1", "作者甲");
		for (int i = 1; i <= 12; i++) {
			Backend.store().addNote(author.id, "笔记" + i, "{}");
		}
		MainActivity main = start();

		WaterfallListView chosen = (WaterfallListView) main.findViewById(R.id.main_chosen_waterfall);
		// Ten of the twelve notes load at first, including the newest, note 12.
		assertEquals(10, chosen.getAdapter().getCount());
		assertTrue(Screens.texts(chosen).contains("[笔记12]"));
		assertTrue(Screens.texts(chosen).contains("[作者甲]"));
		// Scrolls at most 20 times, stopping early once getLoadStatus turns true.
		for (int i = 0; i < 20 && !chosen.getLoadStatus(); i++) {
			Screens.scrollUp(chosen);
		}
		Screens.settle();
		assertEquals(12, chosen.getAdapter().getCount());
		// Item 11 is the last one and holds note 1, so the list runs newest first.
		assertEquals("笔记1", ((BaseNote) chosen.getAdapter().getItem(11)).getTitle());

		((LinearLayout) main.findViewById(R.id.tab_header_llyt)).getChildAt(1).performClick();
		Screens.settle();
		WaterfallListView latest = (WaterfallListView) main.findViewById(R.id.main_lasted_waterfall);
		assertEquals(10, latest.getAdapter().getCount());
		assertTrue(Screens.texts(latest).contains("[笔记12]"));

		latest.findViewById(R.id.waterfall_item_main_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NormalBrowseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("笔记12", ((BaseNote) open.getSerializableExtra("note")).getTitle());
	}

	@Test
	public void unreachableServerShowsTheFailureTip() throws Exception {
		Screens.freshUser("13800000002", "secret1", "作者甲");
		// Port 1 as the HTTP proxy port makes the feed requests fail.
		System.setProperty("http.proxyPort", "1");
		try {
			MainActivity main = start();
			assertEquals(0, ((WaterfallListView) main.findViewById(R.id.main_chosen_waterfall)).getAdapter().getCount());
		} finally {
			// Backend.start is in finally, so it runs even when the assertion above fails.
			Backend.start();
		}
		// The toast is checked after the finally block, once the failed load has shown it.
		assertEquals("笔记加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}
}
