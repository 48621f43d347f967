package com.belvarel.xnote.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.xnote.handler.AppHandler;
import com.belvarel.xnote.handler.LoginHandler;
import com.belvarel.xnote.model.BaseBlock;
import com.belvarel.xnote.model.BaseImage;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.NoteContent;
import com.belvarel.xnote.model.RequestSummaryDetails;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Backend;
import standin.Store;

/** Shared set-up of the note screens' tests: the stand-in, a logged-in user, seeded notes, waiting, screenshots. */
public abstract class NoteTestBase {
	protected Store.User me;

	@Before
	public void startBackend() {
		Backend.reset();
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

	protected Store.User login(String phone, String nick) {
		me = Backend.store().addUser(phone, "secret1", nick);
		assertTrue(LoginHandler.getInstance().login(phone, "secret1").isDone());
		return me;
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

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets real background threads run and the main looper handle what they posted, until done (at most 10 s). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

	/** Hands the result of a screen started for a result back to its caller. */
	protected static void returnResult(Activity caller, Activity called) {
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** Clicks after a second of the main looper's clock, so Utils.isFastDoubleClick lets it through. */
	protected static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(view.performClick());
	}

	/** Types into a field as a user does: it takes the focus (Robolectric's activity keeps its own), then gets the text. */
	protected static void type(View field, String text) {
		field.requestFocus();
		Context context = field.getContext();
		while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
		shadowOf((Activity) context).setCurrentFocus(field);
		((TextView) field).setText(text);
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

	protected static void idle(long millis) throws Exception {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown in a view tree, joined by "|". */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	/** Draws the window to target/screens/name.png (tests that call it run with @GraphicsMode(NATIVE)). */
	protected static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
