/*
 * Checks that SMS from 10086 numbers switch the app to its result screen, newest text first, and
 * that other senders change nothing.
 */
package com.sytelin.android.smsbusinesshall;

import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sytelin.android.smsbusinesshall.model.MenuItem;

import org.junit.Test;

public class ReplyTest extends AppTest {
	@Test
	public void operatorRepliesShowOnTheResultScreenNewestFirst() {
		start();
		MenuItem tab = app.curMenu;
		// A reply from 10086 switches the app to the result screen.
		phone.sms("10086", "您的余额为12.34元。");
		assertEquals(MainCanvas.SEARCH_RESULT, app.curMenu.name);
		assertEquals("您的余额为12.34元。", app.curMenu.child.name);

		// The 10658000 text is not added, and the newer 10086222 text goes first, with a blank
		// line before the older one.
		phone.sms("10658000", "广告");
		phone.sms("10086222", "本月积分100分。");
		assertEquals("本月积分100分。\n\n您的余额为12.34元。", app.curMenu.child.name);

		// Soft right leaves the result screen for the tab that was open before.
		keys(KEYCODE_SOFT_RIGHT);
		assertSame(tab, app.curMenu);
	}

	@Test
	public void otherSendersAreIgnored() {
		start();
		MenuItem tab = app.curMenu;
		phone.sms("13800000000", "你好");
		assertSame(tab, app.curMenu);
	}
}
