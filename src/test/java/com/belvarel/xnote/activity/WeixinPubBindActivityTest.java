/*
 * Opens the public-account binding page and checks that its web view loaded the start URL. It then
 * fetches that URL with the cookie held for it, showing that the session reaches the page. Next it
 * stores an image in the backend, fakes a long press on an image whose URL ends in that image's
 * id, and selects the first context-menu item. It expects exactly one file in the Download folder,
 * holding the stored bytes.
 */
package com.belvarel.xnote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.belvarel.xnote.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Store;

/** The public-account binding page: a web page with the user's session, whose QR image can be saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinPubBindActivityTest extends BeaconWeixinTestBase {
	/**
	 * The page the activity must load, and also the URL whose cookie carries the session.
	 */
	static final String START = "http://dev.notes.example/weixin/open/start.html";

	@Test
	public void bindingPageLoadsWithTheSessionAndItsQrImageIsSaved() throws Exception {
		WeixinPubBindActivity activity = start(WeixinPubBindActivity.class, new Intent());
		screenshot(activity, "weixinpub_bind");
		WebView web = activity.findViewById(R.id.webview);
		assertEquals(START, shadowOf(web).getLastLoadedUrl());
		// Robolectric's web view does not fetch pages, so the page is requested directly with the
		// same cookie.
		String cookie = CookieManager.getInstance().getCookie(START);
		HttpURLConnection page = (HttpURLConnection) new URL(START).openConnection();
		page.setRequestProperty("Cookie", cookie);
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("绑定微信公众号"));
		}

		Store.Image qr = new Store.Image();
		// Id 30 must match the file name in the pressed image URL below.
		qr.id = 30;
		qr.userId = me.id;
		qr.data = new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		Backend.store().images.put(qr.id, qr);
		// HitTestResult's constructor and setters are not public, so they are reached by
		// reflection.
		WebView.HitTestResult pressed = ReflectionHelpers.callConstructor(WebView.HitTestResult.class);
		ReflectionHelpers.callInstanceMethod(pressed, "setType", ReflectionHelpers.ClassParameter.from(int.class, WebView.HitTestResult.IMAGE_TYPE));
		ReflectionHelpers.callInstanceMethod(pressed, "setExtra", ReflectionHelpers.ClassParameter.from(String.class, "http://dev.notes.example/img/save/0/30.jpg"));
		shadowOf(web).setHitTestResult(pressed);
		// A real menu builder lets onCreateContextMenu add its items, so item 0 is the first one
		// the activity adds.
		ContextMenu menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, web, null);
		assertTrue(activity.onContextItemSelected(menu.getItem(0)));
		settle();

		File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
		// Exactly one file, so the Download folder must hold nothing but the saved image.
		assertEquals(1, saved.length);
		assertArrayEquals(qr.data, Files.readAllBytes(saved[0].toPath()));
	}
}
