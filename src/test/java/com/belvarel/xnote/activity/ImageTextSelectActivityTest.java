/*
 * Drives the screen that picks notes to send to a public account as image-texts, together with the
 * config screen it hands a single note to. Each test creates an account and two notes, opens the
 * picker with the account id under pubNumber, taps notes by their shown title and presses the
 * header action. One picked note goes through the config screen, which sets the title, the digest
 * and a cover given through a faked picker result; two picked notes are stored directly. The
 * checks read the stored image-text and cover bytes back from the store, and also cover the toasts
 * for an empty title and for a blocked account.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.xnote.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Store;

/** Notes sent to the active public account as image-texts: one through its config page, several at once.
 * (Legacy graphics: under native graphics BitmapFactory.decodeFile, which the cover upload uses, needs java.io opened on JDK 17.) */
@RunWith(RobolectricTestRunner.class)
public class ImageTextSelectActivityTest extends BeaconWeixinTestBase {
	/**
	 * The account that image-texts are sent to; one test changes its verifyType and userId
	 * mid-test to produce each refusal toast.
	 */
	Store.PublicAccount pub;
	Store.Note spring, autumn;
	/**
	 * Set by openSelect and read by tapNote and the tests, so openSelect must run first.
	 */
	ImageTextSelectActivity select;

	@Before
	public void accountAndNotes() {
		pub = account("星光书店", true);
		spring = Backend.store().addNote(me.id, "春游", null);
		autumn = Backend.store().addNote(me.id, "秋游", null);
	}

	/** The select page as the image-text list opens it, with its notes loaded. */
	private void openSelect() throws Exception {
		select = start(ImageTextSelectActivity.class, new Intent().putExtra("pubNumber", pub.id));
		settle();
	}

	/** Taps the note with this title in the shown list. */
	private void tapNote(String title) {
		// Collects every title view in the whole window and takes the first one whose text equals
		// the title exactly.
		for (View title1 : find(select.getWindow().getDecorView(), R.id.waterfall_item_other_title)) {
			if (((TextView) title1).getText().toString().equals(title)) {
				// The clickable item view need not be a sibling of the title, so the loop climbs
				// parent by parent until an ancestor contains the item view, and that item view is
				// clicked.
				View row = (View) title1.getParent();
				while (row.findViewById(R.id.waterfall_item_other_view) == null) row = (View) row.getParent();
				click(row.findViewById(R.id.waterfall_item_other_view));
				return;
			}
		}
		// Reached only when no title matched, so a missing note fails the test with its title in
		// the message.
		throw new AssertionError(title + " not shown");
	}

	/**
	 * Depth-first search: the view itself comes first when its id matches, followed by the matches
	 * from each child in order. A tree with no match yields an empty list.
	 */
	private static List<View> find(View view, int id) {
		List<View> found = new ArrayList<View>();
		if (view.getId() == id) found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), id));
		return found;
	}

	@Test
	public void oneNoteIsSentWithItsTitleDigestAndNewCover() throws Exception {
		openSelect();
		tapNote("春游");
		click(select.findViewById(R.id.common_first_header_tv_do));
		settle();
		Intent askConfig = shadowOf(select).getNextStartedActivity();
		ImageTextConfigActivity config = start(ImageTextConfigActivity.class, askConfig);
		type(config.findViewById(R.id.image_text_config_edit_title), "春游记");
		type(config.findViewById(R.id.image_text_config_edit_detail), "周末去了植物园");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		// A 40x30 image is written to the cache so that its exact bytes can later be compared with
		// the stored cover.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		click(config.findViewById(R.id.image_text_config_btn_cover));
		// The cover picker is answered directly with RESULT_OK and an imagesPath list that holds
		// only the new file.
		shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(photo.getPath()))));

		click(config.findViewById(R.id.common_first_header_tv_do));
		// The send completes asynchronously, so the test waits until the store holds an image-text
		// before checking the screen.
		waitFor(() -> !Backend.store().imageTexts.isEmpty());
		settle();
		assertTrue(config.isFinishing());
		Store.ImageText sent = Backend.store().imageTexts.values().iterator().next();
		assertEquals(spring.id, sent.articleId);
		assertEquals("春游记", sent.title);
		assertEquals("周末去了植物园", sent.digest);
		// The stored cover must match the written PNG byte for byte, so any re-encoding of the
		// upload would fail here.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.store().images.get(sent.coverId).data);

		// Handing the config result back to the picker starts the next screen, which is then
		// opened as the image-text list.
		returnResult(select, askConfig, config);
		Intent list = shadowOf(select).getNextStartedActivity();
		start(ImageTextActivity.class, list);
	}

	@Test
	public void anEmptyTitleIsRefused() throws Exception {
		openSelect();
		tapNote("春游");
		click(select.findViewById(R.id.common_first_header_tv_do));
		settle();
		ImageTextConfigActivity config = start(ImageTextConfigActivity.class, shadowOf(select).getNextStartedActivity());
		// A title of one space must be refused as empty, so the title check has to ignore
		// surrounding whitespace.
		type(config.findViewById(R.id.image_text_config_edit_title), " ");
		type(config.findViewById(R.id.image_text_config_edit_detail), "周末去了植物园");

		click(config.findViewById(R.id.common_first_header_tv_do));
		settle();
		assertEquals("图文标题不能为空", ShadowToast.getTextOfLatestToast());
		// The config screen stays open and the store stays empty after the refusal.
		assertFalse(config.isFinishing());
		assertTrue(Backend.store().imageTexts.isEmpty());
	}

	@Test
	public void theAccountsSendStatusIsShown() throws Exception {
		openSelect();
		tapNote("春游");
		// Changing the shared account object directly makes the next press see this verifyType,
		// and -1 produces the no-verified toast.
		pub.verifyType = -1;
		click(select.findViewById(R.id.common_first_header_tv_do));
		settle();
		assertEquals(select.getString(R.string.image_text_select_no_verified_tip), ShadowToast.getTextOfLatestToast());

		// With verifyType 0 the account passes the first check. An image-text for this account
		// created now then produces the already-sent toast; it is given the fixed id 99.
		pub.verifyType = 0;
		Store.ImageText today = new Store.ImageText();
		today.id = 99;
		today.accountId = pub.id;
		today.createTime = Store.now();
		Backend.store().imageTexts.put(today.id, today);
		click(select.findViewById(R.id.common_first_header_tv_do));
		settle();
		assertEquals(select.getString(R.string.image_text_select_has_send_tip), ShadowToast.getTextOfLatestToast());

		// The unverified state is gone, but the image-text from today is still stored, so the
		// no-author toast shows that the ownership check wins over the already-sent one.
		pub.userId = Backend.store().addUser("13800000012", "secret2", null).id; // no longer the user's account
		click(select.findViewById(R.id.common_first_header_tv_do));
		settle();
		assertEquals(select.getString(R.string.image_text_select_no_author_tip), ShadowToast.getTextOfLatestToast());
		// None of the three refusals started another screen.
		assertEquals(null, shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void severalNotesAreSentAsOneMultiImageText() throws Exception {
		openSelect();
		tapNote("春游");
		tapNote("秋游");
		click(select.findViewById(R.id.common_first_header_tv_do));
		waitFor(() -> !Backend.store().imageTexts.isEmpty());
		settle();

		Store.ImageText sent = Backend.store().imageTexts.values().iterator().next();
		// The notes were tapped spring then autumn, yet autumn is the main article and spring the
		// first sub, so the stored order is the reverse of the tap order.
		assertEquals(Arrays.asList(autumn.id, spring.id), Arrays.asList(sent.articleId, sent.subIds.get(0)));
		// With several notes no config screen is involved, and the picker itself finishes.
		assertTrue(select.isFinishing());
	}
}
