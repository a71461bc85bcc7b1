/*
 * Checks the menu tree that Parser builds from the app's data, with and without touch, and the
 * line breaking done by Tools.split. The app itself is never started.
 */
package com.sytelin.android.smsbusinesshall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.tools.Parser;
import com.sytelin.android.smsbusinesshall.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Returns the first child with that name, or null.
	 */
	private static MenuItem child(MenuItem menu, String name) {
		for (MenuItem item = menu.child; item != null; item = item.nextItem) {
			if (name.equals(item.name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Every name is followed by ";", so a menu with no children gives "".
	 */
	private static String names(MenuItem menu) {
		StringBuilder names = new StringBuilder();
		for (MenuItem item = menu.child; item != null; item = item.nextItem) {
			names.append(item.name).append(';');
		}
		return names.toString();
	}

	private static MenuItem parse(boolean touch) {
		// The parser reads these static fields, so they are set first. Only hasPointerEvent is put
		// back to true afterwards; SHOW_TIPS and screenWidth stay as set here.
		MainCanvas.hasPointerEvent = touch;
		MainCanvas.SHOW_TIPS = true;
		MainCanvas.screenWidth = 320;
		try {
			// Index 0 gives the root, whose children are the tabs.
			return new Parser().parse(0, RuntimeEnvironment.getApplication());
		} finally {
			MainCanvas.hasPointerEvent = true;
		}
	}

	@Test
	public void parserBuildsServicesFromTheirAttributes() {
		MenuItem first = parse(true).child;
		MenuItem bills = child(first, "话费查询");
		assertEquals("短信指令;发送到;发送办理业务;收藏短信指令;" + MainCanvas.ADV + ";", names(child(bills, "余额查询")));
		assertEquals("10086", child(child(bills, "余额查询"), "发送到").inputValue);
		// Each service keeps its own send-to value as the data gives it, here "10086only".
		assertEquals("10086only", child(child(bills, "账单查询"), "发送到").inputValue);
		MenuItem points = child(bills, "积分查询");
		// 积分查询 gets a disabled 业务说明 row first and "发送查询业务" instead of "发送办理业务".
		assertEquals("业务说明;短信指令;发送到;发送查询业务;收藏短信指令;" + MainCanvas.ADV + ";", names(points));
		assertTrue(points.child.disable);

		MenuItem plan = child(child(first, "套餐办理"), "流量包订购");
		// Input fields come between the command and the send-to row.
		assertTrue(names(plan).startsWith("短信指令;流量包档位;确认口令;发送到;"));
		MenuItem level = child(plan, "流量包档位");
		assertEquals(MenuItem.INPUT_TYPE_NUM, level.inputType);
		// The numeric field takes at most 2 characters, and the field after it takes characters.
		assertEquals(2, level.inputMax);
		assertEquals(MenuItem.INPUT_TYPE_CHAR, level.nextItem.inputType);

		MenuItem henan = child(first, "河南门户");
		assertEquals(MenuItem.ITEM_TYPE_LINK, henan.type);
		assertEquals("http://ha.example.com/", henan.param);
		assertEquals(MenuItem.ITEM_TYPE_URL, child(first, "网上营业厅").type);
		// Each row's type follows its data: a link with its address in param, a web page, a phone
		// number and a list.
		assertEquals(MenuItem.ITEM_TYPE_PHONE, child(first, "客服热线").type);
		assertEquals(MenuItem.ITEM_TYPE_LIST, child(first.nextItem, "资费说明").type);
		assertEquals(MenuItem.ITEM_TYPE_TEXT, first.nextItem.child.nextItem.nextItem.type);

		// Without touch, the first tab has only these five rows, and the favourites tab is gone
		// from the top level.
		MenuItem noTouch = parse(false);
		assertEquals("话费查询;套餐办理;推荐给好友;客服热线;网上营业厅;", names(noTouch.child));
		assertEquals("常用业务;更多服务;", names(noTouch));
	}

	@Test
	public void splitBreaksLinesAtMarksAndWidth() {
		Paint paint = new Paint();
		// An empty text gives null, not an empty array.
		assertNull(Tools.split("", paint, 16, 100));
		// "\r" and "\t" are dropped, while "\n" and a backslash each end a line. The final "\n"
		// adds no empty line, which gives "ab", "" and "c".
		assertArrayEquals(new String[] {"ab", "", "c"}, Tools.split("a\rb\n\\c\t\n", paint, 16, 1000));
		// A width of 0 returns the text whole, keeping even its "\n".
		assertArrayEquals(new String[] {"a\nb"}, Tools.split("a\nb", paint, 16, 0));

		String text = "发送和接收10086短信免费，推荐你也下载试试！";
		String[] lines = Tools.split(text, paint, 16, 100);
		// Breaking is greedy: each line fits in 100 pixels, and adding the next line's first
		// character would overflow it.
		assertTrue(lines.length > 1);
		assertEquals(text, String.join("", lines));
		paint.setTextSize(16);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(paint.measureText(lines[i]) <= 100);
			if (i + 1 < lines.length) {
				assertTrue(paint.measureText(lines[i] + lines[i + 1].charAt(0)) > 100);
			}
		}
		// A width narrower than one glyph still puts one character on each line.
		assertArrayEquals(new String[] {"发", "送"}, Tools.split("发送", paint, 16, 4));
		// The two-argument form splits at the separator and keeps empty pieces.
		assertArrayEquals(new String[] {"10086", "", "1065800"}, Tools.split("10086;;1065800", ";"));
	}
}
