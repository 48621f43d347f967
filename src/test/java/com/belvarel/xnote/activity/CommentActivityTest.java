/*
 * Drives CommentActivity under Robolectric against the store behind Backend. Another user's
 * comment is seeded on that user's note. The logged-in user then posts a comment, deletes it with
 * its row's delete button and sends whitespace only. Rows are found by their shown text, and each
 * asynchronous step is awaited with waitFor before the next one starts.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** The comment list that BrowseActivity opens: list, post, delete own; an empty comment is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest extends NoteTestBase {

	@Test
	public void listPostDeleteAndRefuseEmpty() throws Exception {
		// The comments this activity posts belong to the logged-in user, and that ownership is
		// what shows the delete button on a row.
		Store.User author = login("13800000001", "小明");
		Store.User other = Backend.store().addUser("13800000002", "secret2", "小红");
		Store.Note n = note(other.id, "春游", block("湖边的柳树"));
		Store.Comment c = new Store.Comment();
		// The comment goes straight into the store's map, so the activity's first load must list
		// it; articleId ties it to the note the intent carries.
		c.id = Backend.store().nextId(); c.userId = other.id; c.articleId = n.id; c.content = "欢迎来玩"; c.createTime = Store.now();
		Backend.store().comments.put(c.id, c);
		Intent intent = new Intent();
		intent.putExtra("noteInfo", feedNote(n.id));
		CommentActivity activity = start(CommentActivity.class, intent);
		final ViewGroup list = (ViewGroup) activity.findViewById(R.id.comment_listview);
		waitFor(() -> findText(list, "欢迎来玩") != null);

		type(activity.findViewById(R.id.input_edt_content), "一定去");
		click(activity.findViewById(R.id.input_btn_commit));
		waitFor(() -> findText(list, "一定去") != null);
		screenshot(activity, "comment");
		// only the own comment offers delete
		View mine = (View) findText(list, "一定去").getParent().getParent();
		// Two getParent steps climb from the text view to the row that holds the delete button, so
		// this depends on that layout depth.
		assertEquals(View.GONE, ((View) findText(list, "欢迎来玩").getParent().getParent()).findViewById(R.id.comment_delete_button).getVisibility());
		click(mine.findViewById(R.id.comment_delete_button));
		// Both the store and the list are awaited; after the deletion only the seeded comment
		// remains, hence size 1.
		waitFor(() -> Backend.store().comments.size() == 1 && findText(list, "一定去") == null);

		// Two spaces: the activity must treat whitespace-only input as empty and refuse it.
		type(activity.findViewById(R.id.input_edt_content), "  ");
		click(activity.findViewById(R.id.input_btn_commit));
		// Runs pending work, so a comment sent by mistake would reach the store before the count
		// is checked.
		settle();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Backend.store().comments.size());
	}
}
