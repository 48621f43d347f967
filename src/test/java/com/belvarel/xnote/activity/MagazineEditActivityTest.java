/*
 * Walks through writing a magazine from the note editor. Three photos are passed to the editor,
 * its magazine button opens the magazine editor, and the cover title and one page's subtitle are
 * typed on the edit board. A fourth photo is then added as a page, and the preview's publish
 * button hands a result back to the editor, which stores the note. The stored note is parsed back
 * with JsonProvider to check the type, the titles, the page texts, the added page's address, and
 * that every page image and the cover are in the store.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.MagazinePage;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.provider.JsonProvider;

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

/** A magazine note, switched to from the editor: cover title and a page's text typed on the edit board, previewed, published. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MagazineEditActivityTest extends NoteTestBase {

	/** Types on the edit board the screen shows and commits. */
	private static void board(MagazineEditActivity activity, String text) {
		// The board must already be visible, so the tap that opens it has to come before this
		// call.
		View board = activity.findViewById(R.id.magazine_edit_scroll_up_editboard);
		assertEquals(View.VISIBLE, board.getVisibility());
		type(board.findViewById(R.id.editboard_input_et), text);
		click(board.findViewById(R.id.editboard_commit_imgbtn));
	}

	@Test
	public void writeMagazineAndPublish() throws Exception {
		login("13800000001", "小明");
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(
				photoAtTheBund("cover.jpg", Color.BLUE), photoAtTheBund("page1.jpg", Color.GREEN), photoAtTheBund("page2.jpg", Color.RED))));
		EditNoteActivity edit = start(EditNoteActivity.class, intent);
		click(edit.findViewById(R.id.editnote_iv_magazine));
		Intent magazine = shadowOf(edit).getNextStartedActivity();
		assertEquals(MagazineEditActivity.class.getName(), magazine.getComponent().getClassName());
		MagazineEditActivity activity = start(MagazineEditActivity.class, magazine);
		settle();

		click(activity.findViewById(R.id.magazine_cover_btn_title));
		board(activity, "西湖画报");
		screenshot(activity, "magazine_edit_cover");

		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.magazine_edit_content_listiew);
		// Page row 1 is selected before its subtitle is edited, and the typed text later turns up
		// in stored page 1.
		click(pages.getChildAt(1).findViewById(R.id.magazine_content_list_item_view));
		click(activity.findViewById(R.id.magazine_content_subtitle));
		// A single space is refused with a toast, and the real text is then typed on the same
		// board.
		board(activity, " ");
		assertEquals("请输入非空字符", ShadowToast.getTextOfLatestToast());
		board(activity, "雷峰塔下看夕阳");
		screenshot(activity, "magazine_edit_page");
		// a page added while page 2 is selected gets the place of its photo
		click(pages.getChildAt(2).findViewById(R.id.magazine_content_list_add));
		// The photo picker is answered with RESULT_OK and an imagesPath list holding one new
		// photo.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photoAtTheBund("page3.jpg", Color.YELLOW)))));
		settle();

		click(activity.findViewById(R.id.common_first_header_llyt_do));
		// The preview is started for a result, so its publish result is handed back to the editor,
		// which then stores the note.
		MagazineBrowseActivity preview = start(MagazineBrowseActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		click(preview.findViewById(R.id.cover_header_tv_publish));
		returnResult(activity, preview);
		final Store s = Backend.store();
		// Publishing finishes asynchronously, and the wait ends once exactly one note exists.
		waitFor(() -> s.notes.size() == 1);
		Store.Note n = s.notes.values().iterator().next();
		assertEquals("cv", n.type);
		assertEquals("西湖画报", n.title);
		NoteContent content = JsonProvider.parseJson(n.content, NoteContent.class);
		assertEquals("西湖画报", content.getMagazine().getContent().getCover().getTitle());
		List<MagazinePage> written = content.getMagazine().getContent().getPages();
		assertEquals(3, written.size());
		assertTrue(written.get(1).getTexts().toString(), written.get(1).getTexts().contains("雷峰塔下看夕阳"));
		// The added page is the third stored page.
		assertEquals("外滩", written.get(2).getAddress());
		// Every page's image id and the note's cover id must be keys in the store's images map.
		for (MagazinePage page : written) assertTrue(s.images.containsKey(page.getImage().getInfo().getId()));
		assertTrue(s.images.containsKey(n.coverId));
	}
}
