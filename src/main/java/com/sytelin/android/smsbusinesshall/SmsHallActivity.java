/*
 * Fullscreen activity that hosts MainCanvas and forwards SMS events to it. A broadcast receiver
 * registered in onResume and removed in onPause passes incoming messages and send-result
 * broadcasts to the canvas. Neither kind arrives while the activity is paused.
 */
package com.sytelin.android.smsbusinesshall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.sytelin.android.smsbusinesshall.tools.Parser;

public class SmsHallActivity extends Activity {
	private MainCanvas mainCanvas;

	/**
	 * Set to this activity in onCreate for static access.
	 */
	public static Context mContext = null;

	private final static String SMS_URI = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设定全屏的方式启动
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature has to be requested before setContentView, which follows below.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mContext = this;
		mainCanvas = new MainCanvas(this);
		setContentView(mainCanvas);	
		Log.w(getClass().getName(), "onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainCanvas.onDestroy();
		Log.w(getClass().getName(), "onDestroy");
	}

	@Override
	protected void onResume() {
		IntentFilter mFilter = new IntentFilter(MainCanvas.SMS_SEND_ACTION); // 注册广播
		mFilter.addAction(SMS_URI);
		// A new receiver is made on each resume and matched by the unregister in onPause.
		mReceiver = new ServiceReceiver();
		registerReceiver(mReceiver, mFilter);
		super.onResume();
		Log.w(getClass().getName(), "onResume");
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);	
		super.onPause();
		Log.w(getClass().getName(), "onPause");
	}

	private ServiceReceiver mReceiver;

	// 新建广播接收器
	class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Action
			if (intent.getAction().equals(SMS_URI)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// One message may arrive as several PDUs; only parts whose sender starts with
					// Parser.NUM_10086 are joined, in arrival order.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] smg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					StringBuffer stringBuffer = new StringBuffer();
					for (SmsMessage cursmg : smg) {
						String phoneNum = cursmg.getOriginatingAddress();
						if (phoneNum != null && phoneNum.startsWith(Parser.NUM_10086))
							stringBuffer.append(cursmg.getMessageBody());
					}
					// An empty result, e.g. when every part came from another sender, is dropped
					// in receive10086Sms.
					receive10086Sms(stringBuffer.toString());
					return;
				}
			} else {
				// Any other action here is the send-result broadcast: RESULT_OK reports success,
				// while any other code or an exception reports failure.
				try {
					switch(getResultCode()) {
					case Activity.RESULT_OK: 
						sendSmsResult(true);
						break;
					default:
						sendSmsResult(false);
						break;
					}
				} catch (Exception e) {
					sendSmsResult(false);
					e.getStackTrace();
				}
			}
		}
	}

	public void sendSmsResult(boolean isOK) {
		if (mainCanvas != null)
			mainCanvas.sendSmsResult(isOK);
	}

	public void receive10086Sms(String content) {
		if (content != null && !content.equals(""))
			mainCanvas.receive10086Sms(content);
	}
}
