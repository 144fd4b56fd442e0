package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.sdk.AoiSDK;
import com.garmetor.ailaoyu.AOEKyle;
import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import pushserver.PushServer;

/**
 * Does what Android and the network do around the push SDK in a test: runs the push server stand-in,
 * points the DNS setting at it, switches the network, creates the services the code starts, hands
 * out the push service's binder and runs the main looper.
 */
public class PushHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final PushServer server;
	public final ServiceController<AoeService> service;
	private boolean created;

	public PushHost() throws Exception {
		AoeCore.clientRegistry = new ClientRegistry();
		AoeCore.sendQueue = new MessageQueue();
		AoeCore.sentQueue = new MessageQueue();
		// a fresh process: no flags, counters or apps left by an earlier test
		AoeService.pushDisabled = false;
		AoeService.offlineMode = false;
		AoiGwInfoGetter.attemptCount = 0;
		AoeUtil.getInstance(app).deleteAllApps();
		CacheFile.clear(); // else the registration uploads the business records an earlier test cached
		ShadowLog.clear();
		server = new PushServer();
		AoiPushSetting.updateDnsIp("127.0.0.1", app);
		AoiPushSetting.updateDnsPort("" + server.getDnsPort(), app);
		setNetwork(true);
		service = Robolectric.buildService(AoeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AoeService.class),
				service.get().onBind(null));
	}

	/** Switches the active network; broadcast says whether the system announces the change. */
	public void setNetwork(boolean up) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		connectivity.setActiveNetworkInfo(null); // drops the host's default networks (a connected mobile one among them)
		connectivity.setActiveNetworkInfo(info);
	}

	public void announceNetwork() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Runs the main looper and creates the services the code has started until the condition holds. */
	public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			startServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper once (after creating the services the code has started). */
	public void idle() throws InterruptedException {
		waitFor(() -> true, 0);
	}

	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AoeService.class.getName())) {
				if (!created) {
					created = true;
					service.create();
				}
				service.withIntent(intent).startCommand(0, 0);
			} else {
				try {
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 0);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Inits the push SDK as the game does (new AoiSDK, init with an AOEKyle) and waits until it is bound to the service. */
	public AoiSDK bindApp() throws InterruptedException {
		final AoiSDK sdk = new AoiSDK();
		sdk.init(app, AoeUtil.readAppIdFromMeta(app), new AOEKyle());
		assertTrue(waitFor(() -> AoiSDK.getServiceMessenger(sdk) != null && receiversRegistered(), 5000));
		return sdk;
	}

	/**
	 * Whether the service's receivers are registered: the last one AoeService.registerReceivers registers is there
	 * (isReceiverRegistered turns true before the first of them is).
	 */
	public boolean receiversRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof BusinessReceiver);
	}

	/** bindApp, then the network comes up and the service registers the app at the gateway. */
	public AoiSDK registerApp() throws InterruptedException {
		AoiSDK sdk = bindApp();
		announceNetwork();
		assertTrue(waitFor(() -> logged("GARMETORTest", "onInit result-->0"), 20000));
		return sdk;
	}

	/** How many messages of that name (see PushServer.received) the server got, and the last of them. */
	public int count(String name) {
		synchronized (server.received) {
			return Collections.frequency(server.received, name);
		}
	}

	public AbstractAoiMessage last(String name) {
		synchronized (server.received) {
			int i = server.received.lastIndexOf(name);
			return i < 0 ? null : (AbstractAoiMessage) server.messages.get(i);
		}
	}

	/** The scheduled alarm that broadcasts that action, null if none. */
	public PendingIntent alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm.operation;
			}
		}
		return null;
	}

	public void stop() {
		if (created) {
			service.destroy();
			// the process ends with the service: its queue checkers stop waiting and find its queues gone
			AoeCore.sendQueue = new MessageQueue();
			AoeCore.sentQueue = new MessageQueue();
			for (Thread checker : new Thread[] { AoeService.getSendQueueChecker(service.get()), AoeService.getSentQueueChecker(service.get()) }) {
				if (checker != null) {
					checker.interrupt();
				}
			}
		}
		synchronized (WatchDog.lock) {
			WatchDog.listener = null; // the process is gone: its watchdog restarts nothing
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimeoutChecker || thread instanceof SmsRegRetryThread) {
				thread.interrupt(); // else, waking in a later test, it would time out that test's pending request
			}
		}
		server.stop();
	}
}
