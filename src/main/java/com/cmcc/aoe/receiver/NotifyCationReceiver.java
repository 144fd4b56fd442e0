/*
 * Handles a tap on a push notification. It first broadcasts a report of the tap, then opens the
 * app or a URL, depending on the push type carried in the intent.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

import unnamed.AppConstants;
import unnamed.PushType;

/**
 * 通知栏推送的广播监听器
 * 处理启动应用
 * 中转页数据上报
 */
public class NotifyCationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without an appId are ignored entirely, so neither the report nor any launch
		// happens.
		if(intent != null && (intent.getStringExtra("appId")!=null)){
			int pushType = intent.getIntExtra("pushType", 0);
			String appId  = intent.getStringExtra("appId");
			String url = intent.getStringExtra("url");
			String taskId = intent.getStringExtra("taskId");
			String msgId = intent.getStringExtra("msgId");
			
			// The report broadcast carries key "01", and the tap time as its value; the value is
			// attached only when formatting returned a non-null string.
			String date = AppConstants.dateFormat.format(new Date(System.currentTimeMillis()));
			Intent intent_report = new Intent("com.cmcc.aoe.business.report");
			intent_report.putExtra("key", "01");
			intent_report.putExtra("appId", appId);
			intent_report.putExtra("taskId", taskId);
			intent_report.putExtra("msgId", msgId);
			if(date!=null){
				intent_report.putExtra("value", date);
			}
			context.sendBroadcast(intent_report);
			// A missing pushType reads as 0. Only LAUNCH_APP, or OPEN_URL with a non-null url,
			// starts an activity; any other type is only reported.
			if (pushType == PushType.LAUNCH_APP) {
				Intent intent_app = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(intent_app);
			} else if (pushType == PushType.OPEN_URL && url != null) {
				Uri uri = Uri.parse(url);  
		        Intent intent_url = new Intent(Intent.ACTION_VIEW, uri);  
		        intent_url.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        context.startActivity(intent_url);
			}
		}
	}

}
