/*
 * Tests of NormalBrowseActivity, opened with a note taken from the feed as the main list would
 * pass it. They seed notes, images and comments with NoteTestBase helpers and act through the
 * screen. After each action they wait until the Backend store or the views show the effect. The
 * tall screen qualifier lets more of the note and its comments lay out. The first test runs like,
 * comment, report, reply, delete and share in one order; the second checks that a blank comment is
 * refused.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belvarel.xnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** Browsing a note as the feed opens it: its content, like, comment, report, reply, delete, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class NormalBrowseActivityTest extends NoteTestBase {

	/**
	 * Set by each test before open reads its id.
	 */
	private Store.Note n;

	private NormalBrowseActivity open() throws Exception {
		Intent intent = new Intent();
		// The screen is handed the note as the feed returns it, found by id in its first 20
		// entries.
		intent.putExtra("note", feedNote(n.id));
		final NormalBrowseActivity activity = start(NormalBrowseActivity.class, intent);
		// Waits for the last block's text, which both tests put in their notes, so the content has
		// rendered.
		waitFor(() -> findText(activity.getWindow().getDecorView(), "傍晚的晚霞") != null);
		return activity;
	}

	private int likes() {
		int count = 0;
		// Counts only likes on this note whose status is actd.
		for (Store.Like l : Backend.store().likes.values()) if (l.articleId == n.id && l.status.equals("actd")) count++;
		return count;
	}

	private Store.Comment comment(int userId, String text) {
		return comment(userId, n.id, text);
	}

	/** Long-presses a comment shown on the screen and clicks an entry of its menu. */
	private void commentMenu(NormalBrowseActivity activity, String comment, int button) {
		View row = findText(activity.getWindow().getDecorView(), comment);
		while (!row.isLongClickable()) row = (View) row.getParent();
		// The long press must be handled, and it shows the comment menu as a popup window.
		assertTrue(row.performLongClick());
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		click(menu.getContentView().findViewById(button));
	}

	private int lastId() {
		int last = 0;
		// The highest comment id, used as the newest comment.
		for (int id : Backend.store().comments.keySet()) last = Math.max(last, id);
		return last;
	}

	@Test
	public void browseLikeCommentReportDeleteShare() throws Exception {
		Store.User author = login("13800000001", "小明");
		Store.User other = Backend.store().addUser("13800000002", "secret2", "小红");
		// Two blocks with one image each; note() makes the first block's image the cover.
		n = note(author.id, "春游", block("湖边的柳树", image(author.id, Color.GREEN)), block("傍晚的晚霞", image(author.id, Color.RED)));
		// Seeded before opening, so it is shown with the note.
		Store.Comment theirs = comment(other.id, "好美的地方");
		final NormalBrowseActivity activity = open();
		final View screen = activity.getWindow().getDecorView();
		waitFor(() -> findText(screen, "好美的地方") != null);
		String shown = texts(screen);
		assertTrue(shown, shown.contains("[春游][小明]") && shown.contains("湖边的柳树") && shown.contains("好美的地方"));
		screenshot(activity, "normal_browse");

		click(activity.findViewById(R.id.cover_header_like_btn));
		// One like click makes exactly one active like.
		waitFor(() -> likes() == 1);

		click(activity.findViewById(R.id.cover_header_comment_btn));
		type(activity.findViewById(R.id.comment_input_edt_content), "下次一起去");
		click(activity.findViewById(R.id.comment_input_btn_commit));
		waitFor(() -> findText(screen, "下次一起去") != null);
		// The seeded comment plus the new one.
		assertEquals(2, Backend.store().comments.size());

		commentMenu(activity, "好美的地方", R.id.comment_menu_dialog_btn_report);
		waitFor(() -> Backend.store().reports.size() == 1);
		// The report records the reported comment's id.
		assertEquals(theirs.id, Backend.store().reports.get(0).id);

		View row = findText(screen, "好美的地方");
		while (!row.isLongClickable()) row = (View) row.getParent();
		// A short click on a comment row opens the input as a reply to that comment.
		click(row);
		type(activity.findViewById(R.id.comment_input_edt_content), "谢谢");
		click(activity.findViewById(R.id.comment_input_btn_commit));
		waitFor(() -> findText(screen, "谢谢") != null);
		// The newest comment is the reply and points at the seeded comment.
		assertEquals(theirs.id, Backend.store().comments.get(lastId()).replyTo);

		commentMenu(activity, "下次一起去", R.id.comment_menu_dialog_btn_delete);
		// Three comments drop back to two: the seeded one and the reply stay.
		waitFor(() -> Backend.store().comments.size() == 2 && findText(screen, "下次一起去") == null);

		click(activity.findViewById(R.id.cover_header_share_btn));
		((GridView) popup().findViewById(R.id.share_gridview)).performItemClick(null, 2, 2);
		settle();
		// The share is read back from the first log line under this tag, which must name the note
		// and show status 200.
		String post = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		assertTrue(post, post.contains("春游") && post.contains("id=" + n.id + " -> 200"));
	}

	@Test
	public void blankCommentIsRefused() throws Exception {
		Store.User author = login("13800000001", "小明");
		n = note(author.id, "春游", block("傍晚的晚霞"));
		NormalBrowseActivity activity = open();
		click(activity.findViewById(R.id.cover_header_comment_btn));
		// Whitespace only counts as blank, so nothing reaches the store.
		type(activity.findViewById(R.id.comment_input_edt_content), "   ");
		click(activity.findViewById(R.id.comment_input_btn_commit));
		settle();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.store().comments.isEmpty());
	}
}
