/*
 * Exercises the browse screen under a 360x1200 dp configuration. One test builds a note with two
 * image blocks and a comment by another user, then opens it and waits until the photo list shows
 * the second caption. It then likes the note, opens the danmu input, and waits for the existing
 * comment in the danmu layer. Finally it posts a new comment and checks that the comment button
 * opens the comment screen. The other test opens the screen with no note extra and expects the
 * danmu button to leave the input hidden.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The older browse screen: the note's timeline beside its photos, like, and a comment sent as a danmu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class BrowseActivityTest extends NoteTestBase {

	@Test
	public void timelineLikeAndComment() throws Exception {
		Store.User author = login("13800000001", "小明");
		final Store.Note n = note(author.id, "春游", block("湖边的柳树", image(author.id, Color.GREEN)), block("傍晚的晚霞", image(author.id, Color.RED)));
		comment(Backend.store().addUser("13800000002", "secret2", "小红").id, n.id, "好美的地方");
		Intent intent = new Intent();
		intent.putExtra("note", feedNote(n.id));
		final BrowseActivity activity = start(BrowseActivity.class, intent);
		final View timeline = activity.findViewById(R.id.timeline), photos = activity.findViewById(R.id.photol_list);
		// Waiting for the last block's caption shows the photo list has loaded both blocks.
		waitFor(() -> findText(photos, "傍晚的晚霞") != null);
		// The timeline's text doubles as the failure message, so a failed check prints what the
		// timeline held.
		assertTrue(texts(timeline), texts(timeline).length() > 0);
		assertEquals("春游", ((android.widget.TextView) activity.findViewById(R.id.common_first_header_tv_title)).getText().toString());
		screenshot(activity, "browse");

		click(activity.findViewById(R.id.browse_zan_button));
		waitFor(() -> {
			// The like is written asynchronously. The loop scans every stored like for one on this
			// note with status "actd".
			for (Store.Like l : Backend.store().likes.values()) if (l.articleId == n.id && l.status.equals("actd")) return true;
			return false;
		});

		click(activity.findViewById(R.id.tm_button));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.browse_dnamu_input).getVisibility());
		waitFor(() -> findText(activity.findViewById(R.id.danmu_layer), "好美的地方") != null);
		type(activity.findViewById(R.id.browse_input_edt_content), "真好看");
		click(activity.findViewById(R.id.browse_input_btn_commit));
		// Success means a comment with this content exists in the backend store, not just on
		// screen.
		waitFor(() -> Backend.store().comments.values().stream().anyMatch(c -> c.content.equals("真好看")));

		click(activity.findViewById(R.id.pl_button));
		assertEquals(CommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutANoteTheDanmuButtonDoesNothing() throws Exception {
		login("13800000001", "小明");
		BrowseActivity activity = start(BrowseActivity.class, new Intent());
		click(activity, R.id.tm_button);
		assertEquals(View.GONE, activity.findViewById(R.id.browse_dnamu_input).getVisibility());
	}
}
