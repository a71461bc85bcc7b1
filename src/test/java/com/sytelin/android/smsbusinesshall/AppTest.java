/*
 * Base for the scenario tests: each test starts the app through Phone on a screen size, presses
 * keys, then reads the app's fields directly. Before every test the favourites record is deleted,
 * so the favourites tab starts empty. After every test the phone, if any, is closed.
 */
package com.sytelin.android.smsbusinesshall;

import static org.junit.Assert.assertTrue;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.model.PopMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.Phone;

/** The app started by the phone stand-in, with no favourites saved. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The favourites record that the app writes. FavouritesTest reads and writes this same file.
	 */
	protected static final File RECORD = new File(MainCanvas.LOCAL_PATH, "smsBusinessHall.txt");
	protected Phone phone;
	protected MainCanvas app;

	@Before
	public void forgetFavourites() {
		// Makes the folder first so the app can later write the record there. delete just returns
		// false when no record exists yet.
		RECORD.getParentFile().mkdirs();
		RECORD.delete();
	}

	@After
	public void closeApp() {
		// phone is null when the test never started the app, or when the test closed it and
		// cleared the field itself.
		if (phone != null) {
			phone.close();
		}
	}

	protected void start(String screen) {
		phone = Phone.start(screen);
		// ready returns once the menu is running, so app is only read after the loading screen has
		// gone.
		phone.ready();
		app = phone.canvas;
	}

	protected void start() {
		start("320x480");
	}

	/**
	 * The record file is left in place, so a restart shows what the app restored from it.
	 */
	protected void restart() {
		phone.restart();
		phone.ready();
		app = phone.canvas;
	}

	protected void keys(int... keyCodes) {
		for (int keyCode : keyCodes) {
			phone.key(keyCode);
		}
	}

	protected MenuItem selected() {
		return app.getSelectedMenuItem();
	}

	protected void waitFor(BooleanSupplier condition) {
		// Fails the test after 10 seconds instead of letting it hang.
		assertTrue(phone.until(condition, 10000));
	}

	/** The text of the pop-up shown, its lines joined. */
	protected String popup() throws ReflectiveOperationException {
		// The private contents field is read by reflection. The result is null when no pop-up
		// shows, and its lines are joined with nothing between them, so {"ab", "cd"} gives "abcd".
		Field contents = PopMessage.class.getDeclaredField("contents");
		contents.setAccessible(true);
		return app.popMsg.isShow() ? String.join("", (String[]) contents.get(app.popMsg)) : null;
	}
}
