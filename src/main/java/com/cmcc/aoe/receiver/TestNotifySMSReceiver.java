/*
 * Handles the tap on a test SMS notification. It opens the app or the URL from the intent, then
 * caches a "01" report for the appid, stamped with the current time.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AoeUtil;
import unnamed.AppRecord;

public class TestNotifySMSReceiver extends BroadcastReceiver {

	/**
	 * The pattern yields fourteen digits, running from the year down to the seconds.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("TestSMSWakeupReciever", "50 sms sender number>>>>>>>>>>"
				+ intent.getAction());
		if ("com.aoe.action.TestSMS".equals(intent.getAction())) {
			String url = intent.getStringExtra("url");
			String appid  = intent.getStringExtra("appid");
			Log.e("TestSMSWakeupReciever", "url>>>>>>>>>>" + url);
			// With no url, the app's launch activity is started; otherwise the URL is opened in a
			// viewer in a new task.
			if (url == null) {
				Intent intent_app = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				context.startActivity(intent_app);
			} else {
				Uri uri = Uri.parse(url);
				Intent intent_url = new Intent(Intent.ACTION_VIEW, uri);
				intent_url.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_url);
			}
			
			AppRecord record = AoeUtil.getInstance(context).queryAppByAppId(appid);
			// The token stays empty when no record exists for the appid.
			String token = "";
			if(record != null){
				token = record.token;
			}
			// The value joins "01", the timestamp and an empty third field with pipes; it is
			// cached only if the join returned a non-empty string.
			String value = AoeUtil.joinWithPipe(new String[]{"01",
	                dateFormat.format(new Date(System.currentTimeMillis())), ""});
			if(!"".equals(value)){
				AoeUtil.cacheRecord(appid, token, value);
			}
		}

	}

}
