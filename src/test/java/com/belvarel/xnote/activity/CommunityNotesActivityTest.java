/*
 * Checks the owner's note screen of a community. Three notes are added; one is set on top, and
 * another is hidden and then shown. Each change is read back from the waterfall list's adapter and
 * from the visitors' request through AppHandler, and the community's top map and hidden collection
 * in the store are asserted directly.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.RequestCommunity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** Issue 12, job 6: the owner sets a community's note on top, hides it and shows it again; the stand-in keeps the order and the hidden list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityNotesActivityTest extends CommunityCouponTestBase {

	/** The titles of the community's notes as visitors get them now (BrowseCommunity's request). */
	private static List<String> visitorTitles(int communityId) throws Exception {
		RequestCommunity request = new RequestCommunity();
		// The request asks for the community's first 10 notes, enough for all three.
		request.setCommand(2);
		request.setId(communityId);
		request.setStartIndex(0);
		request.setCount(10);
		List<String> out = new ArrayList<String>();
		// Titles keep the order the request returns, so the top and hidden state shows in the
		// joined string.
		for (BaseNote n : AppHandler.getInstance().getCommunityNotes(request).getDetails()) out.add(n.getTitle());
		return out;
	}

	@Test
	@Config(qualifiers = "h1600dp") // all three notes laid out at once
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void setsOnTopHidesAndShowsANote() throws Exception {
		login("13800000031", "小明");
		Store s = Backend.store();
		final Store.Community c = s.addCommunity(me.id, "湖滨街友圈");
		// The notes join the community by setting communityId on each one after addNote returns
		// it.
		for (String title : new String[] {"第一篇", "第二篇", "第三篇"}) s.addNote(me.id, title, "{}").communityId = c.id;
		// Relies on ids being handed out one after another: with community id 7 the notes get 8, 9
		// and 10, and the second is 9.
		final Store.Note second = s.notes.get(c.id + 2);

		CommunityNotesActivity activity = start(CommunityNotesActivity.class,
				intent(CommunityNotesActivity.class).putExtra("community", community(c.id)));
		final ViewGroup list = (ViewGroup) activity.findViewById(R.id.community_notes_waterfall);
		waitFor(() -> items(list).size() == 3);
		// Before anything is set on top, the newest note comes first.
		assertEquals("第三篇", ((BaseNote) items(list).get(0)).getTitle());
		screenshot(activity, "community_notes");

		// Taps the set-on-top icon inside the first note's row.
		click(inRow(list, "第一篇", R.id.waterfall_item_main_iv_settop));
		waitFor(() -> "第一篇".equals(((BaseNote) items(list).get(0)).getTitle()));
		assertTrue(c.top.containsKey(c.id + 1));
		// The top note comes first, then the rest newest first.
		assertEquals("[第一篇, 第三篇, 第二篇]", visitorTitles(c.id).toString());

		// The same ImageView is clicked twice, and the drawable it shows tells the note's state.
		final ImageView hide = (ImageView) inRow(list, "第二篇", R.id.waterfall_item_main_iv_hide);
		click(hide);
		// getCreatedFromResId reports which drawable resource the view was last given.
		waitFor(() -> R.drawable.community_note_hide == shadowOf(hide.getDrawable()).getCreatedFromResId());
		assertTrue(c.hidden.contains(second.id));
		assertEquals("[第一篇, 第三篇]", visitorTitles(c.id).toString());

		click(hide);
		waitFor(() -> R.drawable.community_note_show == shadowOf(hide.getDrawable()).getCreatedFromResId());
		assertTrue(c.hidden.isEmpty());
		assertEquals(3, visitorTitles(c.id).size());
	}

	/** A view of the list row that shows a note's title. */
	private static View inRow(ViewGroup list, String title, int id) {
		// The title must be visible, because find skips views that are not VISIBLE; the loop
		// climbs to the list's direct child, the row.
		View v = find(list, title);
		while (v.getParent() != list) v = (View) v.getParent();
		return v.findViewById(id);
	}
}
