/*
 * Drives the menu on a 320x480 screen with keys and touches and checks where the user lands. It
 * covers tab switching and wrapping, going back a level, scrolling the list to its ends, fling and
 * spring-back, and the quit question. It also checks how long pop-ups stay.
 */
package com.sytelin.android.smsbusinesshall;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_SOFT_LEFT;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.sytelin.android.smsbusinesshall.model.MenuItem;

import org.junit.Test;

public class NavigationTest extends AppTest {
	@Test
	public void keysMoveSwitchTabsOpenAndGoBack() {
		start();
		MenuItem first = app.curMenu;
		keys(KEYCODE_DPAD_DOWN);
		assertEquals("套餐办理", selected().name);
		keys(KEYCODE_DPAD_UP);
		assertEquals("话费查询", selected().name);

		// Right moves to the next tab. There are three, so two more presses wrap back to the
		// first.
		keys(KEYCODE_DPAD_RIGHT);
		assertEquals(MainCanvas.FAVORITY, app.curMenu.name);
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertSame(first, app.curMenu);
		// Left from the first tab wraps to the last, which has index 2.
		keys(KEYCODE_DPAD_LEFT);
		assertEquals("更多服务", app.curMenu.name);
		assertEquals(2, app.tabIndex);

		// Soft right goes back one level per press: from 彩铃 to 增值业务, then to the 更多服务 tab, then to
		// the first tab. Only on the first tab does it open the quit question.
		keys(KEYCODE_ENTER, KEYCODE_SOFT_LEFT);
		assertEquals("彩铃", app.curMenu.name);
		keys(KEYCODE_SOFT_RIGHT);
		assertEquals("增值业务", app.curMenu.name);
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_SOFT_RIGHT);
		assertSame(first, app.curMenu);
		assertEquals(0, app.tabIndex);
		assertFalse(app.popMsg.isShow());
		keys(KEYCODE_SOFT_RIGHT);
		assertTrue(app.popMsg.isShow());
	}

	@Test
	public void keysScrollTheListToItsEnds() {
		start();
		MenuItem tab = app.curMenu;
		// The lowest y a row may end at: the screen height less the tab bar and half of
		// spaceHeight.
		int bottom = 480 - app.tabHeight - MainCanvas.spaceHeight / 2;
		// Five downs reach the last row. The list has scrolled so that row ends exactly at the
		// bottom limit.
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		MenuItem last = selected();
		assertEquals(null, last.nextItem);
		assertTrue(tab.offset > 0);
		assertEquals(bottom, last.y + last.height - tab.offset);
		// Down on the last row neither moves the selection nor scrolls further.
		keys(KEYCODE_DPAD_DOWN);
		assertSame(last, selected());
		assertEquals(bottom, last.y + last.height - tab.offset);

		// Five ups return to the first row and scroll the list back to 0.
		keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
		assertSame(tab.child, selected());
		assertEquals(0, tab.offset);

		// a tab with nothing in it: no selection, up and down do nothing
		tab.nextItem.nextItem.child = null;
		// Left from the first tab wraps to the third, whose rows were removed just above.
		keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN);
		assertSame(tab.nextItem.nextItem, app.curMenu);
		assertEquals(null, selected());
	}

	@Test
	public void touchOpensTabsRowsAndGoesBack() {
		start();
		MenuItem first = app.curMenu;
		// The middle of the tab bar at the bottom of the screen. Taps at x 40 and 120 hit the
		// first two tabs, and x 300 acts as the back key.
		int bar = 480 - app.tabHeight / 2;
		phone.tap(120, bar);
		assertEquals(MainCanvas.FAVORITY, app.curMenu.name);
		assertEquals(1, app.tabIndex);
		phone.tap(40, bar);
		assertSame(first, app.curMenu);

		MenuItem row = first.child.nextItem;
		int y = row.y + row.height / 2;
		// Pressing marks the row at once, and releasing clears the mark. The row may open later,
		// hence the wait.
		phone.touch(MotionEvent.ACTION_DOWN, 160, y);
		waitFor(() -> row.isPressed);
		phone.touch(MotionEvent.ACTION_UP, 160, y);
		assertFalse(row.isPressed);
		waitFor(() -> app.curMenu == row);

		phone.tap(300, bar);
		assertSame(first, app.curMenu);
		phone.tap(300, bar);
		assertTrue(app.popMsg.isShow());
	}

	@Test
	public void dragScrollsFlingsAndSpringsBack() {
		start();
		MenuItem tab = app.curMenu;
		MenuItem last = tab.child;
		while (last.nextItem != null) {
			last = last.nextItem;
		}
		// The largest offset: the point where the last row's bottom meets the bottom limit.
		int end = last.y + last.height - (480 - app.tabHeight - MainCanvas.spaceHeight / 2);
		int thumb = thumbTop();

		// A 40-pixel drag ends up scrolling more than 40, so the list keeps moving after release,
		// but never past end.
		phone.drag(160, 300, 160, 260);
		waitFor(() -> tab.offset > 40);
		waitFor(() -> settled(tab));
		assertTrue(tab.offset <= end);
		assertTrue(tab.offset > 40);
		// A long drag is clamped at end.
		phone.drag(160, 200, 160, 60);
		waitFor(() -> settled(tab));
		assertEquals(end, tab.offset);
		// Gives a new frame time to be drawn before the thumb is read from it.
		phone.waitMs(200);
		assertTrue(thumbTop() > thumb);

		// Dragging down at the top pulls the offset below 0. After release it springs back to
		// exactly 0.
		phone.touch(MotionEvent.ACTION_DOWN, 160, 100);
		phone.touch(MotionEvent.ACTION_MOVE, 160, 300);
		assertTrue(tab.offset < 0);
		phone.waitMs(200);
		phone.touch(MotionEvent.ACTION_UP, 160, 300);
		waitFor(() -> settled(tab));
		assertEquals(0, tab.offset);
	}

	// the offset stays the same over seven frames
	private boolean settled(MenuItem tab) {
		int offset = tab.offset;
		phone.waitMs(500);
		return offset == tab.offset;
	}

	// the top of the scroll bar's thumb, in the frame shown
	private int thumbTop() {
		// Scans pixel column x 315 from under the status bar for the thumb's colour, giving -1
		// when no thumb is drawn.
		for (int y = app.statusBarHeight; y < 480; y++) {
			if (phone.frame().getPixel(315, y) == 0xff9aa5b1) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void quitAsksThenClosesTheApp() {
		start();
		// The first soft right opens the question and the second closes it without quitting. Soft
		// right then enter confirms and finishes the activity.
		keys(KEYCODE_SOFT_RIGHT);
		assertTrue(app.popMsg.isShow());
		keys(KEYCODE_SOFT_RIGHT);
		assertFalse(app.popMsg.isShow());
		assertFalse(phone.activity.isFinishing());
		keys(KEYCODE_SOFT_RIGHT, KEYCODE_ENTER);
		assertFalse(app.popMsg.isShow());
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void warningsCloseAfterTheirSecondsAndQuestionsStay() {
		start();
		long now = System.currentTimeMillis();
		// Times are passed to update directly instead of waited for. Two seconds on: at +1 s the
		// warning still shows, and at +3.5 s it has closed.
		app.popMsg.openWarningMsg("温馨提示", "二秒", 2, true);
		app.popMsg.update(now + 1000);
		assertTrue(app.popMsg.isShow());
		app.popMsg.update(now + 3500);
		assertFalse(app.popMsg.isShow());

		// A warning with 0 seconds and false stays open, and so does a question.
		app.popMsg.openWarningMsg("温馨提示", MainCanvas.SENDING_MSG, 0, false);
		app.popMsg.update(now + 100000);
		assertTrue(app.popMsg.isShow());
		app.popMsg.openAskMsg("温馨提示", MainCanvas.QUIT_TIPS);
		app.popMsg.update(now + 100000);
		assertTrue(app.popMsg.isShow());
	}
}
