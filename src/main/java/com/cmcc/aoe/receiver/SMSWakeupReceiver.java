/*
 * Reacts to a wake-up SMS broadcast. If the push service is not running and the network is up, it
 * rebuilds the app registry. Then, when this app is first in the registry and a gateway address,
 * port and passkey are stored, it starts the service and broadcasts the restart. If the service is
 * already running, it only broadcasts a reconnection request.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.util.List;

import unnamed.AoeUtil;
import unnamed.AppInfoStore;
import unnamed.GwInfo;
import unnamed.VersionInfo;

/**
 * 唤醒SDK收到短信自动注册的广播监听器
 * 通知重连机制启动网络连接
 */
public class SMSWakeupReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.showTestInfo("SMSWakeupReceiver",
				"[Received wake up message] SMS port = 16860");
		if(!AoeUtil.isAoeServiceRunning(context)){
			if (AoeUtil.isNetworkConnected(context)) {
				Log.showTestInfo("SMSWakeupReceiver", "Network availble");
				AoeUtil.registerServices(context);
				List<VersionInfo> appinfos = AppInfoStore.getInstance(context).getAll();
				// Only the first-ranked app starts the service, so the other apps receiving the
				// same broadcast do nothing here.
				if (appinfos.size() > 0 && appinfos.get(0).packageName.equals(context.getPackageName())) {
					GwInfo gwinfo = AoiPushSetting.readAoiGwInfo(context);
					String host = gwinfo.address;
					String port = gwinfo.port;
					// Without a stored host, port and passkey no gateway connection can be set up,
					// so the service is not started.
					if (host != null && port != null && AoiPushSetting.readAoiGwPasskey(context) != null) {
						AoeUtil.startService(context, appinfos.get(0).packageName, appinfos.get(0).className);
						Intent intent_aoiservice = new Intent(
								"com.cmcc.aoe.service.ServiceRestartDone");
						intent_aoiservice.putExtra("rebind_aoe_version", appinfos.get(0));
						context.sendBroadcast(intent_aoiservice);
						Log.w("SMSWakeupReceiver", "on Receiver start service");
					}
				}
			} else {
				Log.showTestInfo("SMSWakeupReceiver", "Network is not availble server don't run");
			}
		}else{
			context.sendBroadcast(new Intent("com.leadtone.aoe.sms.reconnection"));
			Log.w("SMSWakeupReceiver", "send broadcast ");
		}
	}

}
