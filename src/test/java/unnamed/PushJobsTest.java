package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.receiver.NotifyCationReceiver;
import com.cmcc.aoe.sdk.AoiSDK;
import com.garmetor.ailaoyu.AOEKyle;
import com.garmetor.ailaoyu.CustomUnityPlayerActivity;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's post and push jobs between the game, the push service and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private static final String APP = "300000000001";
	private PushHost host;

	@Before
	public void start() throws Exception {
		host = new PushHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	private boolean called(String text) throws InterruptedException {
		return host.waitFor(() -> host.logged("GARMETORTest", text), 5000);
	}

	private List<Notification> notifications() {
		return shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	// the game's postData goes up as a POST; the gateway's 200 comes back to the game
	@Test
	public void postReachesTheGatewayAndComesBack() throws Exception {
		AoiSDK sdk = host.registerApp();
		sdk.postData("score=42".getBytes());

		assertTrue(called("onPostData result-->0 data=score=42"));
		assertEquals("score=42", new String(host.last("POST").getContent()));

		// with one place left in the window of sent posts, the second post waits for the first's answer
		for (int i = 0; i < 499; i++) {
			OutgoingMessage held = expiring("w" + i);
			held.expireTime = String.valueOf(System.currentTimeMillis() + 60000);
			AoeCore.sentQueue.add(held);
		}
		sdk.postData("a".getBytes());
		sdk.postData("b".getBytes());
		synchronized (AoeCore.sendQueue) { // both are queued before the sender looks
			host.idle();
		}
		assertTrue(called("onPostData result-->0 data=a"));
		assertTrue(called("onPostData result-->0 data=b"));
	}

	// a post made before the SDK is bound to the service fails back at once
	@Test
	public void postBeforeBindingFailsBack() {
		AoiSDK sdk = new AoiSDK();
		sdk.init(host.app, APP, new AOEKyle());
		sdk.postData("early".getBytes());
		assertTrue(host.logged("GARMETORTest", "onPostData result-->-1 data=early"));
	}

	// without network a post is dropped; without the gateway's address and passkey it fails back at once
	@Test
	public void postFailsWithoutNetworkOrGateway() throws Exception {
		host.setNetwork(false);
		AoiSDK sdk = host.bindApp();
		sdk.postData("a".getBytes());
		host.idle();
		assertEquals(0, AoeCore.sendQueue.size());
		host.setNetwork(true);
		sdk.postData("b".getBytes());

		assertTrue(called("onPostData result-->-1 data=b"));
		assertFalse(host.logged("GARMETORTest", "data=a"));
		assertEquals(0, AoeCore.sendQueue.size());
	}

	// a post still queued, or sent but unanswered, when its expiry passes is failed back to the game
	@Test
	public void expiredPostsFailBack() throws Exception {
		host.setNetwork(false); // bound but not registered: the queue checkers wait on empty queues
		host.bindApp();
		AoeCore.sendQueue.add(expiring("queued"));
		AoeCore.sentQueue.add(expiring("unanswered"));

		assertTrue(called("onPostData result-->-1 data=queued"));
		assertTrue(called("onPostData result-->-1 data=unanswered"));
		assertEquals(0, AoeCore.sendQueue.size() + AoeCore.sentQueue.size());
	}

	private OutgoingMessage expiring(String data) {
		PushMessage post = new PushMessage();
		post.type = "post";
		post.appId = APP;
		post.mseq = data;
		post.content = data.getBytes();
		post.expireTime = String.valueOf(System.currentTimeMillis() + 200);
		OutgoingMessage out = new OutgoingMessage();
		out.id = post.mseq;
		out.expireTime = post.expireTime;
		out.pushMessage = post;
		return out;
	}

	// a push comes unzipped to the game and, having a push type, as a notification with the app's icon whose tap goes to NotifyCationReceiver
	@Test
	public void pushReachesTheGameWithANotification() throws Exception {
		host.registerApp();
		host.server.sendNoti(APP, PushType.OPEN_URL, "News|Read it|http://example.com/n", "m1", "hello game".getBytes());

		assertTrue(called("onNotifyData result-->0 data=hello game"));
		assertTrue(host.server.await("NOTIRSP", 5000));
		assertEquals(StatusCode._200, ((RSP) host.last("NOTIRSP")).getStatusCode());
		Notification notification = notifications().get(0);
		assertNotEquals(0, notification.icon);
		assertEquals(host.app.getApplicationInfo().icon, notification.icon);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotifyCationReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals(APP, tap.getStringExtra("appId"));
		assertEquals(PushType.OPEN_URL, tap.getIntExtra("pushType", 0));
		assertEquals("http://example.com/n", tap.getStringExtra("url"));
		assertEquals("m1", tap.getStringExtra("msgId"));
	}

	@Test
	public void pushWithoutDestinationIsAnswered191() throws Exception {
		host.registerApp();
		host.server.sendNoti(null, PushType.NONE, null, "m2", "x".getBytes());

		assertTrue(host.server.await("NOTIRSP", 5000));
		assertEquals(StatusCode._191, ((RSP) host.last("NOTIRSP")).getStatusCode());
	}

	// a push for an app that isn't bound is kept, the app is woken to rebind, and it gets the push when it registers again
	@Test
	public void pushForAnUnboundAppWaitsForItsRebind() throws Exception {
		host.registerApp();
		AoeService.pendingRequests.clear(); // the game's process is gone
		host.server.sendNoti(APP, PushType.NONE, null, "m3", "kept".getBytes());
		assertTrue(host.server.await("NOTIRSP", 5000));
		assertEquals(1, ConfigStore.getInstance(host.app).getPendingNotifications(APP).size());

		// RebindReceiver starts BindAoeService, whose SDK asks to register again
		assertTrue(called("onNotifyData result-->0 data=kept"));
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "com.aoe.action.WAKEUP_APP_REBIND".equals(i.getAction())));
		assertTrue(ConfigStore.getInstance(host.app).getPendingNotifications(APP).isEmpty());
	}

	// tapping a notification reports "01" and launches the game, or opens the push's url
	@Test
	public void notificationTapReportsAndLaunchesOrOpens() throws Exception {
		host.registerApp();

		Intent launched = tap(PushType.LAUNCH_APP, "Play|Come back");
		assertEquals(CustomUnityPlayerActivity.class.getName(), launched.getComponent().getClassName());
		Intent opened = tap(PushType.OPEN_URL, "News|Read it|http://example.com/n");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/n", opened.getDataString());
		String cache = CacheFile.readContent();
		assertTrue(cache, cache.matches(APP + ",com.elvimex.ailaoyu,01\\|\\d{14}\\|,01\\|\\d{14}\\|\n"));
	}

	private Intent tap(int pushType, String property) throws Exception {
		String msgId = "m" + pushType;
		host.server.sendNoti(APP, pushType, property, msgId, "tap".getBytes());
		assertTrue(host.waitFor(() -> notification(msgId) != null, 5000));
		notification(msgId).contentIntent.send();
		host.idle();
		return shadowOf(host.app).getNextStartedActivity();
	}

	private Notification notification(String msgId) {
		for (Notification notification : notifications()) {
			if (msgId.equals(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msgId"))) {
				return notification;
			}
		}
		return null;
	}

	// the gateway's BYE is answered, the connection closed and the heartbeat stopped
	@Test
	public void byeClosesTheConnection() throws Exception {
		host.registerApp();
		assertTrue(host.waitFor(() -> host.alarm("com.leadtone.aoe.prod.wakeupsys") != null, 5000));
		host.server.sendBye();

		assertTrue(host.server.await("BYERSP", 5000));
		assertTrue(host.waitFor(() -> AoeCore.clientRegistry.getCurrentState().getSocketState() == SocketState.AOE_SOCK_DISCONNECTED, 5000));
		assertNull(host.alarm("com.leadtone.aoe.prod.wakeupsys"));
		assertNull(MessageStore.getInstance(host.app).findByType("heart"));
	}
}
