/*
 * Drives the push client through DNS registration, passkey retrieval and gateway registration in
 * that order, reacting to each status posted on AoeCore.clientRegistry. A business status either
 * starts the client for its step or, on success, zeroes that step's counters and posts the next
 * step's first status. Failures and timeouts retry a bounded number of times, then stop the
 * client, set AoeService flags and may schedule a repeating five-minute sleep broadcast. Socket
 * drops become the timeout status of the step in progress. connectionFlag marks a retry that is
 * waiting for the network, and checkRegistration reads it on NETWORK_AVAILABLE to resume at the
 * furthest step stored settings allow.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import java.sql.Timestamp;

public final class StatusMachine implements StateListener{
	/**
	 * Each sleep alarm keeps its AlarmManager and PendingIntent in a pair of fields; the matching
	 * cancel method acts only when both fields are set.
	 */
	private AlarmManager passkeyAlarmManager;
	private AlarmManager noCardAlarmManager;
	/**
	 * Per-step attempt counters. Each is set to 1 when its step is entered from checkRegistration
	 * or from the previous step's success, incremented on each timeout, and reset to 0 on success
	 * or once it passes 3.
	 */
	private int passkeyRetryCount;
	private PendingIntent passkeyAlarmIntent;
	private PendingIntent noCardAlarmIntent;
	private Context context;
	private AoeService aoeService;
	private int dnsRetryCount;
	private AlarmManager dnsAlarmManager;
	private PendingIntent dnsAlarmIntent;
	private int gwRetryCount;
	private int gwLinkRetryCount;
	/**
	 * Set after a DNS failure while online, so the next AOI_DNS_REGING starts the DNS thread
	 * instead of the DNS client.
	 */
	private boolean dnsRetryPending;
	/**
	 * Set when a socket drop caused the gateway timeout, so AOI_GW_REG_TIMEOUT counts it against
	 * gwLinkRetryCount instead of gwRetryCount.
	 */
	private boolean gwRegTimedOut;

	public StatusMachine(Context context, AoeService aoeService) {
		this.dnsRetryCount = 0;
		this.passkeyRetryCount = 0;
		this.gwRetryCount = 0;
		this.gwLinkRetryCount = 0;
		this.dnsRetryPending = false;
		this.dnsAlarmManager = null;
		this.dnsAlarmIntent = null;
		this.passkeyAlarmManager = null;
		this.passkeyAlarmIntent = null;
		this.gwRegTimedOut = false;
		this.noCardAlarmManager = null;
		this.noCardAlarmIntent = null;
		this.context = context;
		this.aoeService = aoeService;
	}

	@Override
	public final void onStateChanged(final StateEvent event) {
		final StateCategory category = event.getCategory();
		if (category == StateCategory.EBusiness) {
			if (event.getStatus() != AoeStatus.NETWORK_AVAILABLE) {
				Log.showTestInfo("AoeState BusinessState:", new StringBuilder().append(event.getStatus()).toString());
			}
			final AoeStatus status = event.getStatus();
			Log.showTestInfo("StatusMachineChecker", "<<<<<<<<<<<<<processBusinessStatus>>>>>>>>>>>>>" + status);
			switch (status) {
			case AOI_SMS_WAKEUP: {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>AOI_SMS_WAKEUP");
				break;
			}
			// The thread path is taken once; clearing the flag sends later attempts back to the
			// DNS client.
			case AOI_DNS_REGING: {
				if (this.dnsRetryPending) {
					this.aoeService.startDnsThread();
					this.dnsRetryPending = false;
					return;
				}
				this.aoeService.startDnsClient();
				return;
			}
			case AOI_DNS_REG_SUCC: {
				// AoiGwInfoGetter.attemptCount is what handleDnsRegFailure compares with 6, so
				// resetting it gives the next DNS round a fresh budget.
				AoeCore.clientRegistry.connectionFlag = false;
				cancelDnsAlarm();
				AoiGwInfoGetter.attemptCount = 0;
				this.dnsRetryCount = 0;
				this.passkeyRetryCount = 1;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);
				return;
			}
			case AOI_DNS_REG_FAILED: {
				this.handleDnsRegFailure();
				return;
			}
			case AOI_DNS_REG_TIMEOUT: {
				// Starting from 1, as checkRegistration sets it, the third timeout in a row makes
				// the count 4, which stops the DNS client and disables push.
				++this.dnsRetryCount;
				if (this.dnsRetryCount > 3) {
					AoiGwInfoGetter.attemptCount = 0;
					this.dnsRetryCount = 0;
					this.aoeService.stopDnsClient();
					AoeCore.clientRegistry.connectionFlag = false;
					markPushDisabled();
					return;
				}
				if (AoeUtil.isNetworkConnected(this.context)) {
					this.dnsRetryPending = false;
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REGING);
					return;
				}
				// Offline: connectionFlag lets checkRegistration restart the sequence when
				// NETWORK_AVAILABLE arrives.
				AoeCore.clientRegistry.connectionFlag = true;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_TIMEOUT);
				return;
			}
			case AOI_PASSKEY_GETTING: {
				// offlineMode is cleared here and set again when passkey retries run out.
				AoeService.offlineMode = false;
				this.aoeService.startPassKeyClient();
				return;
			}
			case AOI_PASSKEY_GET_SUCC: {
				AoeCore.clientRegistry.connectionFlag = false;
				this.cancelPasskeyAlarm();
				this.passkeyRetryCount = 0;
				this.gwRetryCount = 1;
				this.gwLinkRetryCount = 1;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REGING);
				return;
			}
			case AOI_PASSKEY_GET_FAILED: {
				// A passkey failure while online restarts from DNS registration instead of
				// retrying the passkey.
				if (AoeUtil.isNetworkConnected(this.context)) {
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REGING);
					return;
				}
				AoeCore.clientRegistry.connectionFlag = true;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GET_FAILED);
				return;
			}
			case AOI_PASSKEY_GET_TIMEOUT: {
				this.handlePasskeyFailure();
				return;
			}
			case AOI_GW_REGING: {
				this.aoeService.startLongConnection();
				return;
			}
			case AOI_GW_DATA_CONNECTION_OPEN: {
				AoeCore.clientRegistry.connectionFlag = false;
				this.cancelNoCardAlarm();
				this.gwRetryCount = 0;
				this.gwLinkRetryCount = 0;
				this.aoeService.startUpMsgSender();
				return;
			}
			case AOI_GW_REG_TIMEOUT: {
				// The heartbeat stops on every gateway timeout. Socket-caused timeouts and
				// registration timeouts use separate counters, and either passing 3 stops the long
				// connection and hands off to handleGwRegExhausted.
				AoiGwConnection.instance.stopHeartBeat();
				if (this.gwRegTimedOut) {
					this.gwRegTimedOut = false;
					++this.gwLinkRetryCount;
					if (this.gwLinkRetryCount > 3) {
						this.gwLinkRetryCount = 0;
						this.aoeService.stopLongConnection();
						this.handleGwRegExhausted();
						return;
					}
					this.retryGwRegistration();
					return;
				}
				// gwRetryCount starts at 1, so the third plain timeout makes it 4 and gives up.
				++this.gwRetryCount;
				if (this.gwRetryCount > 3) {
					this.gwRetryCount = 0;
					this.aoeService.stopLongConnection();
					this.handleGwRegExhausted();
					return;
				}
				this.retryGwRegistration();
				return;
			}
			case NETWORK_AVAILABLE: {
				this.checkRegistration();
				break;
			}
			default:
				break;
			}
		} else if (category == StateCategory.ESocket) {
			Log.showTestInfo("AoeState SocketState:", new StringBuilder().append(event.getSocketState()).toString());
			if (event.getSocketState() == SocketState.AOE_SOCK_DISCONNECTED) {
				Log.showTestInfo("AoeState SocketDisconnectReason:", new StringBuilder().append(event.getSocketError()).toString());
			}
			// The event's business status decides which step a socket drop belongs to.
			final SocketState socketState = event.getSocketState();
			final AoeStatus status = event.getStatus();
			final SocketError socketError = event.getSocketError();
			switch (socketState) {
			case AOE_SOCK_CONNETING: {
				// Marks the sequence as needing a restart if the network comes back before the
				// gateway opens.
				AoeCore.clientRegistry.connectionFlag = true;
				break;
			}
			case AOE_SOCK_DISCONNECTED: {
				switch (socketError) {
				case AOE_SOCK_UNKNOWN:
				case AOE_SOCK_MINUS_ONE_EXCEPTION:
				case AOE_SOCK_IO_EXCEPTION:
				case AOE_SOCK_TIMEOUT: {
					String subscriberId = null;
					// A drop while connected puts the gateway to sleep when the SIM passes
					// AoeUtil's IMSI check; otherwise it is handled as a socket-caused gateway
					// timeout.
					if (status == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN || status == AoeStatus.NETWORK_AVAILABLE) {
						subscriberId = AoiPushSetting.readImsi(context);
						if (AoeUtil.isCmccImsi(subscriberId,context)) {
							this.aoeService.stopLongConnection();
							AoeCore.clientRegistry.connectionFlag = false;
							this.markGwSleep();
						} else {
							this.gwRegTimedOut = true;
							AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
							Log.showTestInfo("StatusMachineChecker", "<<<<<<<<<<<no card is must to restart>>>>>>>>>>>>>>");
						}
						AoiGwConnection.instance.stopHeartBeat();
						return;
					} else if (status == AoeStatus.AOI_GW_REGING) {
						this.gwRegTimedOut = true;
						AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
						return;
					} else if (status == AoeStatus.AOI_PASSKEY_GETTING) {
						AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GET_TIMEOUT);
						return;
					} else if (status == AoeStatus.AOI_DNS_REGING) {
						AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_TIMEOUT);
						return;
					}
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	// Flags the service and records the current month, day, hour and minute.
	private static void markPushDisabled() {
		final Time time = new Time();
		time.setToNow();
		AoeService.pushDisabled = true;
		AoeService.pushDisabledMonth = time.month;
		AoeService.pushDisabledDay = time.monthDay;
		AoeService.pushDisabledHour = time.hour;
		AoeService.pushDisabledMinute = time.minute;
	}

	/**
	 * Wipes stored registration: app records, the config store, push settings, the DNS result and
	 * the stored AOP version.
	 */
	private void clearRegistration() {
		AoeUtil.getInstance(this.context).deleteAllApps();
		ConfigStore.getInstance(this.context).clear();
		AoiPushSetting.delete(this.context);
		AoiPushSetting.deleteDNS(this.context);
		AoiPushSetting.updateAOPVersion(null, this.context);
	}

	/**
	 * After a boot it first waits 30 s for the SIM on the calling thread. It then drops stored
	 * registration when the SIM's subscriber id has changed, or when an id is stored but the SIM
	 * fails the IMSI check. It makes sure a lid and an AOP version are stored, and only if
	 * connectionFlag is set does it clear the flag and choose where to resume.
	 */
	public final void checkRegistration() {
		if (AoiPushSetting.readBootComplete(this.context) > 0) {
			AoiPushSetting.updateBootComplete(0, this.context);
			try {
				Log.showTestInfo("StatusMachineChecker", "wait for sim ready... 30s");
				// Blocks the calling thread; an interrupt only ends the wait early.
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		final String readImsi = AoiPushSetting.readImsi(this.context);
		final String subscriberId = AoeUtil.getSubscriberId(this.context);
		if (AoeUtil.isCmccImsi(subscriberId, this.context)) {
			// For example, a stored id X with a current SIM id Y deletes all registration data
			// before anything else runs.
			if (!subscriberId.equals(readImsi)) {
				this.clearRegistration();
				Log.showTestInfo("StatusMachineChecker", "Delete old reg message currentImsi not equal regImsi");
			}
		}else if (readImsi != null) {
			Log.showTestInfo("StatusMachineChecker", "Delete old reg message regImsi is not null");
			this.clearRegistration();
		}

		// The lid is derived from the device id, or else from the wifi MAC address, plus the current time.
		if (AoiPushSetting.readLid(this.context) == null) {
			Log.showTestInfo("StatusMachineChecker", "update lid");
			final Context context = this.context;
			String lid = null;
			if (AoeUtil.getDeviceId(context) != null) {
				final String deviceSeed = new StringBuilder(String.valueOf(AoeUtil.getDeviceId(context))).append(
						System.currentTimeMillis()).toString();
				lid = "";
				if (deviceSeed != null) {
					lid = AoeUtil.sha256(deviceSeed);
				}
			} else if (context.getSystemService(Context.WIFI_SERVICE) != null) {
				String macSeed = null;
				if (AoeUtil.getMacAddress(context) != null) {
					final StringBuilder sb = new StringBuilder(
							String.valueOf(AoeUtil.getMacAddress(context)));
					final long currentTimeMillis = System.currentTimeMillis();
					macSeed = sb.append(new Timestamp(currentTimeMillis).toString())
							.toString();
				}
				lid = AoeUtil.sha256(macSeed);
			}
			AoiPushSetting.updateLid(lid, this.context);
		}
		// A missing version is stored as 1.0, so the mismatch check below fires only for a stored
		// version other than 1.0.
		if (AoiPushSetting.readAOPVersion(this.context) == null) {
			AoiPushSetting.updateAOPVersion("1.0", this.context);
		}
		Log.showTestInfo("StatusMachineChecker", new StringBuilder("Connection flag is:")
		.append(AoeCore.clientRegistry.connectionFlag ? 1 : 0).toString());
		if (AoeCore.clientRegistry.connectionFlag) {
			AoeCore.clientRegistry.connectionFlag = false;
			final GwInfo aoiGwInfo = AoiPushSetting.readAoiGwInfo(this.context);
			final String host = aoiGwInfo.address;
			final String port = aoiGwInfo.port;
			Log.showTestInfo("StatusMachineChecker", "==============My AOP Version is=============1.0");
			// With a known gateway but another stored version, everything is wiped and DNS
			// restarts with attempt 1.
			if (!"1.0".equals(AoiPushSetting.readAOPVersion(this.context)) && host != null && port != null) {
				this.clearRegistration();
				AoiPushSetting.updateAOPVersion("1.0", this.context);
				AoiGwInfoGetter.attemptCount = 0;
				this.dnsRetryCount = 1;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REGING);
				return;
			}
			// Resume order: a stored passkey goes straight to gateway registration, a known
			// gateway address and port go to passkey retrieval, and anything else goes back to
			// DNS.
			if (AoiPushSetting.readAoiGwPasskey(this.context) != null) {
				this.gwRetryCount = 1;
				this.gwLinkRetryCount = 1;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REGING);
				return;
			}
			if (host != null && port != null) {
				this.passkeyRetryCount = 1;
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);
				return;
			}
			this.dnsRetryCount = 1;
			AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REGING);
		}
	}

	private void handleDnsRegFailure() {
		// With 6 or more attempts it stops the DNS client, disables push and schedules the DNS
		// sleep broadcast carrying the app id from AoeUtil.readAppIdFromMeta. With fewer attempts
		// it retries through the DNS thread when online, or sets connectionFlag and re-posts the
		// failure when offline.
		if (AoiGwInfoGetter.attemptCount >= 6) {
			this.dnsRetryCount = 0;
			this.aoeService.stopDnsClient();
			AoeCore.clientRegistry.connectionFlag = false;
			markPushDisabled();
			try {
				Log.showTestInfo("StatusMachineChecker", "register dns>>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
				Intent action =new Intent("com.leadtone.aoe.dns.sleep");
				action.putExtra("com.leadtone.aoe.dns.sleep", new StringBuilder().append(AoeUtil.readAppIdFromMeta(context)).toString());
				dnsAlarmIntent = PendingIntent.getBroadcast(context, 0, action, 0);
				dnsAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Cancelling first clears any alarm already set for the same intent before the
				// repeating one is set.
				dnsAlarmManager.cancel(dnsAlarmIntent);
				dnsAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + 300000L,300000L,dnsAlarmIntent);
			} catch (Exception e) {
				// If scheduling throws, any DNS alarm held in the fields is cancelled.
				cancelDnsAlarm();
			}
		}else if (AoeUtil.isNetworkConnected(this.context)) {
			this.dnsRetryPending = true;
			AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REGING);
		}else {
			AoeCore.clientRegistry.connectionFlag = true;
			AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_FAILED);
		}
	}


	public final void cancelDnsAlarm() {
		// Acts only after handleDnsRegFailure has stored both fields; they stay set after
		// cancelling.
		if (this.dnsAlarmManager != null && this.dnsAlarmIntent != null){
			this.dnsAlarmManager.cancel(this.dnsAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "pass cancle AlarmManager");
		}
	}

	public final void cancelPasskeyAlarm() {
		if (this.passkeyAlarmManager != null && this.passkeyAlarmIntent != null){
			this.passkeyAlarmManager.cancel(this.passkeyAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "cancle pass AlarmManager");
		}
	}

	private void handlePasskeyFailure() {
		// Starting from 1, the third timeout makes the count 4. That stops the passkey client,
		// sets offlineMode and schedules the repeating five-minute passkey sleep broadcast. Below
		// the limit it retries at once when online, or sets connectionFlag and re-posts the
		// timeout when offline.
		++this.passkeyRetryCount;
		if (this.passkeyRetryCount > 3) {
			this.passkeyRetryCount = 0;
			this.aoeService.stopPassKeyClient();
			AoeCore.clientRegistry.connectionFlag = false;
			AoeService.offlineMode = true;
			try {
				Log.showTestInfo("StatusMachineChecker", "register pass>>>>>>>>>>>>>>>>>>>>>>>>>>sleep Time");
				Intent action =new Intent("com.leadtone.aoe.pass.sleep");
				action.putExtra("com.leadtone.aoe.pass.sleep", new StringBuilder().
						append(AoeUtil.readAppIdFromMeta(context)).toString());
				passkeyAlarmIntent = PendingIntent.getBroadcast(context, 0,action
						, 0);
				passkeyAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				passkeyAlarmManager.cancel(passkeyAlarmIntent);
				passkeyAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + 300000L,300000L,passkeyAlarmIntent);
			} catch (Exception e) {
				cancelPasskeyAlarm();
			}
		}else if (AoeUtil.isNetworkConnected(context)) {
			AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);
		}else {
		AoeCore.clientRegistry.connectionFlag = true;
		AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GET_TIMEOUT);
		}
	}

	private void handleGwRegExhausted() {
		// Without a SIM that passes the IMSI check, it resets the gateway counters to 1 and
		// schedules the no-card alarm. With one, it marks the gateway asleep and schedules the
		// same alarm only if the stored sleep setting is 1 or this app's record has a null or
		// empty callback.
		final String subscriberId = AoeUtil.getSubscriberId(this.context);
		if (!AoeUtil.isCmccImsi(subscriberId,this.context)) {
			this.gwRetryCount = 1;
			this.gwLinkRetryCount = 1;
			try {
				this.scheduleNoCardAlarm();
			} catch (Exception e) {
				this.cancelNoCardAlarm();
				e.printStackTrace();
			}
		}else {
			AoeCore.clientRegistry.connectionFlag = false;
			this.markGwSleep();
			if (AoiPushSetting.readCMCCIsSleep(context) == 1) {
				try {
					this.scheduleNoCardAlarm();
				} catch (Exception e) {
					this.cancelNoCardAlarm();
					e.printStackTrace();
				}
				return;
			}
			
			final AppRecord queryAppByAppId = AoeUtil.getInstance(this.context).queryAppByAppId(AoeUtil.readAppIdFromMeta(context));
			
			if (queryAppByAppId.callback == null || queryAppByAppId.callback.equals("")) {
				try {
					this.scheduleNoCardAlarm();
				} catch (Exception e) {
					this.cancelNoCardAlarm();
					e.printStackTrace();
				}
				return;
			}
			AoeCore.clientRegistry.connectionFlag = false;
		}
	}

	/**
	 * Exceptions reach the callers, which cancel the alarm and log the stack trace.
	 */
	private void scheduleNoCardAlarm() {
		Intent action =new Intent("com.leadtone.aoe.nocard.sleep");
		action.putExtra("com.leadtone.aoe.nocard.sleep", new StringBuilder().
				append(AoeUtil.readAppIdFromMeta(context)).toString());
		this.noCardAlarmIntent = PendingIntent.getBroadcast(this.context, 0
				, action, 0);
		this.noCardAlarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		this.noCardAlarmManager.cancel(this.noCardAlarmIntent);
		// Wakes the device five minutes from now in elapsed time, then every five minutes.
		this.noCardAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 300000L,300000L,this.noCardAlarmIntent);
	}

	public final void cancelNoCardAlarm() {
		if (this.noCardAlarmManager != null && this.noCardAlarmIntent != null) {
			this.noCardAlarmManager.cancel(this.noCardAlarmIntent);
			Log.showTestInfo("StatusMachineChecker", "cancle AlarmManager");
		}
	}

	private void retryGwRegistration() {
		// Does nothing once the gateway is open. Otherwise it re-enters AOI_GW_REGING when online,
		// or sets connectionFlag and re-posts AOI_GW_REG_TIMEOUT so checkRegistration can resume
		// later.
		if (AoeCore.clientRegistry.getCurrentState().getStatus() != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
			if (AoeUtil.isNetworkConnected(this.context)) {
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REGING);
			}else {
			AoeCore.clientRegistry.connectionFlag = true;
			AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
			}
		}
	}

	// Sets the service flag and stores the current time in its formatted form.
	private void markGwSleep() {
		AoeService.gwSleeping = true;
		final Time time = new Time();
		time.setToNow();
		AoeService.gwSleepStart = AoeService.formatTime(time);
	}
}
