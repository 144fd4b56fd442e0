package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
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

	public void stop() {
		if (created) {
			service.destroy();
		}
		server.stop();
	}
}
