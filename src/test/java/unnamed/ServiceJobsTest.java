package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.sdk.AoiSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push service's own jobs: business reports, heartbeat, server-sent DNS settings, daily log upload. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	private static final String APP = "300000000001";
	private static final String RECORD = "\\|\\d{14}";
	private PushHost host;
	private AoiSDK sdk;

	@Before
	public void start() throws Exception {
		host = new PushHost();
		sdk = host.registerApp();
	}

	@After
	public void stop() {
		host.stop();
	}

	// the game's reports are cached, timed on the 24-hour clock; a report without its key is ignored;
	// reportData uploads the cache as a LOG, whose 200 clears it; an empty cache sends nothing
	@Test
	public void businessReportsAreCachedAndUploaded() throws Exception {
		String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
		sdk.reportData(host.app);
		host.app.sendBroadcast(new Intent("com.cmcc.aoe.business.report"));
		sdk.dataReport(AoiSDK.APPTYPE_LAUNCH, null);
		sdk.dataReport(AoiSDK.APPTYPE_EXIT, null);
		sdk.dataReport(AoiSDK.APPTYPE_DATA_COST, "5");
		host.idle();
		String cache = CacheFile.readContent();
		assertTrue(cache, cache.matches(APP + ",com.elvimex.ailaoyu,06" + RECORD + ",02" + RECORD + ",03" + RECORD + "\\|5\n"));
		assertTrue(cache, cache.contains("06|" + hour));
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "02".equals(i.getStringExtra("key"))
				&& i.getStringExtra("value").startsWith(hour)));
		sdk.reportData(host.app);

		assertTrue(host.waitFor(() -> host.count("LOG") > 0, 5000));
		assertEquals(cache, new String(host.last("LOG").getContent()));
		assertTrue(host.waitFor(() -> CacheFile.isEmpty() && AoeCore.sentQueue.size() == 0, 5000));
		assertEquals(1, host.count("LOG"));
	}

	// a report that takes the cache past 2048 bytes uploads it by itself, cut to 2048 bytes
	@Test
	public void fullCacheUploadsItself() throws Exception {
		String cost = new String(new char[1000]).replace('\0', '9');
		sdk.dataReport(AoiSDK.APPTYPE_DATA_COST, cost);
		host.idle();
		sdk.dataReport(AoiSDK.APPTYPE_DATA_COST, cost);

		assertTrue(host.waitFor(() -> host.count("LOG") > 0, 5000));
		assertEquals(2048, host.last("LOG").getContent().length);
		assertTrue(host.waitFor(CacheFile::isEmpty, 5000));
		assertEquals(1, host.count("LOG"));
	}

	// the heartbeat alarm sends an ACT, stores the "heart" task and arms its timeout, and the answer removes the task;
	// a timeout that finds the task still stored drops it and, without a CMCC card, registers anew
	@Test
	public void heartbeatAndItsTimeout() throws Exception {
		assertTrue(host.waitFor(() -> host.alarm("com.leadtone.aoe.prod.wakeupsys") != null, 5000));
		host.alarm("com.leadtone.aoe.prod.wakeupsys").send();
		host.idle();
		PendingIntent timeout = host.alarm("com.leadtone.aoe.prod.wakeupsys.timeout");
		assertNotNull(timeout);
		assertTrue(host.server.await("ACT", 5000));
		assertTrue(host.waitFor(() -> MessageStore.getInstance(host.app).findByType("heart") == null, 5000));

		// the next ACT goes unanswered: its task is still stored when the timeout fires
		PushMessage heart = new PushMessage();
		heart.type = "heart";
		heart.expireTime = AoeUtil.nowPlusTenSeconds();
		MessageStore.getInstance(host.app).save(heart);
		int regs = host.count("REG");
		timeout.send();
		host.idle();
		assertNull(MessageStore.getInstance(host.app).findByType("heart"));
		assertTrue(host.waitFor(() -> host.count("REG") > regs
				&& AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, 5000));
	}

	// a push to the settings app id sets the DNS address, port and SMS number and clears the gateway's settings
	@Test
	public void serverSentDnsSettings() throws Exception {
		host.server.sendNoti("108100000001", PushType.NONE, null, "m1", ("ip:127.0.0.2|port:" + host.server.getGatewayPort() + "|sms:1065800").getBytes());
		assertTrue(host.server.await("NOTIRSP", 5000));
		// DnsConfigThread waits 10 s before it applies them; an interrupt ends its wait at once
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DnsConfigThread) {
				thread.interrupt();
				thread.join(5000);
			}
		}

		assertEquals("127.0.0.2", AoiPushSetting.readDnsIp(host.app));
		assertEquals("" + host.server.getGatewayPort(), AoiPushSetting.readDnsPort(host.app));
		assertEquals("1065800", AoiPushSetting.readDnsSMS(host.app));
		assertNull(AoiPushSetting.readAoiGwInfo(host.app).address);
		assertNull(AoiPushSetting.readAoiGwPasskey(host.app));
	}

	// on the minute tick at the service's chosen hour and minute the cached records go up as a LOG, at other minutes not
	@Test
	public void dailyLogUpload() throws Exception {
		sdk.dataReport(AoiSDK.APPTYPE_EXIT, null);
		Time now = new Time();
		now.setToNow();
		AoeService.nightHour = now.hour;
		AoeService.randomMinute = (now.minute + 1) % 60;
		host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		host.idle();
		// no upload queued, sent or answered
		assertFalse(CacheFile.isEmpty() || AoeCore.sendQueue.containsApp("999999999998") || AoeCore.sentQueue.containsApp("999999999998"));
		AoeService.randomMinute = now.minute;
		host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));

		assertTrue(host.waitFor(() -> host.count("LOG") > 0, 5000));
		assertTrue(new String(host.last("LOG").getContent()).matches(APP + ",com.elvimex.ailaoyu,02" + RECORD + "\n"));
	}
}
