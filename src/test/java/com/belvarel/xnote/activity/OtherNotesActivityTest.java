/*
 * Drives the path from a browsed note to its author's other notes, and on to shielding that
 * author. A logged-in user opens another user's note in NormalBrowseActivity and taps the cover's
 * author image. The intent that tap starts is fed to OtherNotesActivity, whose waterfall must show
 * both of the author's notes. Confirming the header action's popup must then add the author to the
 * viewer's blacklist and close the screen.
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

/** Another user's notes, opened from the author of a browsed note: listed; that user shielded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class OtherNotesActivityTest extends NoteTestBase {

	@Test
	public void notesListedAndUserShielded() throws Exception {
		login("13800000001", "小明");
		Store.User other = Backend.store().addUser("13800000002", "secret2", "小红");
		note(other.id, "西湖游记", block("湖边", image(other.id, Color.GREEN)));
		Store.Note n = note(other.id, "灵隐寺", block("古寺", image(other.id, Color.RED)));
		Intent intent = new Intent();
		// The browse screen takes the note as its "note" extra, in the form that feedNote builds
		// from the stored note's id.
		intent.putExtra("note", feedNote(n.id));
		NormalBrowseActivity browse = start(NormalBrowseActivity.class, intent);
		click(browse.findViewById(R.id.normal_browse_cover_author_img));
		// The author tap only records the next screen's intent, so the test starts
		// OtherNotesActivity with that intent itself.
		Intent others = shadowOf(browse).getNextStartedActivity();
		assertEquals(OtherNotesActivity.class.getName(), others.getComponent().getClassName());

		OtherNotesActivity activity = start(OtherNotesActivity.class, others);
		final View list = activity.findViewById(R.id.other_notes_waterfall);
		// The notes arrive later, so waitFor idles the main looper until both titles show or its
		// time runs out.
		waitFor(() -> findText(list, "西湖游记") != null && findText(list, "灵隐寺") != null);
		// texts brackets each visible TextView in order, so this checks that the author's nick
		// sits right before this note's title.
		assertTrue(texts(list), texts(list).contains("[小红][灵隐寺]"));
		screenshot(activity, "other_notes");

		click(activity.findViewById(R.id.common_first_header_iv_do));
		assertTrue(texts(popup()), texts(popup()).contains("屏蔽"));
		click(popup().findViewById(R.id.delete_note_dialog_btn_sure));
		// me.blacklist is the logged-in user's stored list; it is polled because the shielding
		// answer arrives later.
		waitFor(() -> me.blacklist.contains(other.id));
		waitFor(() -> activity.isFinishing());
	}
}
