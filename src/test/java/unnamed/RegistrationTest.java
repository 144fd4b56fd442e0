package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.garmetor.ailaoyu.CustomUnityPlayerActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private PushHost host;

	@Before
	public void start() throws Exception {
		host = new PushHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	// the game's launch inits the SDK; on the network broadcast the service registers through DNS, passkey and gateway
	@Test
	public void launchRegistersAndHandsTheTokenToTheGame() throws Exception {
		launch();

		assertTrue(host.waitFor(() -> host.logged("GARMETORTest", "onInit result-->0"), 20000));
		String token = host.server.tokens.get("300000000001");
		assertTrue(host.logged("GARMETORTest", "onInit result-->0 token=" + token));
		assertEquals(token, AoeUtil.getInstance(host.app).queryAppByAppId("300000000001").token);
		assertEquals(AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, AoeCore.clientRegistry.getCurrentState().getStatus());
	}

	// a second init while the token is stored: the token comes back at once, the gateway gets no new REG
	@Test
	public void secondInitGetsTheStoredTokenAtOnce() throws Exception {
		launch();
		assertTrue(host.waitFor(() -> host.logged("GARMETORTest", "onInit result-->0"), 20000));
		List<String> before = received();

		Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
		String token = host.server.tokens.get("300000000001");
		assertTrue(host.waitFor(() -> onInits("onInit result-->0 token=" + token) == 2, 2000));
		assertEquals(before, received());
	}

	// a DNS server that never answers: each REG times out, the status machine retries twice, then stops
	@Test
	public void silentDnsServerTimesOutAndStopsRetrying() throws Exception {
		final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final List<Socket> accepted = new CopyOnWriteArrayList<Socket>();
		new Thread() {
			public void run() {
				try {
					while (true) {
						accepted.add(silent.accept());
					}
				} catch (Exception e) {
					// closed
				}
			}
		}.start();
		AoiPushSetting.updateDnsPort("" + silent.getLocalPort(), host.app);
		launch();

		assertTrue(host.waitFor(() -> AoeService.pushDisabled, 40000));
		Thread.sleep(300); // time for a retry that shouldn't come
		silent.close();
		assertEquals(3, accepted.size());
		assertEquals(AoeStatus.AOI_DNS_REG_TIMEOUT, AoeCore.clientRegistry.getCurrentState().getStatus());
		assertFalse(AoeCore.clientRegistry.connectionFlag);
	}

	// without network nothing is sent and the flag stays set; the network's arrival starts the registration
	@Test
	public void noNetworkWaitsForTheNetwork() throws Exception {
		host.setNetwork(false);
		launch();
		assertTrue(host.waitFor(() -> host.logged("AOE_TEST", "NO NETWORK 100"), 5000));
		assertEquals(AoeStatus.NETWORK_NOT_AVAILABLE, AoeCore.clientRegistry.getCurrentState().getStatus());
		assertTrue(AoeCore.clientRegistry.connectionFlag);
		assertEquals(Collections.emptyList(), received());

		host.setNetwork(true);
		host.announceNetwork();
		assertTrue(host.waitFor(() -> received().contains("DNS REG"), 15000));
	}

	// a stored passkey the gateway doesn't know: its REG is answered 406, the settings are cleared and DNS registration starts again
	@Test
	public void gatewayRefusingThePasskeyStartsAgainAtDns() throws Exception {
		AoiPushSetting.updateAoiGwInfo(new GwInfo("127.0.0.1", "" + host.server.getGatewayPort(), "" + host.server.getPasskeyPort(), null), host.app);
		AoiPushSetting.updateAoiGwPasskey(host.app, "00112233445566778899aabbccddeeff");
		launch();

		assertTrue(host.waitFor(() -> host.logged("GARMETORTest", "onInit result-->0"), 20000));
		assertEquals(Arrays.asList("DNS REG", "PASS", "REG"), received().subList(0, 3));
		assertEquals(host.server.passkeys.get(AoiPushSetting.readLid(host.app)), AoiPushSetting.readAoiGwPasskey(host.app));
		assertNull(Settings.System.getString(host.app.getContentResolver(), "aoi_server_password")); // other apps can read those
	}

	private void launch() throws Exception {
		Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
		assertTrue(host.waitFor(host::receiversRegistered, 5000));
		host.announceNetwork();
	}

	private List<String> received() {
		synchronized (host.server.received) {
			return Arrays.asList(host.server.received.toArray(new String[0]));
		}
	}

	private int onInits(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GARMETORTest")) {
			n += item.msg.contains(text) ? 1 : 0;
		}
		return n;
	}
}
