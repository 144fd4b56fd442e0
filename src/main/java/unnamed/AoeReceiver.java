/*
 * Handles the broadcasts that drive the push client: network changes, an SMS reconnect request,
 * alarm timeouts, the once-a-minute clock tick, and alarms that end a sleep period. Each action
 * string is tested in its own if, so an intent runs only the branch for its action. The branches
 * mostly change the status or connection flag in AoeCore.clientRegistry, stop or cancel timers on
 * the service's long connection, or ask the registration object to check again. The clock tick
 * also queues a log upload into AoeCore.sendQueue, and it ends two timed pauses, pushDisabled and
 * gwSleeping, by turning the connection flag back on.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.util.Date;

public final class AoeReceiver extends BroadcastReceiver {

	/**
	 * Service whose state is read and changed through AoeService's static accessors; the receiver
	 * keeps no state of its own.
	 */
	private AoeService service;

	public AoeReceiver(AoeService aoeService) {
		this.service = aoeService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			// The registered flag lets exactly one connectivity change skip the 10-second wait;
			// the flag is then cleared, so every later change waits 10 seconds before checking the
			// network.
			if (AoeService.isReceiverRegistered(service)) {
				AoeService.setReceiverRegistered(service, false);
			} else {
				Log.showTestInfo("AoeService", "net is change, sleep is start...");
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.showTestInfo("AoeService", "net is change, sleep is end...");
			}
			// The network is checked after the wait, so the status reflects the connection as it
			// stands once the change has settled.
			boolean isConnected = AoeUtil.isNetworkConnected(context);
			if (isConnected) {
				AoeStatus aoeStatus = AoeCore.clientRegistry.getCurrentState()
						.getStatus();
				// An open data connection is not moved back to NETWORK_AVAILABLE; any other status
				// is.
				if (aoeStatus != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
					AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_AVAILABLE);
				}
				Log.showTestInfo("AoeService", "network is Yes!");
			} else {
				Log.showTestInfo("AoeService", "network is No!");
				// Losing the network stops the heartbeat alarm and reports error -4 on the open
				// connection before the status becomes NETWORK_NOT_AVAILABLE.
				if (AoeService.getLongConnection(service) != null) {
					AoeService.getLongConnection(service).stopHeartBeat();
					AoeService.getLongConnection(service).onError(-4,
							"io exception");
				}
				AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_NOT_AVAILABLE);
			}
			Log.showTestInfo(
					"AoeService",
					"ConnectionReceiver Connection flag is:"
							+ (AoeCore.clientRegistry.connectionFlag ? 1 : 0));
		}
		if ("com.leadtone.aoe.sms.reconnection".equals(action)) {
			if (AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
				Log.showTestInfo("SMSWakeupReceiver",
						"prepare to write wakeup time to report...");
			}
			GwInfo info = AoiPushSetting.readAoiGwInfo(AoeService
					.getAppContext(service));
			String gwHost = info.address;
			String gwPort = info.port;
			// If the stored address, port or passkey is missing, the method returns before the
			// connection flag is set or the sleep setting is updated.
			if ((gwHost == null) || (gwPort == null)
					|| (AoiPushSetting.readAoiGwPasskey(AoeService
							.getAppContext(service)) == null)) {
				return;
			}
			AoeCore.clientRegistry.connectionFlag = true;
			if (AoeUtil.isNetworkConnected(context)) {
				Log.showTestInfo("AoeService", "SMS wakup on Receiver good network");
				// While the status is AOI_GW_REGING, the branch returns and the sleep setting at
				// the end is not updated.
				if (AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_REGING) {
					return;
				}
				// The status goes through NETWORK_NOT_AVAILABLE first, so NETWORK_AVAILABLE is set
				// from another status even when it was already the current one.
				AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_NOT_AVAILABLE);
				AoeCore.clientRegistry.setStatus(AoeStatus.NETWORK_AVAILABLE);
			} else {
				Log.showTestInfo("AoeService", "SMS wakup on Receiver has not network");
			}
			// Reached both with and without a network, but not after the early returns above.
			AoiPushSetting.updateCMCCIsSleep(1, context);
		}
		// The no-card alarm is cancelled only when a registration object exists.
		if ("com.leadtone.aoe.nocard.sleep.closed".equals(action) && AoeService.getRegistration(service) != null) {
			AoeService.getRegistration(service).cancelNoCardAlarm();
		}
		if ("com.leadtone.aoe.prod.wakeupsys.timeout".equals(action)) {
			// The extra, stored under the same key as the action, names the MessageStore record
			// type that this timeout checks.
			String appId = intent
					.getStringExtra("com.leadtone.aoe.prod.wakeupsys.timeout");
			if (MessageStore.getInstance(AoeService.getAppContext(service))
					.findByType(appId) != null) {
				if (AoeService.getLongConnection(service) != null) {
					Log.showTestInfo("AoeService", "unRegister()");
					AoeService.getLongConnection(service).stopHeartBeat();
				}
				MessageStore.getInstance(AoeService.getAppContext(service))
						.deleteByType(appId);
				String imsi = AoeUtil.getSubscriberId(AoeService
						.getAppContext(service));
				// Which path is taken depends on the subscriber id check: if it passes, the long
				// connection is stopped; otherwise the status becomes AOI_GW_REG_TIMEOUT.
				if (AoeUtil.isCmccImsi(imsi,
						AoeService.getAppContext(service))) {
					if (AoeService.getLongConnection(service) != null) {
						AoeService.getLongConnection(service).stop();
					}
				} else {
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
				}
				Log.showTestInfo("AoeService", "Heart time out");
			}
			// The timeout alarm is cancelled even when no stored record was found, so it does not
			// fire again.
			if (AoeService.getLongConnection(service) != null) {
				AoeService.getLongConnection(service).cancelUnHeartRegister();
			}
		}
		if ("com.leadtone.aoe.prod.wakeupsys.allregtimeout".equals(action)) {
			// The connection's first request saves a "reg" record and arms a repeating 10-second
			// alarm with "reg" in this extra. If that record is still stored when the alarm fires,
			// the registration timed out. The record is deleted, and the status is set to
			// AOI_GW_REG_TIMEOUT unless the data connection is already open.
			String regKey = intent
					.getStringExtra("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
			if (MessageStore.getInstance(AoeService.getAppContext(service))
					.findByType(regKey) != null) {
				MessageStore.getInstance(AoeService.getAppContext(service))
				.deleteByType(regKey);
				if (AoeCore.clientRegistry.getCurrentState().getStatus() != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
				}
				Log.showTestInfo("AoeService", "All reg time out");
			}
			// The repeating alarm is cancelled in every case, so at most one timeout is handled
			// for each armed alarm.
			if (AoeService.getLongConnection(service) != null) {
				AoeService.getLongConnection(service).cancelUnRegRegister();
			}
		}
		// TIME_TICK arrives once a minute, so each time check below runs at minute resolution.
		if ("android.intent.action.TIME_TICK".equals(action)) {
			service.time.setToNow();
			int hour = service.time.hour;
			int minute = service.time.minute;
			// The upload runs only in the minute whose hour is nightHour or noonHour and whose
			// minute is randomMinute, and only while the cache file has content. For example, if
			// noonHour were 12 and randomMinute 7, the upload would be queued at 12:07.
			if (((hour == AoeService.nightHour) || (hour == AoeService.noonHour)) && (minute == AoeService.randomMinute)
					 && (!CacheFile.isEmpty())) {
				String uploadLogContent = CacheFile.readContent();
				if (!"".equals(uploadLogContent)) {
					Log.showTestInfo("AoeService",
							">>>>>>>>>>>>>>10:00 up send>>>>>>>>>>>>>>");
					PushMessage pushMessage = new PushMessage();
					pushMessage.mseq = "99";
					pushMessage.appId = "999999999998";
					pushMessage.content = uploadLogContent.getBytes();
					pushMessage.type = "log";
					// The expiry is about ten seconds ahead; UpMsgSender drops a queued message
					// whose expiry has passed when it reaches the head of the queue.
					pushMessage.expireTime = AoeUtil.nowPlusTenSeconds();
					pushMessage.packageName = AoeService.getAppContext(
							service).getPackageName();
					OutgoingMessage out = new OutgoingMessage();
					out.id = pushMessage.mseq;
					out.expireTime = pushMessage.expireTime;
					out.pushMessage = pushMessage;
					out.message = new MessageBuilder().createMessage(
							pushMessage,
							AoeService.getAppContext(service));
					AoeCore.sendQueue.add(out);
				}
			}
			if (AoeService.pushDisabled) {
				service.time.setToNow();
				int mDay = service.time.monthDay;
				int h = service.time.hour;
				int min = service.time.minute;
				// Push is turned back on during the stored hour, at or after the stored minute, on
				// a day of the month other than the one it was disabled on. For example, disabled
				// on day 3 at 14:20, it turns back on at the first tick from 14:20 on day 4.
				if (mDay != AoeService.pushDisabledDay && h == AoeService.pushDisabledHour
						&& min >= AoeService.pushDisabledMinute) {
					Log.showTestInfo("AoeService",
							"<<<<<<<<<<<<<<<<<<<<<<<24 hour after>>>>>>>>>>>>>>>>>>>>>>>>");
					AoeService.pushDisabled = false;
					AoeCore.clientRegistry.connectionFlag = true;
					AoeService.getRegistration(service).checkRegistration();
				}
			}
			if (AoeService.gwSleeping) {
				try {
					service.time.setToNow();
					String nowString = AoeService.formatTime(service.time);
					Date sleepDate = AoeService.getDateFormat(service).parse(AoeService.gwSleepStart);
					Date nowDate = AoeService.getDateFormat(service).parse(nowString);

					long elapsedMillis = nowDate.getTime() - sleepDate.getTime();
					// Whole days are counted by integer division, so 4 days and 23 hours gives 4
					// and the sleep goes on; the fifth full day ends it.
					long sleepDays = elapsedMillis / (1000 * 60 * 60 * 24);
					if(sleepDays >= 5){// five day after sleep
						Log.showTestInfo("AoeService",
							"<<<<<<<<<<<<<<<<<<<<<<<<<five day after>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						AoeService.gwSleeping = false;
						AoeCore.clientRegistry.connectionFlag = true;
						AoeService.getRegistration(service).checkRegistration();
					}
				}catch (Exception e) {
					// parse failures are ignored
				}
			}
		}
		if ("com.leadtone.aoe.dns.sleep".equals(action)) {
			// In both this branch and the next, the flag is set even when no registration object
			// exists to cancel the alarm and check again.
			AoeCore.clientRegistry.connectionFlag = true;
			if (AoeService.getRegistration(service) != null) {
				AoeService.getRegistration(service).cancelDnsAlarm();
				AoeService.getRegistration(service).checkRegistration();
			}
		}
		if ("com.leadtone.aoe.pass.sleep".equals(action)) {
			AoeCore.clientRegistry.connectionFlag = true;
			if (AoeService.getRegistration(service) != null) {
				AoeService.getRegistration(service).cancelPasskeyAlarm();
				AoeService.getRegistration(service).checkRegistration();
			}
		}
	}
}
