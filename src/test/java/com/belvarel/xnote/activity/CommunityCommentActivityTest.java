/*
 * Drives CommunityCommentActivity on a community that holds one comment by another user. An empty
 * send is refused first. The logged-in user then posts, replies by tapping the other comment's
 * bubble, deletes their own comment from the long-press menu and reports the other one. Each step
 * is checked on the list adapter's item count and on the store's maps, and the newest comment is
 * found with lastId.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 12, job 3: a community's comments: listed, posted, replied to, own one deleted, another's reported. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCommentActivityTest extends CommunityCouponTestBase {

	/**
	 * Set by the test so that bubble can search the started activity's list.
	 */
	private CommunityCommentActivity activity;

	/** The bubble of the comment showing this text (what a user taps or long-presses). */
	private View bubble(String text) {
		// Either bubble id is accepted, so a comment is found on whichever side it is drawn.
		return row(activity.findViewById(R.id.community_comment_listview), text, R.id.comment_box_llyt_left, R.id.comment_box_llyt_right);
	}

	/**
	 * Types into the input and commits; after a bubble tap, the next send goes as a reply.
	 */
	private void send(String text) {
		type(activity, R.id.comment_input_edt_content, text);
		click(activity.findViewById(R.id.comment_input_btn_commit));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postsRepliesDeletesOwnAndReports() throws Exception {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		Store.User other = s.addUser("13800000022", "secret1", "路人");
		Store.Community c = s.addCommunity(owner.id, "湖滨街友圈");
		Store.Comment first = new Store.Comment();
		first.id = s.nextId();
		first.userId = other.id;
		first.communityId = c.id;
		first.content = "路人的评论";
		first.createTime = Store.now();
		s.comments.put(first.id, first);
		// Logs in as a third user after seeding, so the seeded comment is not the logged-in user's
		// own.
		login("13800000031", "小明");

		activity = start(CommunityCommentActivity.class,
				intent(CommunityCommentActivity.class).putExtra("community", community(c.id)));
		final View shown = activity.findViewById(R.id.community_comment_listview);
		waitFor(() -> items(shown).size() == 1);
		// Commit with nothing typed yet.
		click(activity.findViewById(R.id.comment_input_btn_commit));
		assertEquals("评论内容不能为空", toast());

		send("我的评论");
		waitFor(() -> items(shown).size() == 2);
		// lastId takes the largest key, which the test treats as the comment just posted.
		Store.Comment mine = s.comments.get(lastId(s));
		assertEquals("我的评论", mine.content);
		assertEquals(me.id, mine.userId);

		// The tap marks that comment as the target of the next send, which replyTo confirms below.
		click(bubble("路人的评论"));
		send("回复路人");
		waitFor(() -> items(shown).size() == 3);
		assertEquals(first.id, s.comments.get(lastId(s)).replyTo);
		screenshot(activity, "community_comment");

		assertTrue(bubble("我的评论").performLongClick());
		// The menu for one's own comment hides report; for another user's comment it hides delete.
		assertEquals(View.GONE, popup().findViewById(R.id.comment_menu_dialog_btn_report).getVisibility());
		click(popup().findViewById(R.id.comment_menu_dialog_btn_delete));
		waitFor(() -> items(shown).size() == 2);
		assertTrue(!s.comments.containsKey(mine.id));

		assertTrue(bubble("路人的评论").performLongClick());
		assertEquals(View.GONE, popup().findViewById(R.id.comment_menu_dialog_btn_delete).getVisibility());
		click(popup().findViewById(R.id.comment_menu_dialog_btn_report));
		waitFor(() -> s.reports.size() == 1);
		assertEquals("cmt", s.reports.get(0).type);
		assertEquals(first.id, s.reports.get(0).id);
	}

	/**
	 * Returns 0 when there are no comments; for keys 5, 9 and 7 it returns 9.
	 */
	private static int lastId(Store s) {
		int last = 0;
		for (int id : s.comments.keySet()) last = Math.max(last, id);
		return last;
	}
}
