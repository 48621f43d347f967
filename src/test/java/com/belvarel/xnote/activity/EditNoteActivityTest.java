/*
 * Robolectric tests that drive note writing from start to end. Photos are picked through
 * ChooseActivity, and EditNoteActivity is then filled in. Each sub-screen the editor asks for
 * (time picker, place search, cover chooser, preview) is started by hand from the intent the
 * editor recorded, and its result is passed back with returnResult. Publishing is checked against
 * Backend.store(); drafts are checked against AppHandler's native notes.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.NoteModel;
import com.belvarel.xnote.provider.JsonProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** Writing a note: photos picked from the device, title, texts, time, cover, place; published to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class EditNoteActivityTest extends NoteTestBase {

	/** ChooseActivity as its caller opens it (type 1: the feed's add button; 3: one cover photo); picks photos at these grid places (0 is the camera) and confirms. */
	private ChooseActivity choosePhotos(int type, int... places) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		final ChooseActivity choose = start(ChooseActivity.class, intent);
		final GridView grid = (GridView) choose.findViewById(R.id.choose_grid);
		// The wait uses the last place given, so places must be non-empty and in ascending order.
		// For example, places 1 and 2 wait until the grid has at least three children.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > places[places.length - 1]);
		for (int place : places) click(grid.getChildAt(place).findViewById(R.id.photo_flyt));
		// The header's do button confirms the pick; callers then read either the activity the
		// chooser started or its result.
		click(choose.findViewById(R.id.common_first_header_tv_do));
		return choose;
	}

	/**
	 * This is the editor's first block row, found by child index, so it is only there while that
	 * row is laid out.
	 */
	private static View row(EditNoteActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.editnote_lv_lists);
		return list.getChildAt(1); // after the cover header
	}

	@Test
	public void writeAndPublish() throws Exception {
		login("13800000001", "小明");
		String lake = photo("lake.jpg", Color.GREEN);
		photo("sunset.jpg", Color.RED);
		// Type 1 with places 1 and 2 takes the two photos just saved and skips the camera cell at
		// 0.
		ChooseActivity choose = choosePhotos(1, 1, 2);
		// For type 1 the chooser starts the editor itself, so the test launches the editor from
		// that recorded intent.
		Intent edit = shadowOf(choose).getNextStartedActivity();
		assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
		final EditNoteActivity activity = start(EditNoteActivity.class, edit);
		settle();

		type(activity.findViewById(R.id.edit_cover_title), "湖边一日");
		type(row(activity).findViewById(R.id.note_item__message), "湖水很清");

		click(row(activity).findViewById(R.id.note_item_llyt_datetime));
		// The editor starts the picker for a result; returnResult later hands the picker's result
		// back to the editor.
		TimePickerActivity time = start(TimePickerActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		ViewGroup hours = (ViewGroup) time.findViewById(R.id.timepicker_hour);
		// Any hour cell would do: the fullTime read back is what the saved block's date is
		// compared with.
		click(hours.getChildAt(2));
		click(time.findViewById(R.id.timepicker_do));
		long picked = shadowOf(time).getResultIntent().getLongExtra("fullTime", 0);
		returnResult(activity, time);

		click(row(activity).findViewById(R.id.note_item_address));
		final SearchLocationActivity search = start(SearchLocationActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		type(search.findViewById(R.id.search_location_input_et), "外滩");
		final ListView places = (ListView) search.findViewById(R.id.search_location_result_lv);
		waitFor(() -> findText(places, "中山东一路") != null);
		View place = findText(places, "中山东一路");
		while (place.getParent() != places) place = (View) place.getParent();
		places.performItemClick(place, places.indexOfChild(place) + places.getFirstVisiblePosition(), 0);
		returnResult(activity, search);
		settle();
		String shown = texts(activity.findViewById(R.id.editnote_lv_lists));
		assertTrue(shown, shown.contains("外滩"));

		click(activity.findViewById(R.id.edit_cover_btn_choose));
		// Type 3 picks a single cover, and place 2 is one of the photos already in the note.
		ChooseActivity cover = choosePhotos(3, 2);
		returnResult(activity, cover);
		screenshot(activity, "edit_note");

		click(activity.findViewById(R.id.common_first_header_llyt_do));
		// The editor's do button opens NormalBrowseActivity as a preview. Publishing starts from
		// the preview's own button, whose result then goes back to the editor.
		NormalBrowseActivity preview = start(NormalBrowseActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		settle();
		screenshot(preview, "edit_note_preview");
		click(preview.findViewById(R.id.cover_header_tv_publish));
		returnResult(activity, preview);
		final Store s = Backend.store();
		// The notes map is read under the store's lock, because the publish may still be writing
		// to it while this check polls.
		waitFor(() -> {
			synchronized (s) {
				for (Store.Note n : s.notes.values()) if (n.title.equals("湖边一日")) return true;
			}
			return false;
		});
		// Only one note exists, so the first value in the map is the published one.
		Store.Note n = s.notes.values().iterator().next();
		assertEquals("actd", n.status);
		assertEquals(2, s.images.size()); // the cover is one of the two photos, sent once
		assertTrue(s.images.containsKey(n.coverId));
		NoteModel content = new NoteModel();
		// The note's content is JSON; parsing it into NoteContent lets the block's text, place,
		// date and images be compared with what was entered.
		content.setContent(JsonProvider.parseJson(n.content, NoteContent.class));
		assertEquals("湖水很清", content.getBlocks().get(0).getDetails());
		assertEquals("外滩", content.getBlocks().get(0).getLocation());
		assertEquals(picked, content.getBlocks().get(0).getDate());
		assertEquals(2, content.getBlocks().get(0).getImages().size());
		assertTrue(s.images.containsKey(content.getBlocks().get(0).getImages().get(0).getId()));
		// After publishing the editor moves on to MainTabActivity, and feedNote finds the same
		// note in the feed by its id.
		assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		BaseNote inFeed = feedNote(n.id);
		assertEquals("湖边一日", inFeed.getTitle());
	}

	@Test
	public void emptyTitleRefusedDraftKeptReopenedAndUpdated() throws Exception {
		login("13800000001", "小明");
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photo("tea.jpg", Color.YELLOW))));
		EditNoteActivity activity = start(EditNoteActivity.class, intent);
		// A title of a single space counts as empty: publishing is refused with a toast, and no
		// preview is started.
		type(activity.findViewById(R.id.edit_cover_title), " ");
		click(activity.findViewById(R.id.common_first_header_llyt_do));
		assertEquals("笔记标题不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		type(activity.findViewById(R.id.edit_cover_title), "龙井问茶");
		// Going back while logged in keeps the note as a local draft; nothing reaches the store.
		click(activity.findViewById(R.id.common_first_header_llyt_back));
		assertEquals("本篇草稿笔记已经暂存", ShadowToast.getTextOfLatestToast());
		List<BaseNote> drafts = AppHandler.getInstance().getNativeNotes();
		assertEquals(1, drafts.size());
		assertEquals("龙井问茶", drafts.get(0).getTitle());
		assertTrue(Backend.store().notes.isEmpty());

		// My notes open the draft in the editor again
		final NotesActivity notes = start(NotesActivity.class, new Intent());
		waitFor(() -> findText(notes.findViewById(R.id.notes_waterfall), "龙井问茶") != null);
		View list = notes.findViewById(R.id.notes_waterfall), row = findText(list, "龙井问茶");
		while (row.getParent() != list) row = (View) row.getParent();
		// Opening the draft from My notes starts the editor with isEdit set. Saving it again
		// replaces the draft instead of adding one, so the count stays 1 and the toast says it was
		// updated.
		click(row.findViewById(R.id.waterfall_item_other_view));
		Intent again = shadowOf(notes).getNextStartedActivity();
		assertTrue(again.getBooleanExtra("isEdit", false));
		EditNoteActivity edit = start(EditNoteActivity.class, again);
		assertEquals("龙井问茶", ((TextView) edit.findViewById(R.id.edit_cover_title)).getText().toString());
		type(edit.findViewById(R.id.edit_cover_title), "龙井村问茶");
		click(edit.findViewById(R.id.common_first_header_llyt_back));
		assertEquals("本篇草稿笔记已经更新保存", ShadowToast.getTextOfLatestToast());
		drafts = AppHandler.getInstance().getNativeNotes();
		assertEquals(1, drafts.size());
		assertEquals("龙井村问茶", drafts.get(0).getTitle());
	}

	@Test
	public void backKeyWithoutLoginKeepsTheEditorOpenAndAsksToLogIn() throws Exception {
		// No one is logged in here, so going back cannot save the draft.
		assertFalse(AppHandler.getInstance().isLogin());
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photo("tea.jpg", Color.YELLOW))));
		EditNoteActivity activity = start(EditNoteActivity.class, intent);
		type(activity.findViewById(R.id.edit_cover_title), "龙井问茶");

		// A down event followed by an up event makes one full back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();

		// Instead of closing, the editor stays open and shows the log-in question in a popup.
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("登录后才能保存笔记，现在去登录吗？", popupText(R.id.edit_note_dialog_text));
	}

	@Test
	public void aPlaceKeywordWithAnAmpersandFindsOnlyTheBeaconOfThatName() throws Exception {
		// The seller owns two beacons whose names both contain "Tea"; the user then logs in again
		// as someone else to write the note.
		Store.User seller = login("13800000002", "店主");
		Backend.store().addBeacon(seller.id, "Tea & Co", "u", 1, 1, "茶与友", 120.16, 30.25);
		Backend.store().addBeacon(seller.id, "Tea House", "u", 1, 2, "茶馆", 120.17, 30.26);
		login("13800000001", "小明");
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photo("tea.jpg", Color.YELLOW))));
		EditNoteActivity activity = start(EditNoteActivity.class, intent);
		click(row(activity).findViewById(R.id.note_item_address));
		SearchLocationActivity search = start(SearchLocationActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
		type(search.findViewById(R.id.search_location_input_et), "Tea & Co");
		final ListView places = (ListView) search.findViewById(R.id.search_location_result_lv);
		waitFor(() -> findText(places, "茶与友") != null);
		// Tea House also contains "Tea", so its absence shows that the whole keyword, ampersand
		// included, was matched. On failure the message lists every text in the results.
		assertNull(texts(places), findText(places, "茶馆"));
	}
}
