/*
 * Tests of the user's notes list. The first test publishes two notes and leaves a local draft by
 * backing out of the editor. It checks the draft is listed before the published ones, then deletes
 * one note through its quick menu and confirm dialog. The second test empties the store, pulls the
 * list down by hand with touch events, and expects the empty view. Each wait polls until both the
 * Backend store and the list agree.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvarel.xnote.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** My notes: the published ones listed with the local draft; one deleted (gone from the stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class NotesActivityTest extends NoteTestBase {

	@Test
	public void listWithDraftAndDelete() throws Exception {
		login("13800000001", "小明");
		note(me.id, "西湖游记", block("湖边", image(me.id, Color.GREEN)));
		// Kept so the test can check that this note leaves the store.
		final Store.Note gone = note(me.id, "灵隐寺", block("古寺", image(me.id, Color.RED)));
		// a draft, kept by the editor's back button
		Intent draft = new Intent();
		// The editor starts with one photo from the media store.
		draft.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photo("tea.jpg", Color.YELLOW))));
		EditNoteActivity edit = start(EditNoteActivity.class, draft);
		type(edit.findViewById(R.id.edit_cover_title), "龙井问茶");
		click(edit.findViewById(R.id.common_first_header_llyt_back));

		final NotesActivity activity = start(NotesActivity.class, new Intent());
		final View list = activity.findViewById(R.id.notes_waterfall);
		waitFor(() -> findText(list, "灵隐寺") != null && findText(list, "西湖游记") != null);
		String shown = texts(list);
		// The draft's title must appear, and before the published note.
		assertTrue(shown, shown.indexOf("龙井问茶") >= 0 && shown.indexOf("龙井问茶") < shown.indexOf("灵隐寺"));
		screenshot(activity, "notes");

		View row = findText(list, "灵隐寺");
		while (row.getParent() != list) row = (View) row.getParent();
		// Climbs to the row that is a direct child of the list, then opens that row's more button.
		click(row.findViewById(R.id.waterfall_item_other_more));
		ListView actions = (ListView) popup().findViewById(R.id.quick_menu_lv_items);
		// The first quick-menu entry asks to delete; the popup after it confirms.
		actions.performItemClick(actions.getChildAt(0), 0, 0);
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		// Deleting removes the note from the store and from the list.
		waitFor(() -> !Backend.store().notes.containsKey(gone.id) && findText(list, "灵隐寺") == null);
		assertFalse(texts(list).contains("灵隐寺"));
		assertTrue(texts(list).contains("西湖游记"));
	}

	@Test
	public void pullingDownWhenAllNotesAreGoneEmptiesTheListAndShowsTheEmptyView() throws Exception {
		login("13800000001", "小明");
		note(me.id, "西湖游记", block("湖边", image(me.id, Color.GREEN)));
		final NotesActivity activity = start(NotesActivity.class, new Intent());
		final View list = activity.findViewById(R.id.notes_waterfall);
		waitFor(() -> findText(list, "西湖游记") != null);

		// The store is cleared while holding its monitor, as the other store writers here do.
		synchronized (Backend.store()) {
			Backend.store().notes.clear();
		}
		// a finger pulls the list down at its top and lets go
		long t = SystemClock.uptimeMillis();
		// Worked gesture: down at y 10, ten moves of 60 px each to y 610, then up at 610 after 600
		// ms, a 600 px pull from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 610, 0));
		// Lets the reload the pull started finish.
		settle();

		View flipper = activity.findViewById(R.id.notes_vf_flipper);
		// The flipper must show the empty-list text, and the old note must be gone from the list.
		assertNotNull(texts(flipper), findText(flipper, activity.getString(R.string.notes_empty_str)));
		assertNull(findText(list, "西湖游记"));
	}
}
