/*
 * Checks the favourites tab as services are added and removed with keys, the bytes the app writes
 * to its record file, and what a restart restores. Restoring is also tested with an unknown id and
 * with a file whose length is broken.
 */
package com.sytelin.android.smsbusinesshall;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sytelin.android.smsbusinesshall.model.MenuItem;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;

public class FavouritesTest extends AppTest {
	/**
	 * Lists the favourites tab's rows: a text-type row adds "-" and any other row adds its name
	 * and ";". An empty tab therefore reads "-", and two services read "积分查询;余额查询;".
	 */
	private String favourites() {
		StringBuilder names = new StringBuilder();
		for (MenuItem item = app.favority.child; item != null; item = item.nextItem) {
			names.append(item.type == MenuItem.ITEM_TYPE_TEXT ? "-" : item.name + ";");
		}
		return names.toString();
	}

	/**
	 * Packs each int as four bytes, low byte first, so record(103, 101, 0) is 12 bytes starting
	 * 0x67 0 0 0.
	 */
	private static byte[] record(int... ints) {
		byte[] bytes = new byte[ints.length * 4];
		for (int i = 0; i < bytes.length; i++) {
			// i / 4 picks the int and i % 4 * 8 shifts by 0, 8, 16 or 24; the cast keeps the low 8
			// bits.
			bytes[i] = (byte) (ints[i / 4] >> (i % 4 * 8));
		}
		return bytes;
	}

	@Test
	public void favouritesAreAddedKeptAndRemoved() throws IOException {
		start();
		assertEquals("-", favourites());
		keys(KEYCODE_ENTER, KEYCODE_ENTER, KEYCODE_DPAD_DOWN);
		assertEquals(MainCanvas.SEND_FREE_SMS_FAVORITY, selected().name);
		keys(KEYCODE_ENTER, KEYCODE_ENTER, KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER,
				KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		assertEquals("积分查询;余额查询;", favourites());
		// The file lists the ids in the same order as the tab shows the services.
		assertArrayEquals(record(103, 101, 0), Files.readAllBytes(RECORD.toPath()));

		// After a restart the tab is rebuilt from the record file alone.
		restart();
		assertEquals("积分查询;余额查询;", favourites());
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_ENTER, KEYCODE_DPAD_DOWN);
		assertEquals(MainCanvas.RSK_DEL, selected().name);
		keys(KEYCODE_ENTER, KEYCODE_ENTER);
		assertEquals("余额查询;", favourites());
		// Deleting a favourite leaves the user on the favourites tab.
		assertEquals(app.favority, app.curMenu);
		assertArrayEquals(record(101, 0), Files.readAllBytes(RECORD.toPath()));

		// Removing the last favourite brings back the lone text row.
		keys(KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_ENTER);
		assertEquals("-", favourites());
	}

	@Test
	public void restoreSkipsUnknownIdsAndBrokenRecords() throws IOException {
		// Id 999 matches no service and is skipped, while 201 is restored with its full set of
		// rows, such as the third one, 确认口令.
		Files.write(RECORD.toPath(), record(999, 201, 0));
		start();
		assertEquals("流量包订购;", favourites());
		assertEquals("确认口令", app.favority.child.child.nextItem.nextItem.name);

		// Ten bytes is not a whole number of 4-byte ints, so readRecord gives null and the tab
		// starts empty.
		Files.write(RECORD.toPath(), new byte[10]);
		restart();
		assertEquals("-", favourites());
		assertNull(app.readRecord("smsBusinessHall.txt"));
	}
}
