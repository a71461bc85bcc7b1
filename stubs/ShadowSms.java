/*
 * Stand-in for the phone's radio: Robolectric's SmsManager shadow records the texts sent, and this
 * one adds the subscription id that divideMessage asks for and prints each text as the phone sends
 * it. Phone answers the app's sent-result intents.
 */
package stubs;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@Implements(SmsManager.class)
public class ShadowSms extends ShadowSmsManager {
	/** Every text sent since the phone started, as "number: text". */
	public static final List<String> sent = new ArrayList<>();
	public static PendingIntent lastSentIntent;

	@Implementation
	protected int getSubscriptionId() {
		// The subscription id is fixed at 1 here, while Android's SmsManager reports the
		// subscription it was created for or the default one.
		return 1;
	}

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		sent.add(destinationAddress + ": " + text);
		lastSentIntent = sentIntent;
		System.out.println("[phone] SMS to " + destinationAddress + ": " + text);
	}
}
