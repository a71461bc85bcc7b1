/*
 * Checks start-up: the loading screen, the three tabs, the first frame drawn from the pictures, a
 * single render thread after the surface is re-created, and which picture folder and spacing each
 * screen size gets.
 */
package com.sytelin.android.smsbusinesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.tools.Ui;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.Phone;

public class StartTest extends AppTest {
	@Test
	public void loadingScreenGivesWayToTheMenu() throws Exception {
		phone = Phone.start("320x480");
		app = phone.canvas;
		// Before ready, the app is still loading, and the screen at (2, 300) shows that colour.
		waitFor(() -> phone.frame() != null);
		assertEquals(MainCanvas.GAME_STATE_LOGO, app.getGameState());
		assertEquals(0xff004980, phone.frame().getPixel(2, 300));

		phone.ready();
		MenuItem tab = app.mainMenu.child;
		assertEquals("移动业务助手", app.mainMenu.name);
		assertEquals("常用业务", tab.name);
		assertEquals(MainCanvas.FAVORITY, tab.nextItem.name);
		assertEquals("更多服务", tab.nextItem.nextItem.name);
		assertEquals(null, tab.nextItem.nextItem.nextItem);
		assertEquals(tab, app.curMenu);

		Bitmap frame = phone.frame();
		// The status bar is drawn from the 320 folder's picture and differs from the pixels just
		// below it.
		Bitmap statusBar = Ui.loadImageFromAssetFile(RuntimeEnvironment.getApplication(), "320/statusbar_background.png");
		assertEquals(statusBar.getPixel(0, 0), frame.getPixel(2, 2));
		assertTrue(frame.getPixel(2, 2) != frame.getPixel(2, app.statusBarHeight + 2));
		boolean text = false;
		// Looks for black text pixels a third of the way down the first row.
		for (int x = tab.child.x; x < 300; x++) {
			text |= frame.getPixel(x, tab.child.y + tab.child.height / 3) == 0xff000000;
		}
		assertTrue(text);
		assertEquals(40, app.statusBarHeight);
		assertEquals(50, app.tabHeight);
	}

	@Test
	public void surfaceCreatedAgainAtOnceHasOneRenderLoop() {
		start();
		// The surface is destroyed and created again at once. After 300 ms exactly one thread
		// still runs MainCanvas.run.
		app.surfaceDestroyed(app.getHolder());
		app.surfaceCreated(app.getHolder());
		phone.waitMs(300);
		long loops = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(MainCanvas.class.getName()) && frame.getMethodName().equals("run")))
				.count();
		assertEquals(1, loops);
	}

	@Test
	public void picturesComeFromTheFolderThatFitsTheScreen() {
		// Screen size, picture folder and spaceHeight: 360x640 uses the 320 folder.
		String[][] screens = {{"240x320", "240/", "10"}, {"360x640", "320/", "20"}, {"480x800", "480/", "25"}};
		try {
			for (String[] screen : screens) {
				start(screen[0]);
				assertEquals(screen[1], MainCanvas.folder);
				assertEquals(Integer.parseInt(screen[2]), MainCanvas.spaceHeight);
				assertTrue(app.drawer.isLoadImg());
				// Each phone is closed and cleared here so closeApp does not close it a second
				// time.
				phone.close();
				phone = null;
			}
		} finally {
			// Other screen sizes change Drawer's static font sizes, so they are put back for the
			// tests that follow.
			Drawer.SMALL_FONT_SIZE = 16;
			Drawer.MEDIUM_FONT_SIZE = 20;
			Drawer.LARGE_FONT_SIZE = 24;
		}
	}
}
