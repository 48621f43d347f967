/*
 * Tests the photo screens with photos placed by photo(...). ChooseActivity's grid and its folder
 * popup group the device photos by folder. GalleryActivity shows groups passed in and answers with
 * the tapped index. A cover request from ChooseActivity is cropped by CropActivity and handed back
 * as a cached file, and ChooseCoverActivity returns the chosen path. ContentEditActivity refuses
 * empty text, counts the characters left and returns the text. Screens are chained by starting
 * each requested intent by hand and handing results back with returnResult.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.config.AppConfig;
import com.belvarel.xnote.model.GroupModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo screens: groups of the device's photos (ChooseActivity's folders, GalleryActivity), crop, cover choice, text editing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PhotoPickersTest extends NoteTestBase {

	@Test
	public void photoGroupsAndTheirPhotos() throws Exception {
		photo("DCIM/Camera", "a.jpg", Color.GREEN);
		String trip = photo("Pictures/Travel", "b.jpg", Color.RED);
		Intent intent = new Intent();
		// The "type" extra picks ChooseActivity's mode; 4 is used further down for a cover
		// request.
		intent.putExtra("type", 2);
		final ChooseActivity choose = start(ChooseActivity.class, intent);
		final GridView grid = (GridView) choose.findViewById(R.id.choose_grid);
		// The grid's first cell is the camera entry, so two photos give a count of 3 once loading
		// is done.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3); // camera and two photos
		click(choose.findViewById(R.id.choose_footer_tv_dir));
		// The folder list is a PopupWindow, which Robolectric tracks on the application and not on
		// the activity.
		PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) folders.getContentView().findViewById(R.id.gallery_popup_lv_group);
		assertTrue(folders.isShowing());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < groups.getAdapter().getCount(); i++) names.add(((GroupModel) groups.getAdapter().getItem(i)).getGroupName());
		assertEquals(names.toString(), 3, names.size());
		// The first group covers all photos; the others are named after each photo's last folder,
		// so "DCIM/Camera" gives Camera and "Pictures/Travel" gives Travel.
		assertTrue(names.toString(), names.get(0).equals("所有照片") && names.contains("Camera") && names.contains("Travel"));
		// Picking Travel must relabel the footer and narrow the grid to that folder, with its one
		// photo at position 0 and no camera cell before it.
		groups.performItemClick(null, names.indexOf("Travel"), 0);
		assertEquals("Travel", ((TextView) choose.findViewById(R.id.choose_footer_tv_dir)).getText().toString());
		assertEquals(Arrays.asList(trip), Arrays.asList(grid.getAdapter().getItem(0)));

		// GalleryActivity shows such groups as a grid and answers the tapped one
		ArrayList<GroupModel> list = new ArrayList<GroupModel>();
		for (String name : new String[] { "Camera", "Travel" }) {
			GroupModel group = new GroupModel();
			group.setGroupName(name);
			group.setCount(1);
			group.setTopPath(trip);
			list.add(group);
		}
		Intent galleryIntent = new Intent();
		// The ArrayList goes in as a Serializable extra under "datas", the key GalleryActivity
		// reads its groups from.
		galleryIntent.putExtra("datas", list);
		GalleryActivity gallery = start(GalleryActivity.class, galleryIntent);
		GridView albums = (GridView) gallery.findViewById(R.id.gallery_grid);
		assertTrue(texts(albums), texts(albums).contains("Camera") && texts(albums).contains("Travel"));
		screenshot(gallery, "gallery");
		// Tapping the second album must set the result extra "index" to its position, 1.
		albums.performItemClick(albums.getChildAt(1), 1, 1);
		assertEquals(1, shadowOf(gallery).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void coverCroppedToSixteenByNine() throws Exception {
		photo("a.jpg", Color.GREEN);
		Intent intent = new Intent();
		intent.putExtra("type", 4); // as CreateCouponActivity asks for a cover
		final ChooseActivity choose = start(ChooseActivity.class, intent);
		final GridView grid = (GridView) choose.findViewById(R.id.choose_grid);
		// Two children: the camera cell and the single photo, which is child 1.
		waitFor(() -> grid.getChildCount() == 2);
		// With a cover request, selecting the photo and confirming starts a crop instead of
		// returning the path at once.
		click(grid.getChildAt(1).findViewById(R.id.photo_flyt));
		click(choose.findViewById(R.id.common_first_header_tv_do));
		// peek leaves the request queued, so returnResult can take it later with
		// getNextStartedActivityForResult.
		Intent cropIntent = shadowOf(choose).peekNextStartedActivityForResult().intent;
		assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
		CropActivity crop = start(CropActivity.class, cropIntent);
		screenshot(crop, "crop");
		click(crop.findViewById(R.id.common_first_header_tv_do));
		returnResult(choose, crop);
		File cover = new File(shadowOf(choose).getResultIntent().getStringExtra("cover"));
		// The crop is written to a new file with this prefix inside the cache folder that
		// AppConfig defines.
		assertTrue(cover.getName().startsWith("cache_aviary_"));
		assertTrue(AppConfig.getInstance().isCacheFolder(cover.getParent()));
		Bitmap cropped = BitmapFactory.decodeFile(cover.getPath());
		// 16:9 is about 1.778; the 0.05 tolerance allows for rounding the crop size to whole
		// pixels, so 1280×720 passes.
		assertEquals(16.0 / 9, (double) cropped.getWidth() / cropped.getHeight(), 0.05);
	}

	@Test
	public void coverChosenAmongTheNotesPhotos() throws Exception {
		String a = photo("a.jpg", Color.GREEN), b = photo("b.jpg", Color.RED);
		Intent intent = new Intent(); // as EditNoteActivity.editCover sends it
		intent.putExtra("cover", a);
		// The cover starts out as a; the test then selects the second photo, b.
		intent.putStringArrayListExtra("datas", new ArrayList<String>(Arrays.asList(a, b)));
		ChooseCoverActivity activity = start(ChooseCoverActivity.class, intent);
		GridView grid = (GridView) activity.findViewById(R.id.choose_cover_grid);
		// Tapping the second cell's select area moves the choice from a to b before confirming.
		click(grid.getChildAt(1).findViewById(R.id.choose_cover_llyt_select));
		screenshot(activity, "choose_cover");
		click(activity.findViewById(R.id.common_first_header_tv_do));
		assertEquals(b, shadowOf(activity).getResultIntent().getStringExtra("cover"));
	}

	@Test
	public void textEditedWithItsRemainingCount() throws Exception {
		Intent intent = new Intent(); // as CreateCommunityActivity edits a summary
		intent.putExtra("title", "简介");
		// Empty content with a limit of 140 characters.
		intent.putExtra("content", "");
		intent.putExtra("length", 140);
		ContentEditActivity activity = start(ContentEditActivity.class, intent);
		click(activity.findViewById(R.id.common_first_header_tv_do));
		// Confirming with nothing typed must only show the empty-content toast.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(activity.findViewById(R.id.content_edit_edt_message), "湖边的小店");
		// The count is the limit minus the typed length: 140 - 5 = 135 for the five characters
		// typed.
		assertEquals("还可以输入135字", ((TextView) activity.findViewById(R.id.content_edit_tv_surplus)).getText().toString());
		screenshot(activity, "content_edit");
		click(activity.findViewById(R.id.common_first_header_tv_do));
		assertEquals("湖边的小店", shadowOf(activity).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void anUntouchedTextIsHandedBack() throws Exception {
		// The content arrives prefilled, and confirming without typing must return it rather than
		// showing the empty toast.
		Intent intent = new Intent().putExtra("title", "简介").putExtra("content", "湖边的小店").putExtra("length", 140);
		ContentEditActivity activity = start(ContentEditActivity.class, intent);
		click(activity.findViewById(R.id.common_first_header_tv_do));
		assertEquals("湖边的小店", shadowOf(activity).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void withoutStorageTheFolderLabelOpensNothing() throws Exception {
		// External storage is reported as unmounted, so ChooseActivity has no photos to read and
		// shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ChooseActivity choose = start(ChooseActivity.class, new Intent().putExtra("type", 2));
		assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
		click(choose, R.id.choose_footer_tv_dir);
		// No popup was shown during this test, so the latest popup window must still be null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
