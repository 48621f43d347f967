package com.belvarel.xnote.activity;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;
import standin.Store;

/**
 * The start command (README): mvn -B test -Dtest=StartApp. Starts the backend stand-in, which points
 * the app's hosts at itself through the JVM's proxy and trust-store settings, puts a user and a few
 * notes with covers into it, then starts the app as its host does: Robolectric creates the
 * Application (LoadHandler.Load) and the launcher MainTabActivity. Prints the texts the first
 * screen shows and writes its screenshot to target/screens/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.reset();
		Store store = Backend.store();
		Store.User user = store.addUser("13800000001", "secret1", "小明");
		String[] titles = { "西湖边的早晨", "第一次做蛋糕", "周末去爬山" };
		Color[] colors = { new Color(0x4F8FBF), new Color(0xE0A458), new Color(0x6BAA75) };
		for (int i = 0; i < titles.length; i++) {
			Store.Image cover = new Store.Image();
			cover.id = store.nextId();
			cover.userId = user.id;
			cover.data = png(colors[i]);
			store.images.put(cover.id, cover);
			store.addNote(user.id, titles[i], "{}").coverId = cover.id;
		}

		MainTabActivity launcher = Robolectric.setupActivity(MainTabActivity.class);
		Screens.settle();

		String shown = Screens.texts(launcher.getWindow().getDecorView());
		System.out.println("The first screen shows: " + shown);
		Screens.screenshot(launcher, "start-screen");
		System.out.println("Its screenshot: target/screens/start-screen.png");
		assertTrue(shown.contains(titles[2]));
	}

	private static byte[] png(Color color) throws Exception {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 180);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
