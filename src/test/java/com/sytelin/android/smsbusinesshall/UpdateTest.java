/*
 * Runs UpdateServer on port 80 reporting a latest version. A newer one makes the app ask, and
 * enter opens the update address in the browser. Version 2.2.0 brings no question within two
 * seconds.
 */
package com.sytelin.android.smsbusinesshall;

import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

import stubs.Phone;
import stubs.UpdateServer;

public class UpdateTest extends AppTest {
	@Test
	public void newerVersionIsOfferedAndOpensItsAddress() throws Exception {
		UpdateServer server = new UpdateServer(80, "2.10.0", Phone.UPDATE_ADDRESS, "有新版本，是否更新？");
		try {
			start();
			// The question comes after start-up, so the test waits for it.
			waitFor(() -> app.popMsg.isShow());
			assertEquals("有新版本，是否更新？", popup());
			keys(KEYCODE_ENTER);
			assertEquals(Intent.ACTION_VIEW, phone.started.get(0).getAction());
			assertEquals(Phone.UPDATE_ADDRESS, phone.started.get(0).getDataString());
		} finally {
			// Stopped in finally so port 80 is free for the next test even after a failure.
			server.stop();
		}
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		UpdateServer server = new UpdateServer(80, "2.2.0", Phone.UPDATE_ADDRESS, "有新版本，是否更新？");
		try {
			start();
			phone.waitMs(2000);
			assertFalse(app.popMsg.isShow());
		} finally {
			server.stop();
		}
	}
}
