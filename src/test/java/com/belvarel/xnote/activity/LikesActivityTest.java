/*
 * Checks that the like list in a note's browse screen leads, through its more button, to a likes
 * screen that lists all twelve likers, and that the likes screen closes when started without
 * extras. Likes are written straight into the store, each from a newly added user, before the
 * browse screen is opened.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The likes of a note: the browse screen's "more" opens the list of everyone who likes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class LikesActivityTest extends NoteTestBase {

	/**
	 * Depth-first search for the first ImageButton under the view. It returns the view itself if
	 * that is an ImageButton, and null when there is none. The test treats this first ImageButton
	 * as the more button.
	 */
	private static ImageButton moreButton(View view) {
		if (view instanceof ImageButton) return (ImageButton) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageButton found = moreButton(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void moreOpensEveryLiker() throws Exception {
		Store.User author = login("13800000001", "小明");
		Store.Note n = note(author.id, "春游", block("湖边的柳树"));
		Store s = Backend.store();
		for (int i = 1; i <= 12; i++) {
			Store.Like like = new Store.Like();
			like.id = s.nextId(); like.articleId = n.id; like.createTime = Store.now();
			// Each liker gets a distinct phone built from i%10 followed by i: i=3 gives
			// 139000000033, and i=12 gives 1390000000212.
			like.userId = s.addUser("1390000000" + (i % 10) + i, "secret", "粉丝" + i).id;
			s.likes.put(like.id, like);
		}
		Intent intent = new Intent();
		intent.putExtra("note", feedNote(n.id));
		NormalBrowseActivity browse = start(NormalBrowseActivity.class, intent);
		final View likeList = browse.findViewById(R.id.normal_browse_note_likelist_view);
		// The like list fills asynchronously, so the wait is for it to be visible and to contain
		// an ImageButton.
		waitFor(() -> likeList.getVisibility() == View.VISIBLE && moreButton(likeList) != null);
		click(moreButton(likeList));
		Intent likes = shadowOf(browse).getNextStartedActivity();
		assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());

		LikesActivity activity = start(LikesActivity.class, likes);
		settle();
		String shown = texts(activity.findViewById(R.id.like_list_view));
		// The bracketed form keeps 粉丝1 from matching inside 粉丝12, and the whole shown text is the
		// failure message.
		for (int i = 1; i <= 12; i++) assertTrue(shown, shown.contains("[粉丝" + i + "]"));
		screenshot(activity, "likes");
	}

	@Test
	public void withoutExtrasTheScreenCloses() {
		// The intent is explicit and carries no extras at all.
		LikesActivity likes = start(LikesActivity.class, new Intent(RuntimeEnvironment.getApplication(), LikesActivity.class));
		assertTrue(likes.isFinishing());
	}
}
