/*
 * Builds a magazine note in the store, made of a cover and two pages each tied to a solid-color
 * image. It checks that the magazine browse screen pages through them, and that the comment screen
 * lists an existing comment and posts a new one. The note content is a NoteContent serialised with
 * Gson, the note's type is set to cv, and the browse screen receives it as a feed-note extra.
 * After flipping to the last page, the test finds the shown page by its left edge, then opens the
 * comments from the cover header and checks the empty-comment toast before posting.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.MagazineBlock;
import com.belvarel.xnote.model.MagazineContent;
import com.belvarel.xnote.model.MagazineCover;
import com.belvarel.xnote.model.MagazineImage;
import com.belvarel.xnote.model.MagazinePage;
import com.belvarel.xnote.model.NoteContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** A magazine note: its cover and pages flip; its comments (MagazineCommentActivity) are listed and posted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MagazineBrowseActivityTest extends NoteTestBase {

	/**
	 * Fills the fields every page shares, the cover included through the generic type. It sets an
	 * image holding only the image id, type 1, a fixed address, the current time in seconds and
	 * the given texts in order. It returns the same object so the caller keeps its exact type.
	 */
	private static <T extends MagazinePage> T page(T page, int imageId, String... texts) {
		BaseImage info = new BaseImage();
		info.setId(imageId);
		MagazineImage image = new MagazineImage();
		image.setInfo(info);
		page.setImage(image);
		page.setType(1);
		page.setAddress("西湖");
		page.setDate(System.currentTimeMillis() / 1000);
		page.setTexts(Arrays.asList(texts));
		return page;
	}

	/**
	 * Puts the cover and two pages into a MagazineContent, wraps that in a MagazineBlock and a
	 * NoteContent, and stores the Gson JSON as the note's content.
	 */
	private Store.Note magazine(int userId) {
		MagazineCover cover = page(new MagazineCover(), image(userId, Color.BLUE), "封面");
		cover.setTitle("西湖画报");
		List<MagazinePage> pages = new ArrayList<MagazinePage>();
		pages.add(page(new MagazinePage(), image(userId, Color.GREEN), "第一页", "断桥残雪"));
		pages.add(page(new MagazinePage(), image(userId, Color.RED), "第二页", "雷峰夕照"));
		MagazineContent content = new MagazineContent();
		content.setCover(cover);
		content.setPages(pages);
		MagazineBlock block = new MagazineBlock();
		block.setContent(content);
		NoteContent noteContent = new NoteContent();
		noteContent.setMagazine(block);
		Store.Note n = Backend.store().addNote(userId, "西湖画报", new Gson().toJson(noteContent));
		// cv is the type this test gives the magazine note, and the edit test expects the same
		// type on a published magazine.
		n.type = "cv";
		return n;
	}

	@Test
	public void pagesFlipAndCommentsAreListedAndPosted() throws Exception {
		Store.User author = login("13800000001", "小明");
		Store.User other = Backend.store().addUser("13800000002", "secret2", "小红");
		Store.Note n = magazine(author.id);
		Store.Comment c = new Store.Comment();
		c.id = Backend.store().nextId(); c.userId = other.id; c.articleId = n.id; c.content = "排版真好"; c.createTime = Store.now();
		Backend.store().comments.put(c.id, c);
		Intent intent = new Intent();
		intent.putExtra("note", feedNote(n.id));
		final MagazineBrowseActivity activity = start(MagazineBrowseActivity.class, intent);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.magazine_browse_pager);
		// The cover plus two pages give an adapter count of 3 once the note has loaded.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		assertTrue(texts(pager), texts(pager).contains("西湖画报"));
		screenshot(activity, "magazine_browse_cover");
		// Item 2 is the second page, and its counter must read 2/2, so pages are numbered without
		// the cover.
		pager.setCurrentItem(2, false);
		settle();
		View shown = pager.getChildAt(0);
		// Pager children need not be in item order, so the shown page is the child whose left edge
		// equals the scroll offset; child 0 is only the starting value.
		for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
		assertTrue(texts(shown), texts(shown).contains("雷峰夕照") && texts(shown).contains("2/2"));
		screenshot(activity, "magazine_browse_page");

		click(activity.findViewById(R.id.cover_header_comment_btn));
		Intent comments = shadowOf(activity).getNextStartedActivity();
		final MagazineCommentActivity commentActivity = start(MagazineCommentActivity.class, comments);
		final View list = commentActivity.findViewById(R.id.magazine_comment_vf_flipper);
		// The comment stored before the screen opened must be listed.
		waitFor(() -> findText(list, "排版真好") != null);
		click(commentActivity.findViewById(R.id.comment_input_btn_commit));
		// Committing with nothing typed is refused with a toast.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		type(commentActivity.findViewById(R.id.comment_input_edt_content), "收藏了");
		click(commentActivity.findViewById(R.id.comment_input_btn_commit));
		waitFor(() -> findText(list, "收藏了") != null);
		// The store holds the comment added beforehand plus the one just posted.
		assertEquals(2, Backend.store().comments.size());
		screenshot(commentActivity, "magazine_comment");
	}
}
