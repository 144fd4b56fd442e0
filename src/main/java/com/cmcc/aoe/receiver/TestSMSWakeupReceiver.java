/*
 * Parses an incoming SMS as a pipe-separated test push. When the SMS comes from the configured
 * platform number and names this app's appId, it posts a notification whose tap broadcasts
 * com.aoe.action.TestSMS. The intent's PDUs are turned into SmsMessage objects, and their user
 * data is concatenated as UTF-8 into one text. That text is then split into title, content, appid
 * and an optional url.
 */
package com.cmcc.aoe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import unnamed.AoeUtil;

public class TestSMSWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("TestSMSWakeupReciever", "50 sms sender number>>>>>>>>>>"
				+ intent.getAction());
		handleWakeupSms(context, intent);
	}

	private void handleWakeupSms(Context context, Intent intent) {
		byte[][] pduReal = null;
		SmsMessage[] msgList = null;

		// "pdus" holds one byte array per SMS part, so a multipart message yields several entries.
		Object[] pdusObjs = (Object[]) intent.getSerializableExtra("pdus");
		pduReal = new byte[pdusObjs.length][];
		for (int i = 0, length = pdusObjs.length; i < length; ++i) {
			pduReal[i] = (byte[]) pdusObjs[i];
		}

		msgList = new SmsMessage[pduReal.length];
		for (int n = 0, length = msgList.length; n < length; n++) {
			msgList[n] = SmsMessage.createFromPdu(pduReal[n]);
		}

		String message = null;
		for (int i = 0, length = msgList.length; i < length; i++) {
			SmsMessage msg = msgList[i];
			Log.e("TestSMSWakeupReciever", "sms sender number" + ">>>>>>>>>>: "
					+ msg.getOriginatingAddress());
			try {
				// Parts are appended in arrival order. A part whose decoding throws is skipped,
				// and the remaining parts are still joined.
				message = (message == null ? "" : message) + new String(msg.getUserData(),
						"UTF-8");
				Log.e("TestSMSWakeupReciever", "UserData" + ">>>>>>>>>>: "
						+ message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (message != null) {
			// For example, "Hi|Body|A1|u" gives title "Hi", content "Body", appid "A1" and url
			// "u". With fewer than three fields the appid stays null, so no notification is
			// posted.
			String[] fields = message.split("\\|");
			String title = null;
			String content = null;
			String appid = null;
			String url = null;
			if (fields != null && fields.length > 2) {
				title = fields[0];
				content = fields[1];
				appid = fields[2];
				if (fields.length > 3) {
					url = fields[3];
				}
				Log.e("TestSMSWakeupReciever", "title:" + title);
				Log.e("TestSMSWakeupReciever", "content:" + content);
				Log.e("TestSMSWakeupReciever", "appid:" + appid);
				Log.e("TestSMSWakeupReciever", "url:" + url);
			}
			String platform = AoiPushSetting.readDnsSMS(context);
			// Without a stored platform number, the default from AoiPushSetting is used.
			if (platform == null) {
				platform = AoiPushSetting.DEFAULT_DNS_SMS;
			}
			// Only the sender of the first part is compared with the platform number.
			if (appid != null && platform.equals(msgList[0].getOriginatingAddress())) {
				String ownAppId = AoeUtil.readAppIdFromMeta(context);
				// The SMS must name the appId read from this app's own metadata; otherwise it is
				// ignored.
				if (ownAppId.equals(appid)) {
					Intent intent_test = new Intent();
					intent_test.setAction("com.aoe.action.TestSMS");
					intent_test.putExtra("url", url);
					intent_test.putExtra("appid", appid);
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					int resicon = AoeUtil.getAppIcon(context, appid);
					Notification foreground = new Notification(resicon,
							title, System.currentTimeMillis());
					foreground.defaults |= Notification.DEFAULT_SOUND;
					foreground.flags |= Notification.FLAG_AUTO_CANCEL;
					foreground.setLatestEventInfo(
							context,
							title,
							content,
							PendingIntent.getBroadcast(
									context,
									(int) (Math.random() * 1000),
									intent_test, PendingIntent.FLAG_CANCEL_CURRENT));
					// The request code and the notification id are random numbers from 0 to 999,
					// so a new notification normally does not replace an earlier one.
					nm.notify((int) (Math.random() * 1000),
							foreground);
				}
			}
		}
	}

}
