/*
 * Checks the community browse screen. The community has a description and one note; the waterfall
 * must list that note, and the screen text must contain the name and the formatted summary. The
 * first like, tapped before login(), is stored with user id 0 and switches the button to the
 * pressed drawable. After logging in and reopening, a second like appears in the like list with
 * the user's nick. Last, committing an empty comment from the danmu input must show a toast.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.view.NoteLikeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 12, job 2: a community's cover, description and notes; liking it anonymously and logged in; its likes. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCommunityActivityTest extends CommunityCouponTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheCommunityAndItsNotesAndTakesLikes() throws Exception {
		Store s = Backend.store();
		Store.User owner = s.addUser("13800000021", "secret1", "店主");
		Store.Community c = s.addCommunity(owner.id, "湖滨街友圈");
		c.description = "西湖边的街坊";
		// addNote returns the stored note, so its community id is set in place to tie it to this
		// community.
		s.addNote(owner.id, "湖边散步", "{}").communityId = c.id;

		BrowseCommunityActivity activity = start(BrowseCommunityActivity.class,
				intent(BrowseCommunityActivity.class).putExtra("community", community(c.id)));
		final View notes = activity.findViewById(R.id.browse_community_waterfall);
		waitFor(() -> items(notes).size() == 1);
		assertEquals("湖边散步", ((BaseNote) items(notes).get(0)).getTitle());
		String shown = screen(activity);
		assertTrue(shown, shown.contains("湖滨街友圈") && shown.contains(string(R.string.setup_community_summary_str, "西湖边的街坊")));
		screenshot(activity, "browse_community");

		ImageButton like = (ImageButton) activity.findViewById(R.id.cover_header_like_btn);
		click(like);
		// Comparing the drawable's source resource shows the button switched to the pressed image
		// once the like was handled.
		waitFor(() -> R.drawable.cover_header_like_press == shadowOf(like.getDrawable()).getCreatedFromResId());
		Store.Like anonymous = s.likes.values().iterator().next();
		assertEquals(c.id, anonymous.communityId);
		assertEquals(0, anonymous.userId);

		login("13800000031", "小明");
		activity = start(BrowseCommunityActivity.class,
				intent(BrowseCommunityActivity.class).putExtra("community", community(c.id)));
		final NoteLikeListView likes = (NoteLikeListView) activity.findViewById(R.id.community_detail_likelist_view);
		click(activity.findViewById(R.id.cover_header_like_btn));
		waitFor(() -> likes.getLikes() != null && likes.getLikes().size() == 1);
		assertEquals("小明", likes.getLikes().get(0).getUser().getNick());
		// Both likes remain in the store: the anonymous one and the logged-in user's.
		assertEquals(2, s.likes.size());

		click(activity.findViewById(R.id.cover_header_danmu_btn));
		click(activity.findViewById(R.id.comment_input_btn_commit));
		// Commit is tapped without typing anything, so the toast is the empty-content message.
		assertEquals("评论内容不能为空", toast());
	}
}
