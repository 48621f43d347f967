/*
 * Runs the app's login, registration, upload and share code under Robolectric against the
 * in-memory Backend, which is reached through the JVM's HTTP proxy settings. Each test seeds or
 * reads Backend.store() directly, drives the app's singleton handlers, then checks both the
 * app-side state and what the backend recorded. LoginHandler and AppHandler are singletons, so a
 * login done early in a test supplies the session cookie that later calls in the same test send.
 */
package com.belvarel.xnote.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.XNoteApplication;
import com.belvarel.xnote.model.BaseNote;
import com.belvarel.xnote.model.BaseResponse;
import com.belvarel.xnote.model.RequestVerifyCode;
import com.belvarel.xnote.model.ResponseLogin;
import com.belvarel.xnote.model.ResponseUploadPhoto;
import com.belvarel.xnote.provider.Downloader;
import com.belvarel.xnote.provider.FileUploader;
import com.belvarel.xnote.provider.JsonProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Store;

/** The app's core against the backend stand-in: login, registration and image upload. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		// Starts the backend if needed, which also reinstalls the proxy settings, and swaps in an
		// empty Store so users and sessions never carry over between tests.
		Backend.reset();
	}

	@Test
	public void loginThroughPreLoginRandomLeavesAppLoggedIn() {
		// the manifest's Application ran LoadHandler.Load (AppHandler got its context)
		assertTrue(RuntimeEnvironment.getApplication() instanceof XNoteApplication);
		Store.User user = Backend.store().addUser(PHONE, "secret1", "小明");

		// The backend's login route fails with 1002 when the session holds no random, so this
		// passes only if the app first fetched the random and encrypted the password with it.
		ResponseLogin response = LoginHandler.getInstance().login(PHONE, "secret1");

		assertTrue(response.isDone());
		assertTrue(AppHandler.getInstance().isLogin());
		assertEquals(user.idCode, AppHandler.getInstance().getUserInfo().getIdCode());
		// The session value is cookie text; the regex keeps what lies between "SESSION=" and the
		// first ";". For example, "SESSION=ab12; Path=/" gives "ab12", the key into the store's
		// sessions.
		String sessionId = AppHandler.getInstance().getSessionValue().replaceAll("^SESSION=([^;]*).*$", "$1");
		assertEquals(user.id, Backend.store().sessions.get(sessionId).userId);
		// The saved login config holds the password, as typed, at index 1.
		assertEquals("secret1", AppHandler.getInstance().getLoginConfig()[1]);
	}

	@Test
	public void wrongPasswordGivesErrorCodeAndNoLogin() {
		Backend.store().addUser(PHONE, "secret1", null);

		ResponseLogin response = LoginHandler.getInstance().login(PHONE, "secret2");

		// 1002 is the backend's answer when the decrypted password does not match the stored one.
		assertEquals(1002, response.getCode());
		assertFalse(AppHandler.getInstance().isLogin());
	}

	@Test
	public void registrationSendsTheNickname() throws Exception {
		RequestVerifyCode verify = new RequestVerifyCode();
		verify.setMobile(PHONE);
		// The backend's register SMS opens a new session whose cookie the app must keep, since the
		// later regist call checks the code against that session.
		BaseResponse sent = AppHandler.getInstance().requestRegistVerify(verify);
		assertTrue(sent.isDone());

		// Reads the code the backend last sent to this phone, as a user would read it from the
		// SMS.
		ResponseLogin response = LoginHandler.getInstance().regist(PHONE, "secret1", "小红",
				Backend.smsCode(PHONE));

		assertTrue(response.isDone());
		assertTrue(AppHandler.getInstance().isLogin());
		// The store was emptied in setUp, so the only user is the one just registered.
		assertEquals("小红", Backend.store().users.values().iterator().next().nick);
	}

	@Test
	public void uploadedImageIsServed() throws Exception {
		Backend.store().addUser(PHONE, "secret1", null);
		assertTrue(LoginHandler.getInstance().login(PHONE, "secret1").isDone());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The listener may be called on another thread, so the result goes through a one-slot
		// array and the latch.
		final String[] answer = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		FileUploader uploader = new FileUploader();
		// Both bounds exceed the 40x30 image, and the last assertion expects the served bytes to
		// match the written file exactly.
		uploader.setReqWidth(640);
		uploader.setReqHeight(1136);
		uploader.setOnUploadProcessListener(new FileUploader.OnUploadProcessListener() {
			public void onUploadDone(int responseCode, String message, Object other) {
				answer[0] = responseCode + " " + message;
				done.countDown();
			}

			public void onUploadProcess(int uploadSize) {
			}

			public void initUpload(int fileSize) {
			}
		});

		uploader.uploadFile(photo.getPath(), "image", "http://dev.notes-server.example/media/image-save/save",
				null, AppHandler.getInstance().getSessionValue());

		// Waits at most 20 s; a timeout fails the assertion instead of hanging the run.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// On success the code is 1 and the message is the JSON answer; substring(2) below strips
		// the "1 " prefix. On failure the whole answer shows as the assertion message.
		assertTrue(answer[0], answer[0].startsWith("1 "));
		ResponseUploadPhoto uploaded = JsonProvider.parseJson(answer[0].substring(2), ResponseUploadPhoto.class);
		File served = new File(photo.getParent(), "served.jpg");
		assertTrue(Downloader.getInstance().downFile(served.getPath(), uploaded.getImage().getUrl()));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(served.toPath()));
	}

	@Test
	public void shareBoardPostsTheNoteLink() {
		// ShareHelper gets a real Activity as its context so it can open its popup window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseNote note = new BaseNote();
		note.setId(7);
		note.setTitle("春游");
		ShareHelper.getInstance().setContext(activity);
		ShareHelper.getInstance().addPlatform();
		ShareHelper.getInstance().setShareContent(note);

		ShareHelper.getInstance().openCustomShare();
		// Robolectric's shadow application keeps the last popup shown; its grid lists the share
		// platforms.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.share_gridview);
		grid.performItemClick(null, 2, 2); // Sina, a web share
		// Runs the work the item click posted to the main thread, so the share is logged before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The first log entry under this tag must hold the note's title and its share link with id
		// 7, followed by "-> 200".
		String post = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
		assertTrue(post, post.contains("春游") && post.contains("/art/share/xnote.html?id=7 -> 200"));
	}
}
