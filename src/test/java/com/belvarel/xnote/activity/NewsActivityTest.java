/*
 * Tests of the messages tab. The first test makes a second user like and comment on the owner's
 * note through AppHandler directly, switches the session to the owner, then opens NewsActivity and
 * reads its list. The second opens the screen with no one logged in. The controller field is
 * shared with the @After hook that winds the activity down.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.RequestComment;
import com.belvarel.xnote.model.RequestLike;
import com.belvarel.xnote.view.WaterfallListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** The messages tab: what other users did to one's notes, as the stand-in tells it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsActivityTest {
	/**
	 * Set by start; close needs every test to have called it.
	 */
	private ActivityController<NewsActivity> controller;

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private NewsActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(NewsActivity.class).setup();
		Screens.settle();
		return controller.get();
	}

	@Test
	public void listsTheLikeAndCommentOfAnotherUser() throws Exception {
		Store.User owner = Screens.freshUser("13800000001", "secret1", "小明");
		Backend.store().addUser("13800000002", "secret2", "小红");
		// The note the other user will act on.
		int note = Backend.store().addNote(owner.id, "周末去爬山", "{}").id;
		Screens.loginAs("13800000002", "secret2");
		RequestLike like = new RequestLike();
		like.setId(note);
		like.setCommand(false);
		// The returned result must report done, so the like is stored before the session changes.
		assertTrue(AppHandler.getInstance().excuteLike(like).isDone());
		RequestComment comment = new RequestComment();
		comment.setId(note);
		comment.setComment("风景真好");
		comment.setCommand(false);
		comment.setReply(false);
		assertTrue(AppHandler.getInstance().publishComment(comment).isDone());
		// Logging out first, so the next login replaces the commenter's session with the owner's.
		AppHandler.getInstance().logout(RuntimeEnvironment.getApplication());
		Screens.loginAs("13800000001", "secret1");

		NewsActivity news = start();

		WaterfallListView list = (WaterfallListView) news.findViewById(R.id.news_listview);
		// One like and one comment make two entries.
		assertEquals(2, list.getAdapter().getCount());
		String shown = Screens.texts(list);
		assertTrue(shown, shown.contains("[小红 评论了你的 周末去爬山][风景真好]") && shown.contains("[小红 赞了你的 周末去爬山]"));
	}

	@Test
	public void loggedOutItShowsTheFailureTip() throws Exception {
		// An account exists but no one is logged in, so loading the messages fails.
		Screens.freshUser("13800000001", "secret1", "小明");

		NewsActivity news = start();

		// A failed load leaves the list empty and raises the failure toast.
		assertEquals(0, ((WaterfallListView) news.findViewById(R.id.news_listview)).getAdapter().getCount());
		assertEquals("消息加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
