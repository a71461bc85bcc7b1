/*
 * Stands in for the phone that hosts the app. It starts SmsHallActivity in Robolectric on a screen
 * of the given size, makes the app's data folder as installing the app does, gives MainCanvas its
 * surface as a phone does, and plays a user's and the radio's events. It prints what a phone shows
 * outside the canvas: each SMS sent, each activity the app starts, each dialog and the app's end.
 *
 * Start: mvn -q test -Dtest=Phone -Dscreen=360x640 -Dscript=FILE [-Dupdate=LATEST]
 * A script has one event a line: wait MS, key NAME, tap X Y, drag X1 Y1 X2 Y2, type TEXT, cancel,
 * sent, sent fail, sms FROM TEXT, shot FILE.png, restart. -Dupdate starts UpdateServer on port 80
 * with that latest version.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sytelin.android.smsbusinesshall.MainCanvas;
import com.sytelin.android.smsbusinesshall.SmsHallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static final String UPDATE_ADDRESS = "http://update.example/smsbusinesshall.apk";

	public ActivityController<SmsHallActivity> controller;
	public SmsHallActivity activity;
	public MainCanvas canvas;
	/** The activities that the app started, in order. */
	public final List<Intent> started = new ArrayList<>();
	private AlertDialog dialog;
	private boolean finished;

	/** The user starts the app on a screen of WxH pixels. */
	public static Phone start(String screen) {
		String[] size = screen.split("x");
		RuntimeEnvironment.setQualifiers("w" + size[0] + "dp-h" + size[1] + "dp");
		new File(MainCanvas.LOCAL_PATH).mkdirs();
		ShadowSms.sent.clear();
		ShadowSms.lastSentIntent = null;
		Phone phone = new Phone();
		phone.open();
		return phone;
	}

	private void open() {
		controller = Robolectric.buildActivity(SmsHallActivity.class).setup();
		activity = controller.get();
		canvas = (MainCanvas) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		finished = false;
		// Only surfaceCreated is called, while on a phone surfaceChanged always follows it at
		// least once with the surface's size.
		for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
			callback.surfaceCreated(holder());
		}
	}

	private ShadowSurface.Holder holder() {
		return (ShadowSurface.Holder) canvas.getHolder();
	}

	/** The app is closed: its surface goes, then the activity. */
	public void close() {
		for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
			callback.surfaceDestroyed(holder());
		}
		waitMs(200);
		controller.pause().stop().destroy();
	}

	public void restart() {
		close();
		open();
	}

	/** Waits until the loading screen has given way to the menu. */
	public void ready() {
		until(() -> canvas.getGameState() == MainCanvas.GAME_STATE_RUN, 30000);
		waitMs(300);
	}

	/** Real time passes while the main looper runs. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			settle();
			LockSupport.parkNanos(10_000_000);
		} while (System.currentTimeMillis() < end);
		settle();
	}

	/** Waits at most ms for the condition; returns whether it came. */
	public boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(20);
		}
		return true;
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			started.add(intent);
			System.out.println("[phone] start activity " + intent.getAction() + " " + intent.getData());
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("[phone] dialog " + shadowOf(latest).getTitle() + ": " + input().getText());
		}
		if (!finished && activity.isFinishing()) {
			finished = true;
			System.out.println("[phone] the app finished");
		}
	}

	/** The input dialog last opened. */
	public AlertDialog dialog() {
		return dialog;
	}

	/** The open input dialog's text field. */
	public EditText input() {
		return (EditText) shadowOf(dialog).getView();
	}

	/** A key goes to the canvas, the one view that takes focus, as a phone leaving touch mode does. */
	public void key(int keyCode) {
		// Goes straight to the view, so unlike a phone the activity's own key handling never sees
		// the key.
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		settle();
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		settle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(150);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			waitMs(20);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Types into the open input dialog, then presses its OK. */
	public void type(String text) {
		settle();
		input().setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	public void cancel() {
		settle();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
	}

	/** The radio answers the app's last SMS. */
	public void sent(boolean ok) {
		Intent intent = shadowOf(ShadowSms.lastSentIntent).getSavedIntent();
		activity.sendOrderedBroadcast(intent, null, null, null,
				ok ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		settle();
	}

	/** An SMS arrives from the number from, in parts of 70 characters. */
	public void sms(String from, String text) {
		List<byte[]> pdus = new ArrayList<>();
		for (int i = 0; i < text.length(); i += 70) {
			pdus.add(pdu(from, text.substring(i, Math.min(text.length(), i + 70))));
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus.toArray());
		activity.sendBroadcast(intent);
		settle();
	}

	// GSM SMS-DELIVER: no SMSC, sender as swapped BCD, UCS-2 body
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(from.length());
		out.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(0x00);
		out.write(0x08);
		out.writeBytes(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	/** The frame last drawn. */
	public Bitmap frame() {
		return holder().frame();
	}

	public void shot(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void play(String line) throws IOException {
		String[] word = line.trim().split(" +");
		switch (word[0]) {
		case "wait":
			waitMs(Long.parseLong(word[1]));
			break;
		case "key":
			key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1]));
			break;
		case "tap":
			tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			break;
		case "drag":
			drag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
			break;
		case "type":
			type(line.trim().substring(5));
			break;
		case "cancel":
			cancel();
			break;
		case "sent":
			sent(word.length == 1);
			break;
		case "sms":
			sms(word[1], line.trim().substring(5 + word[1].length()));
			break;
		case "shot":
			shot(word[1]);
			break;
		case "restart":
			restart();
			break;
		case "":
			break;
		default:
			throw new IllegalArgumentException("unknown event: " + line);
		}
	}

	@Test
	public void run() throws IOException {
		String update = System.getProperty("update");
		UpdateServer server = update == null ? null
				: new UpdateServer(80, update, UPDATE_ADDRESS, "发现新版本" + update + "，是否下载更新？");
		Phone phone = start(System.getProperty("screen", "320x480"));
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
				phone.play(line);
			}
		} finally {
			phone.close();
			if (server != null) {
				server.stop();
			}
		}
	}
}
