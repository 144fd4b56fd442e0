package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.elvimex.ailaoyu.R;
import com.garmetor.ailaoyu.CustomUnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AoeCore;
import unnamed.AoeStatus;
import unnamed.AoeUtil;
import unnamed.AppInfoStore;
import unnamed.CacheFile;
import unnamed.GwInfo;
import unnamed.PushHost;
import unnamed.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class SmsWakeupTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshStores() {
		AppInfoStore.getInstance(app).clear();
	}

	private void setNetwork(boolean up) {
		for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	// Robolectric registers the manifest's receivers with their actions only, so the wake-up SMS (it has data) reaches none: call it as the system would
	private void wakeupSms() {
		new SMSWakeupReceiver().onReceive(app, new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16860")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the wake-up SMS starts the stopped service when there is network, and does nothing without
	@Test
	public void wakeupSmsStartsTheStoppedServiceOnlyWithNetwork() {
		AoiPushSetting.updateAoiGwInfo(new GwInfo("127.0.0.1", "9000", "9001", null), app);
		AoiPushSetting.updateAoiGwPasskey(app, "0123456789abcdef");
		setNetwork(false);
		wakeupSms();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		setNetwork(true);
		wakeupSms();
		assertEquals(new ComponentName(app, AoeService.class), shadowOf(app).getNextStartedService().getComponent());
		Intent done = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.cmcc.aoe.service.ServiceRestartDone", done.getAction());
		assertEquals("300000000001", ((VersionInfo) done.getSerializableExtra("rebind_aoe_version")).appId);
	}

	// with the service running the SMS makes it register at the gateway anew
	@Test
	public void wakeupSmsReconnectsTheRunningService() throws Exception {
		PushHost host = new PushHost();
		try {
			host.registerApp();
			int regs = host.count("REG");
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			process.processName = "com.cmcc.aoe.AOEService";
			shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

			// another app can't make it reconnect
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			shadowOf(app.getPackageManager()).installPackage(other);
			app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.leadtone.aoe.sms.reconnection"));
			host.idle();
			assertEquals(0, AoiPushSetting.readCMCCIsSleep(app));

			wakeupSms();
			assertTrue(host.waitFor(() -> host.count("REG") > regs
					&& AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, 10000));
		} finally {
			host.stop();
		}
	}

	/** A GSM SMS-DELIVER PDU with 8-bit data, as the radio hands it over. */
	private static byte[] deliverPdu(String sender, String text) {
		byte[] data = text.getBytes();
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC; SMS-DELIVER; sender (national), its digits swapped in pairs; PID 0; DCS 8-bit; time stamp
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(sender.length());
		pdu.write(0x81);
		for (int i = 0; i < sender.length(); i += 2) {
			pdu.write((i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF) << 4 | sender.charAt(i) - '0');
		}
		byte[] head = { 0x00, 0x04, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) data.length };
		pdu.write(head, 0, head.length);
		pdu.write(data, 0, data.length);
		return pdu.toByteArray();
	}

	private Notification testSms(String... parts) {
		return testSmsFrom("13800138000", parts);
	}

	private Notification testSmsFrom(String sender, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = deliverPdu(sender, parts[i]);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		app.getSystemService(NotificationManager.class).cancelAll();
		return shown.isEmpty() ? null : shown.get(0);
	}

	private Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	// a test SMS from the push platform's number (the stored one, else the default) for this app shows a notification
	// whose tap opens the url or launches the game and caches a "01" record; a long one comes in parts; none of it goes to a log file on shared storage
	@Test
	public void testSmsNotifiesAndItsTapOpensOrLaunches() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AoeUtil.registerServices(app);
		CacheFile.clear();
		// with no platform number stored, the default one's test SMS is shown, and no other
		assertNull(testSms("Hello|Not the platform's|300000000001"));
		assertEquals("Upkeep", testSmsFrom("10658084", "Upkeep|Tonight|300000000001|http://example.net/m").extras.getString(Notification.EXTRA_TITLE));
		AoiPushSetting.updateDnsSMS("13800138000", app);
		Notification withUrl = testSms("Hello|Open it|300000000001|http://example.com/t");
		assertEquals(R.drawable.app_icon, withUrl.icon);
		Intent opened = tap(withUrl);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/t", opened.getDataString());

		Intent launched = tap(testSms("Hello|Pl", "ay|300000000001"));
		assertEquals(CustomUnityPlayerActivity.class.getName(), launched.getComponent().getClassName());
		String cache = CacheFile.readContent();
		assertTrue(cache, cache.matches("300000000001,[^,]*,01\\|\\d{14}\\|,01\\|\\d{14}\\|\n"));

		assertNull(testSms("Hello|Not ours|300000000002"));
		AoiPushSetting.updateDnsSMS("10658000", app);
		assertNull(testSms("Hello|Not the platform's|300000000001"));
		assertNull(testSmsFrom("10658084", "Hello|Not the stored number|300000000001"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "AOELog.txt").exists());
	}
}
