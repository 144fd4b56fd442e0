package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import com.cmcc.aoe.AoeService;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateAndQueuesTest {
	private Context context = RuntimeEnvironment.getApplication();
	private ClientRegistry registry;

	@Before
	public void freshState() {
		registry = AoeCore.clientRegistry = new ClientRegistry();
		AoeCore.sendQueue = new MessageQueue();
		AoeCore.sentQueue = new MessageQueue();
	}

	// a socket lost while getting the passkey offline: the status machine marks the timeout and waits for the network
	@Test
	public void socketErrorDrivesStatusMachine() {
		registry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);
		registry.listeners.add(new StatusMachine(context, null));
		for (NetworkInfo network : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}

		new ConnectionListener().onConnectionError(4);

		StateEvent state = registry.getCurrentState();
		assertEquals(AoeStatus.AOI_PASSKEY_GET_TIMEOUT, state.getStatus());
		assertEquals(SocketState.AOE_SOCK_DISCONNECTED, state.getSocketState());
		assertTrue(registry.connectionFlag);
	}

	// a connection the code stops itself is recorded but starts nothing
	@Test
	public void stoppedConnectionIsNoFailure() {
		final List<StateEvent> events = new ArrayList<StateEvent>();
		new ConnectionListener().onConnected();
		registry.listeners.add(e -> events.add(e));

		new ConnectionListener().onConnectionError(1);

		assertTrue(events.isEmpty());
		assertEquals(SocketState.AOE_SOCK_DISCONNECTED, registry.getCurrentState().getSocketState());
	}

	// a change made while a change is handled reaches every listener after it, not in the middle
	@Test
	public void changesArriveInOrder() {
		final List<AoeStatus> seen = new ArrayList<AoeStatus>();
		registry.listeners.add(e -> {
			if (e.getStatus() == AoeStatus.AOI_DNS_REG_SUCC) {
				registry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);
			}
		});
		registry.listeners.add(e -> seen.add(e.getStatus()));

		registry.setStatus(AoeStatus.AOI_DNS_REG_SUCC);
		registry.setStatus(AoeStatus.AOI_PASSKEY_GETTING);

		assertEquals(List.of(AoeStatus.AOI_DNS_REG_SUCC, AoeStatus.AOI_PASSKEY_GETTING), seen);
	}

	// replies find the sent message by MSEQ; a REG reply clears every queued REG; the queue is bounded
	@Test
	public void sentQueueMatchesReplies() {
		MessageQueue queue = AoeCore.sentQueue;
		queue.add(message("1", "reg"));
		queue.add(message("2", "post"));
		queue.add(message("3", "reg"));

		assertEquals("post", queue.get("2").pushMessage.type);
		queue.remove("2");
		assertNull(queue.get("2"));
		queue.removeByType("reg");
		assertEquals(0, queue.size());

		for (int i = 0; i < 501; i++) {
			queue.add(message("" + i, "post"));
		}
		assertTrue(queue.isFull());
		assertEquals(500, queue.size());
	}

	// the service's sleep stamps (AoeService.gwSleepStart and now) count months from 1, as the format that reads them does
	@Test
	public void sleepStampCountsMonthsFromOne() {
		Time january = new Time();
		january.set(0, 0, 10, 15, 0, 2027);
		assertEquals("2027011510", AoeService.formatTime(january));
	}

	private static OutgoingMessage message(String mseq, String type) {
		OutgoingMessage out = new OutgoingMessage();
		out.id = mseq;
		out.pushMessage = new PushMessage();
		out.pushMessage.type = type;
		return out;
	}
}
