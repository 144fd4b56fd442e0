package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.sdk.AoiSDK;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private static final String NOCARD = "com.leadtone.aoe.nocard.sleep";
	private PushHost host;

	@Before
	public void start() throws Exception {
		host = new PushHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	private int inits() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GARMETORTest")) {
			n += item.msg.startsWith("onInit result-->0") ? 1 : 0;
		}
		return n;
	}

	private boolean hasRebindReceiver() {
		return shadowOf(host.app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof AoiRebindReceiver);
	}

	// ServiceUnbind unbinds the SDK; ServiceRestartDone binds it to the service it names, which hands the stored token back
	@Test
	public void sdkUnbindsAndRebindsOnTheServiceBroadcasts() throws Exception {
		AoiSDK sdk = host.registerApp();
		int regs = host.count("REG");
		host.app.sendBroadcast(new Intent("com.cmcc.aoe.service.ServiceUnbind"));
		host.idle();
		assertNull(AoiSDK.getServiceMessenger(sdk));
		assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());

		Intent done = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
		done.putExtra("rebind_aoe_version", AppInfoStore.getInstance(host.app).getFirst());
		host.app.sendBroadcast(done);
		assertTrue(host.waitFor(() -> inits() == 2, 5000));
		assertTrue(AoiSDK.getServiceMessenger(sdk) != null);
		assertEquals(regs, host.count("REG"));
	}

	// the SDK's destroy unregisters its receiver and unbinds; the service's destroy closes the connection and cancels its alarms
	@Test
	public void destroyUnbindsAndStopsTheConnection() throws Exception {
		AoiSDK sdk = host.registerApp();
		assertTrue(host.waitFor(() -> host.alarm("com.leadtone.aoe.prod.wakeupsys") != null, 5000));
		sdk.destroy();
		host.idle();
		assertFalse(hasRebindReceiver());
		assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
		assertNull(AoiSDK.getServiceMessenger(sdk));

		host.service.destroy();
		assertEquals(SocketState.AOE_SOCK_DISCONNECTED, AoeCore.clientRegistry.getCurrentState().getSocketState());
		assertNull(host.alarm("com.leadtone.aoe.prod.wakeupsys"));
		assertNull(host.alarm("com.leadtone.aoe.prod.wakeupsys.allregtimeout"));
	}

	/** The gateway doesn't take connections: the registration gives up and sleeps on the no-card alarm. */
	private void exhaustGateway() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AoiPushSetting.updateAoiGwInfo(new GwInfo("127.0.0.1", "" + closed.getLocalPort(), "" + host.server.getPasskeyPort(), null), host.app);
		host.bindApp();
		host.announceNetwork();
		assertTrue(host.waitFor(() -> host.alarm(NOCARD) != null, 10000));
		assertEquals(0, host.count("REG"));
	}

	// the no-card alarm without network marks the timeout and waits; with network it registers at the gateway
	@Test
	public void noCardSleepEndsInRegistration() throws Exception {
		exhaustGateway();
		AoiPushSetting.updateAoiGwInfo(new GwInfo("127.0.0.1", "" + host.server.getGatewayPort(), "" + host.server.getPasskeyPort(), null), host.app);

		host.setNetwork(false);
		AoeCore.clientRegistry.connectionFlag = false; // so that the receiver is seen to set it
		host.alarm(NOCARD).send();
		host.idle();
		assertEquals(AoeStatus.AOI_GW_REG_TIMEOUT, AoeCore.clientRegistry.getCurrentState().getStatus());
		assertTrue(AoeCore.clientRegistry.connectionFlag);
		assertNull(host.alarm(NOCARD)); // nocard.sleep.closed reached the status machine

		host.setNetwork(true);
		host.app.sendBroadcast(new Intent(NOCARD));
		assertTrue(host.waitFor(() -> AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, 10000));
		assertEquals(1, host.count("REG"));
	}

	// destroying the service while it sleeps on the no-card alarm cancels the alarm
	@Test
	public void destroyCancelsTheNoCardAlarm() throws Exception {
		exhaustGateway();
		host.service.destroy();
		assertNull(host.alarm(NOCARD));
	}
}
