package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmetor.ailaoyu.CustomUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
		assertTrue(host.waitFor(() -> com.cmcc.aoe.AoeService.isReceiverRegistered(host.service.get()), 5000));
		host.announceNetwork();

		assertTrue(host.waitFor(() -> host.logged("GARMETORTest", "onInit result-->0"), 20000));
		String token = host.server.tokens.get("300000000001");
		assertTrue(host.logged("GARMETORTest", "onInit result-->0 token=" + token));
		assertEquals(token, AoeUtil.getInstance(host.app).queryAppByAppId("300000000001").token);
		assertEquals(AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, AoeCore.clientRegistry.getCurrentState().getStatus());
	}
}
