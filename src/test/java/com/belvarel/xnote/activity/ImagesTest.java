/*
 * Exercises the image screens: paging a note's images in the zoom screen, taking a camera photo
 * and confirming it in the details screen, the zoom test screen's matrix copy, and a details
 * screen for a missing file. Images are checked by sampling the middle pixel of the bitmap shown,
 * so the tests build images of single solid colors and wait until the expected color appears. The
 * camera test fakes the camera: it writes a JPEG to the output Uri the choose screen asked for,
 * returns RESULT_OK, and then follows the chain of results back to the choose screen.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.view.SuperImageView;
import com.belvarel.xnote.view.imageviewpager.ImageViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Store;

/** Images: a note's images paged in ZoomImageActivity; a camera photo shown in ImageDetailsActivity; the zoom test screen; ShareActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ImagesTest extends NoteTestBase {

	@Test
	public void zoomPagesThroughTheNotesImages() throws Exception {
		Store.User author = login("13800000001", "小明");
		// Two blocks, each with one image, green then red, so the shown color tells which image
		// the pager is on.
		Store.Note n = note(author.id, "春游", block("湖边", image(author.id, Color.GREEN)), block("晚霞", image(author.id, Color.RED)));
		Intent intent = new Intent();
		intent.putExtra("note", feedNote(n.id));
		final NormalBrowseActivity browse = start(NormalBrowseActivity.class, intent);
		waitFor(() -> findText(browse.getWindow().getDecorView(), "晚霞") != null);
		ExpandableListView blocks = (ExpandableListView) browse.findViewById(R.id.normal_browse_noteblock_listview);
		View second = blocks.getChildAt(3); // group 0, its image, group 1, its image
		// Clicking the fourth row, the image of the second block, should open the zoom screen on
		// that image.
		blocks.performItemClick(second, 3, blocks.getItemIdAtPosition(3));
		Intent zoom = shadowOf(browse).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());

		ZoomImageActivity activity = start(ZoomImageActivity.class, zoom);
		final ImageViewPager pager = (ImageViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Index 1 is the clicked second image, which is why red is expected first.
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> shownPixel(pager) == Color.RED);
		screenshot(activity, "zoom");
		// Paging back to index 0 without animation must show the first image, the green one.
		pager.setCurrentItem(0, false);
		waitFor(() -> shownPixel(pager) == Color.GREEN);
	}

	/** The middle pixel of the image the pager shows now (0 while none is shown). */
	private static int shownPixel(ImageViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			// A page is the current one when its left edge equals the pager's scroll offset. A
			// page whose drawable is not yet a BitmapDrawable is skipped, so the result stays 0
			// and waitFor keeps polling.
			if (page.getLeft() == pager.getScrollX() && page.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
				return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			}
		}
		return 0;
	}

	@Test
	public void cameraPhotoShownInDetailsAndTaken() throws Exception {
		login("13800000001", "小明");
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		final ChooseActivity choose = start(ChooseActivity.class, intent);
		final GridView grid = (GridView) choose.findViewById(R.id.choose_grid);
		waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The first grid cell is expected to start an image-capture intent, whose EXTRA_OUTPUT
		// gives the file to write.
		Intent camera = shadowOf(choose).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its photo where it was asked to
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(taken);
		// The photo is saved as JPEG at quality 90, so its colors only come near pure blue; the
		// check below uses thresholds for that reason.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data matches a camera that only writes to EXTRA_OUTPUT.
		shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);

		Intent details = shadowOf(choose).peekNextStartedActivityForResult().intent;
		assertEquals(ImageDetailsActivity.class.getName(), details.getComponent().getClassName());
		ImageDetailsActivity activity = Robolectric.buildActivity(ImageDetailsActivity.class, details).setup().windowFocusChanged(true).get();
		ImageView view = (ImageView) activity.findViewById(R.id.imgdetails_view);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// The thresholds allow for JPEG loss: blue must be above 240 and red below 16.
		assertTrue(Color.blue(px) > 240 && Color.red(px) < 16);
		screenshot(activity, "image_details");
		click(activity.findViewById(R.id.image_detail_footer_btn_ensure));
		// The confirm result is handed back to the choose screen, whose own result must carry the
		// photo path as the first imagesPath entry.
		returnResult(choose, activity);
		ArrayList<String> picked = shadowOf(choose).getResultIntent().getStringArrayListExtra("imagesPath");
		assertEquals(taken.getPath(), picked.get(0));
	}

	@Test
	public void zoomTestScreenCopiesTheFirstImagesMatrix() throws Exception {
		ZoomImageTestActiivty activity = start(ZoomImageTestActiivty.class, new Intent());
		SuperImageView first = (SuperImageView) activity.findViewById(R.id.zoom_test_img);
		SuperImageView second = (SuperImageView) activity.findViewById(R.id.zoom_test_img2);
		assertNotNull(first.getDrawable());
		click(activity.findViewById(R.id.zoom_btn));
		click(activity.findViewById(R.id.zoom_btn2));
		// Each matrix has nine values, and only the x scale is compared.
		float[] a = new float[9], b = new float[9];
		first.getSuperImageViewMatrix().getValues(a);
		second.getSuperImageViewMatrix().getValues(b);
		// The second view's x scale must equal the first view's x scale times the width ratio of
		// the two views, within 0.001. For example, views 200 and 400 wide with a first scale of
		// 1.5 give 3.0.
		float scale = (float) second.getWidth() / first.getWidth();
		assertEquals(a[Matrix.MSCALE_X] * scale, b[Matrix.MSCALE_X], 0.001f);
		screenshot(activity, "zoom_test");
		// ShareActivity declares nothing: it starts as an empty screen
		assertNotNull(start(ShareActivity.class, new Intent()).getWindow());
	}

	@Test
	public void detailsOfAMissingPhotoOpenWithoutAnImage() {
		// The path names a file in the cache directory that is never written.
		Intent intent = new Intent().putExtra("imagePath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
		ImageDetailsActivity activity = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().windowFocusChanged(true).get();
		// The view still holds a BitmapDrawable but with no bitmap in it; any other drawable type
		// would make the cast fail.
		assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgdetails_view)).getDrawable()).getBitmap());
	}
}
