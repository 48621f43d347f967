package com.belvarel.xnote.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Backend;
import standin.Store;

/** Shared steps of the note screens' tests: photos in the media store, seeded notes as the feed hands them on. */
public abstract class NoteTestBase extends Screens {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A photo on the device: a JPEG file of one colour, entered into the media store (Robolectric's FakeMediaProvider). */
	protected static String photo(String name, int color) throws Exception {
		return photo("DCIM/Camera", name, color);
	}

	protected static String photo(String folder, String name, int color) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		File file = new File(cursor.getString(0));
		cursor.close();
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** A photo taken at the Bund: its EXIF holds the place's GPS. */
	protected static String photoAtTheBund(String name, int color) throws Exception {
		String path = photo(name, color);
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,2400/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,29/1,2500/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		return path;
	}

	/** An uploaded image in the stand-in (a PNG of one colour); returns its id. */
	protected static int image(int userId, int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		Store s = Backend.store();
		synchronized (s) {
			Store.Image img = new Store.Image();
			img.id = s.nextId();
			img.userId = userId;
			img.data = out.toByteArray();
			s.images.put(img.id, img);
			return img.id;
		}
	}

	/** A block of a note's content: its text and images (ids of uploaded images). */
	protected static BaseBlock block(String text, int... imageIds) {
		BaseBlock block = new BaseBlock();
		block.setDetails(text);
		block.setDate(System.currentTimeMillis() / 1000);
		block.setLocation("西湖");
		List<BaseImage> images = new ArrayList<BaseImage>();
		for (int id : imageIds) {
			BaseImage image = new BaseImage();
			image.setId(id);
			image.setWidth(64);
			image.setHeight(36);
			images.add(image);
		}
		block.setImages(images);
		return block;
	}

	/** A published note with these blocks, its content JSON made as the app's uploader makes it. */
	protected static Store.Note note(int userId, String title, BaseBlock... blocks) {
		NoteContent content = new NoteContent();
		List<BaseBlock> list = new ArrayList<BaseBlock>();
		for (BaseBlock b : blocks) list.add(b);
		content.setBlocks(list);
		content.setCount(list.size());
		Store.Note n = Backend.store().addNote(userId, title, new Gson().toJson(content));
		if (blocks.length > 0 && blocks[0].getImages().size() > 0) n.coverId = blocks[0].getImages().get(0).getId();
		return n;
	}

	/** A comment of this user on a note, in the stand-in. */
	protected static Store.Comment comment(int userId, int articleId, String text) {
		Store s = Backend.store();
		Store.Comment c = new Store.Comment();
		c.id = s.nextId(); c.userId = userId; c.articleId = articleId; c.content = text; c.createTime = Store.now();
		s.comments.put(c.id, c);
		return c;
	}

	/** The note as the feed (MainActivity's "lasted" list) hands it to the browse screens. */
	protected static BaseNote feedNote(int id) throws Exception {
		RequestSummaryDetails request = new RequestSummaryDetails();
		request.setCount(20);
		request.setStartIndex(0);
		for (BaseNote note : AppHandler.getInstance().getLastedSummary(request)) {
			if (note.getId() == id) return note;
		}
		throw new AssertionError("note " + id + " not in the feed");
	}

	/** The shown TextView whose text is this (contains it), searched from a view. */
	protected static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
