/*
 * Receives report broadcasts from apps, turns each recognised event into a log line cached per
 * app, and sends the cached content to the push gateway. An intent whose key is "report" uploads
 * at once. Any other non-null key is formatted in onReceive and passed to AoeUtil.cacheRecord,
 * whose result can trigger the same upload. uploadBusinessData puts one log message on
 * AoeCore.sendQueue and, when the gateway link is not open, pushes AoeCore.clientRegistry to
 * reconnect.
 */
package com.cmcc.aoe.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cmcc.aoe.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AoeCore;
import unnamed.AoeStatus;
import unnamed.AoeUtil;
import unnamed.AppRecord;
import unnamed.CacheFile;
import unnamed.MessageBuilder;
import unnamed.OutgoingMessage;
import unnamed.PushMessage;

public class BusinessReceiver extends BroadcastReceiver {
	private static String logTag = "BusinessReceiver";
	/**
	 * Resolved once at class load from the external storage root; it is public and not read within
	 * this class.
	 */
	public static final String businessFilePath = Environment.getExternalStorageDirectory().getPath() + "/business.txt";
	/**
	 * Shared by every broadcast; gives 14 digits from year to seconds with no separators, in the
	 * device's default time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.showTestInfo(logTag, "onReciever");
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if ("com.cmcc.aoe.business.report".equals(action)) {
            String event = intent.getStringExtra("key");
            // Key "report" uploads whatever is cached without adding a record; a null key does
            // nothing.
            if ("report".equals(event)) {
            	uploadBusinessData(context);
            } else if (event != null) {
                String value = intent.getStringExtra("value");
                String appId = intent.getStringExtra("appId");
                String taskId = intent.getStringExtra("taskId");
                // A missing taskId becomes empty so the 01 record carries an empty element rather
                // than null.
                if (taskId == null) {
                	taskId = "";
                }
                String time = dateFormat.format(new Date(System.currentTimeMillis()));
                String packageName = "";
                // The package name stays empty when appId matches no stored app.
                AppRecord record = AoeUtil.getInstance(context).queryAppByAppId(appId);
                if (record != null) {
                	packageName = record.packageName;
                }
                String logMsg = "";
                if (event.equals("01") || event.equals("02") || event.equals("06")) {
                	// Only 01 keeps the task id: 01 gives (event, time, taskId), while 02 and 06
                	// give (event, time); 03 adds value and 04 gives (event, time). Any other key
                	// leaves logMsg empty, so nothing is cached.
                	logMsg = !event.equals("02") && !event.equals("06") ? AoeUtil.joinWithPipe(new String[] { event, time, taskId }) 
                			: AoeUtil.joinWithPipe(new String[] { event, time });
                } else if (event.equals("03")) {
                	logMsg = AoeUtil.joinWithPipe(new String[] { event, time, value });
                } else if (event.equals("04")) {
                	logMsg = AoeUtil.joinWithPipe(new String[] { event, time });
                }
                // Runs for every non-report event, even one that produced no log line.
                CacheFile.flush();
                // a result of 2 means the cached records are due for upload
                if ((logMsg != null) && (logMsg.length() > 0) 
                		&& (AoeUtil.cacheRecord(appId, packageName, logMsg) == 2)) {
                	uploadBusinessData(context);
                }
            }
        }
	}
	
	private static void uploadBusinessData(Context context) {
        String content = CacheFile.readContent();
        
        // Null or empty cache content sends nothing and leaves the connection state alone.
        if ((content != null) && (!"".equals(content))) {
            PushMessage message = new PushMessage();
            //类型标识
            message.mseq = "99";
            message.appId = "999999999998";
            // Encoded with the platform default charset, since getBytes is called without one.
            message.content = content.getBytes();
            message.type = "log";
            message.expireTime = AoeUtil.nowPlusTenSeconds();
    		message.packageName = context.getPackageName();
    		OutgoingMessage outgoingMessage = new OutgoingMessage();
    		// The outgoing id mirrors mseq, and the expiry mirrors the push message's value from
    		// AoeUtil.nowPlusTenSeconds.
    		outgoingMessage.id = message.mseq;
    		outgoingMessage.expireTime = message.expireTime;
    		outgoingMessage.pushMessage = message;
    		outgoingMessage.message = new MessageBuilder().createMessage(message, context);
    		AoeCore.sendQueue.add(outgoingMessage);
    		// Queued messages wait for an open gateway data connection; otherwise the client is
    		// pushed to reconnect now, or flagged when there is no network.
    		if (AoeCore.clientRegistry.getCurrentState().getStatus() != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
                if (AoeUtil.isNetworkConnected(context)) {
                    // toggle the network state to force a reconnect
                    AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_NOT_AVAILABLE);
                    AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_AVAILABLE);
                } else {
                	// With no network only connectionFlag is set; the status itself is left
                	// unchanged.
                	AoeCore.clientRegistry.connectionFlag = true;
                }
            }
        }
    }
}
