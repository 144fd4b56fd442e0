/*
 * Handles two alarms for the gateway connection. The heartbeat alarm stores a heartbeat task,
 * sends an ACT message and re-arms a repeating timeout alarm. The no-SIM sleep alarm moves the
 * client registry to registering or to registration timeout, depending on whether a network is
 * connected.
 */
package com.cmcc.aoe.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.protocol.ACT;
import com.leadtone.gegw.aoi.protocol.factory.BaseFactory;

import unnamed.AoeCore;
import unnamed.AoeStatus;
import unnamed.AoiGwConnection;
import unnamed.AoeUtil;
import unnamed.MessageStore;
import unnamed.PushMessage;

/**
 * 心跳定时器广播和无卡休眠广播的监听器
 */
public class WakeUpSysReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.showTestInfo("WakeUpSysReceiver", "onReceive "+ intent.getStringExtra("com.leadtone.aoe.prod.wakeupsys"));
		String action =  intent.getAction();
		if("com.leadtone.aoe.prod.wakeupsys".equals(action)){
			//心跳
			AoiGwConnection aoi = AoiGwConnection.instance;
			// Nothing happens when no gateway connection instance exists.
			if(aoi != null){
				
				PushMessage heartbeatMessage = new PushMessage();
				heartbeatMessage.type = "heart";
				heartbeatMessage.expireTime = AoeUtil.nowPlusTenSeconds();
				// Only one pending heartbeat task is kept: older ones are deleted before the new
				// one is saved, and the new one expires ten seconds from now.
				MessageStore.getInstance(aoi.getContext()).deleteByType(
						"heart");
				MessageStore.getInstance(aoi.getContext()).save(heartbeatMessage);
				
				// sent once its task is stored: the answer removes the task
				ACT act = new ACT();
				act.setMSEQ(BaseFactory.getM_SEQ());
				aoi.sendMessageWithCallback(act, 10000L, null);
				
				Intent alarmIntent = new Intent(
						"com.leadtone.aoe.prod.wakeupsys.timeout");
				alarmIntent.putExtra("com.leadtone.aoe.prod.wakeupsys.timeout",
						"heart");
				// Request code 0 with flags 0 returns the same PendingIntent each time. So cancel
				// removes the earlier timeout alarm before setRepeating arms it again, first
				// firing one unHeartInterval from now and then once every interval.
				aoi.unHeartIntent = PendingIntent.getBroadcast(
						aoi.getContext(), 0, alarmIntent, 0);
				aoi.unHeartAlarm = (AlarmManager) aoi.getContext()
						.getSystemService(Context.ALARM_SERVICE);
				aoi.unHeartAlarm.cancel(aoi.unHeartIntent);
				aoi.unHeartAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime()+aoi.unHeartInterval,
						aoi.unHeartInterval, aoi.unHeartIntent);
			}
		//无卡休眠
		}else if("com.leadtone.aoe.nocard.sleep".equals(action)){
			// Acts only when the data connection is not open; an open connection is left
			// untouched.
			if (AoeCore.clientRegistry.getCurrentState().getStatus() != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
				if(AoeUtil.isNetworkConnected(context)){
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REGING);
				}else{
					// With no network, connectionFlag is set and the state becomes registration
					// timeout instead of registering.
					AoeCore.clientRegistry.connectionFlag = true;
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
				}
				// The closed broadcast is sent in both branches, but only when the connection was
				// not open.
				context.sendBroadcast(new Intent ("com.leadtone.aoe.nocard.sleep.closed"));
			}
			Log.showTestInfo("WakeUpSysReceiver", "<<<<<<<<<onReceive>>>>>>>>> sleep");
		}
	}

}
