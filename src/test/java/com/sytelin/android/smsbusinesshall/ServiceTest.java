/*
 * Runs SMS services through key presses and the phone's dialogs. It checks input fields, the text
 * and numbers of sent messages, the send pop-ups, the checks for empty fields, button layout,
 * dialling and opening the browser.
 */
package com.sytelin.android.smsbusinesshall;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputFilter;

import com.sytelin.android.smsbusinesshall.model.MenuItem;

import org.junit.Test;

import java.util.Arrays;

import stubs.ShadowSms;

public class ServiceTest extends AppTest {
	// from the first tab: 套餐办理, then 流量包订购, whose first field is selected
	private void openDataPlan() {
		keys(KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_ENTER);
		assertEquals("流量包档位", selected().name);
	}

	@Test
	public void inputFieldTakesTextOnOkAndKeepsItOnCancel() {
		start();
		openDataPlan();
		// Enter on a field opens a dialog titled with the field's name. Its length filter takes
		// the field's limit of 2.
		keys(KEYCODE_ENTER);
		assertEquals("流量包档位", shadowOf(phone.dialog()).getTitle());
		assertEquals(2, ((InputFilter.LengthFilter) phone.input().getFilters()[0]).getMax());
		// The filter cuts "123" to "12".
		phone.type("123");
		assertEquals("12", selected().inputValue);

		// Reopening fills in the current value, and cancel keeps it even after the text was
		// edited.
		keys(KEYCODE_ENTER);
		assertEquals("12", phone.input().getText().toString());
		phone.input().setText("9");
		phone.cancel();
		assertEquals("12", selected().inputValue);
	}

	@Test
	public void sendJoinsCommandAndFieldsThenShowsTheResult() throws Exception {
		start();
		openDataPlan();
		keys(KEYCODE_ENTER);
		phone.type("5");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		phone.type("abc");
		keys(KEYCODE_DPAD_DOWN);
		assertEquals(MainCanvas.SEND_FREE_SMS, selected().name);
		// The command KTLL and the field values are joined with spaces and sent to 10086222.
		keys(KEYCODE_ENTER);
		assertEquals(Arrays.asList("10086222: KTLL 5 abc"), ShadowSms.sent);
		// The sending pop-up stays until the radio answers. Success and then failure each replace
		// it with their own message.
		assertEquals(MainCanvas.SENDING_MSG, popup());

		phone.sent(true);
		assertEquals(MainCanvas.SEND_MSG_OK, popup());
		phone.sent(false);
		assertEquals(MainCanvas.SEND_MSG_FAIL, popup());
	}

	@Test
	public void buttonPairSharesItsRowAlsoAsTheLastItems() {
		start();
		keys(KEYCODE_ENTER, KEYCODE_ENTER);
		// Gives the layout a frame before positions are read.
		phone.waitMs(200);
		MenuItem send = selected();
		MenuItem keep = send.nextItem;
		int x = keep.x;
		// without the notice below, the pair is the menu's last items
		keep.nextItem = null;
		// After another frame, the collect button keeps its x, matches the send button's width and
		// sits on its row.
		phone.waitMs(200);
		assertEquals(x, keep.x);
		assertEquals(send.width, keep.width);
		assertEquals(send.y, keep.y);
	}

	@Test
	public void emptyFieldBlinksAndIsSelectedInsteadOfSending() {
		start();
		openDataPlan();
		MenuItem empty = selected();
		// Two downs skip to the send button. Enter then sends nothing and opens no pop-up; instead
		// it selects the empty field and makes it blink.
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		assertTrue(empty.flashCounter > 0);
		assertEquals(empty, selected());
		assertTrue(ShadowSms.sent.isEmpty());
		assertFalse(app.popMsg.isShow());
	}

	@Test
	public void sendToNumbersAreRewritten() throws Exception {
		start();
		keys(KEYCODE_ENTER, KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_ENTER);
		// The message goes to 10086 with nothing added to the number.
		assertEquals(Arrays.asList("10086: ZD"), ShadowSms.sent);
		phone.sent(true);
		assertEquals(MainCanvas.SEND_MSG_OK, popup());

		// This service sends one command to both 10086222 and 1065800, and success shows the
		// second OK message.
		keys(KEYCODE_ENTER, KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER,
				KEYCODE_DPAD_DOWN, KEYCODE_ENTER, KEYCODE_ENTER);
		assertEquals(Arrays.asList("10086: ZD", "10086222: KTLDTX", "1065800: KTLDTX"), ShadowSms.sent);
		phone.sent(true);
		assertEquals(MainCanvas.SEND_MSG_OK2, popup());
	}

	@Test
	public void recommendationGoesToEveryNumberGiven() {
		start();
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		String content = selected().inputValue;
		// More than 70 characters, so the text must go out in several parts.
		assertTrue(content.length() > 70);
		keys(KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		// Numbers are separated by ";". Each one gets parts that join back into the whole text.
		phone.type("13800000001;13800000002");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		for (String number : new String[] {"13800000001", "13800000002"}) {
			StringBuilder text = new StringBuilder();
			for (String sms : ShadowSms.sent) {
				if (sms.startsWith(number + ": ")) {
					text.append(sms.substring(number.length() + 2));
				}
			}
			assertEquals(content, text.toString());
		}
	}

	@Test
	public void hotlineRowDials() {
		start();
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER);
		// The hotline opens the dialer with tel:10086 rather than calling directly.
		Intent dial = phone.started.get(0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void linkRowsOpenTheBrowser() {
		start();
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		keys(KEYCODE_ENTER, KEYCODE_DPAD_DOWN);
		MenuItem henan = selected();
		assertEquals(MenuItem.ITEM_TYPE_LINK, henan.type);
		// The list's y becomes a screen y by subtracting the scroll offset. The first activity
		// comes from enter on the row above, and the tap then opens the link row's own address.
		phone.tap(160, henan.y - app.curMenu.offset + henan.height / 2);
		waitFor(() -> phone.started.size() == 2);
		assertEquals(Intent.ACTION_VIEW, phone.started.get(0).getAction());
		assertEquals("http://www.example.com/", phone.started.get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, phone.started.get(1).getAction());
		assertEquals("http://ha.example.com/", phone.started.get(1).getDataString());
	}
}
