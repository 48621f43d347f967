/*
 * Checks that the image-text list screen shows the image-texts stored for a public account, and
 * that tapping a single article opens its note in the browse screen. A private helper writes
 * image-texts straight into the store. The test stores one single-note item and one multi-note
 * item, then starts the list with the account id under the pubNumber extra. It checks the row
 * order, the row texts, the size of the nested list and the intent that a tap fires.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BaseNote;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/** The image-texts sent to the user's public account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTextActivityTest extends BeaconWeixinTestBase {

	/**
	 * Stores an image-text built from the given notes. The first note becomes the main article and
	 * each later note is appended to subIds, so at least one note must be passed or notes[0]
	 * throws. With (autumn, spring) the main article is autumn and subIds holds only spring's id.
	 */
	private Store.ImageText sent(Store.PublicAccount pub, String title, String digest, Store.Note... notes) {
		Store.ImageText t = new Store.ImageText();
		t.id = Backend.store().nextId();
		t.userId = me.id;
		t.accountId = pub.id;
		t.articleId = notes[0].id;
		t.title = title;
		t.digest = digest;
		for (int i = 1; i < notes.length; i++) t.subIds.add(notes[i].id);
		t.createTime = Store.now();
		Backend.store().imageTexts.put(t.id, t);
		return t;
	}

	@Test
	public void sentImageTextsAreListed() throws Exception {
		Store.PublicAccount pub = account("星光书店", true);
		Store.Note spring = Backend.store().addNote(me.id, "春游", null), autumn = Backend.store().addNote(me.id, "秋游", null);
		sent(pub, "春游记", "周末去了植物园", spring);
		sent(pub, "四季", "", autumn, spring);
		ImageTextActivity activity = start(ImageTextActivity.class, new Intent().putExtra("pubNumber", pub.id));
		settle();
		screenshot(activity, "image_text");

		ListView list = activity.findViewById(R.id.image_text_waterfall);
		// Header rows are subtracted so that only the two stored image-texts are counted.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Row 1 is the multi-note item, which was stored second, and row 2 is the single-note
		// item, which was stored first, so the list is expected newest first. The multi row is
		// read through its main-title view; the single row is read through its title and detail
		// views.
		assertEquals(Arrays.asList("四季", "春游记", "周末去了植物园"), Arrays.asList(
				((TextView) list.getChildAt(1).findViewById(R.id.waterfall_weixin_muti_main_title)).getText().toString(),
				((TextView) list.getChildAt(2).findViewById(R.id.waterfall_weixin_single_title)).getText().toString(),
				((TextView) list.getChildAt(2).findViewById(R.id.waterfall_weixin_single_detail)).getText().toString()));
		// The multi row's nested list has one entry, matching the single sub id in the second
		// image-text.
		assertEquals(1, ((ListView) list.getChildAt(1).findViewById(R.id.waterfall_weixin_muti_list)).getAdapter().getCount());

		click(list.getChildAt(2).findViewById(R.id.waterfall_weixin_single_search));
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(NormalBrowseActivity.class.getName(), browse.getComponent().getClassName());
		// The note passed on is spring, the single item's article, so the tap opens that item's
		// own note.
		assertEquals(spring.id, ((BaseNote) browse.getSerializableExtra("note")).getId());
	}
}
