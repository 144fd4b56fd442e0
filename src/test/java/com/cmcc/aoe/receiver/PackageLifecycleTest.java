package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.sdk.AoiSDK;
import com.garmetor.ailaoyu.AOEKyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AoeUtil;
import unnamed.AppInfoStore;
import unnamed.MessageStore;
import unnamed.PushHost;
import unnamed.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class PackageLifecycleTest {
	private static final String OTHER = "com.example.other";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshStores() {
		AppInfoStore.getInstance(app).clear();
		AoeUtil.getInstance(app).deleteAllApps();
	}

	/** Installs another app that carries the SDK: its appid meta-data and a service for the register action. */
	private void installSdkApp(String appId, String version) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = OTHER;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = OTHER;
		info.applicationInfo.sourceDir = "/data/app/" + OTHER + "/base.apk";
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("appid_with_aoe", "aoe(" + appId + ")");
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName name = new ComponentName(OTHER, OTHER + ".PushService");
		ServiceInfo service = shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		service.metaData = new Bundle();
		service.metaData.putString("service_version", version);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name,
				new IntentFilter("com.cmcc.aoe.AOEService.Register"));
	}

	/** Uninstalls the other app, its service with it. */
	private void uninstallSdkApp() {
		shadowOf(app.getPackageManager()).removeService(new ComponentName(OTHER, OTHER + ".PushService"));
		shadowOf(app.getPackageManager()).removePackage(OTHER);
	}

	// Robolectric registers the manifest's receivers with their actions only, so an intent with data reaches none: call it as the system would
	private void announce(String action) {
		new PackageReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + OTHER)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rebind broadcasts sent (ServiceUnbind, ServiceRestartDone) and the app id each ServiceRestartDone names. */
	private List<String> rebinds() {
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			VersionInfo named = (VersionInfo) intent.getSerializableExtra("rebind_aoe_version");
			sent.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1) + (named == null ? "" : " " + named.appId));
		}
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	// a newer SDK app takes the main service over from this one; once it is removed, this app's service takes it back
	@Test
	public void newerSdkAppTakesTheMainServiceOverAndHandsItBack() throws Exception {
		AoeUtil.registerServices(app);
		installSdkApp("300000000002", "1.0.2");
		announce(Intent.ACTION_PACKAGE_ADDED);

		assertEquals(OTHER, AppInfoStore.getInstance(app).getFirst().packageName);
		assertNotNull(AoeUtil.getInstance(app).queryAppByPackage(OTHER));
		assertEquals(Arrays.asList("ServiceUnbind", "ServiceRestartDone 300000000002"), rebinds());
		assertEquals(new ComponentName(app, AoeService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(new ComponentName(OTHER, OTHER + ".PushService"), shadowOf(app).getNextStartedService().getComponent());

		// an update removes the app only to put it back: it keeps its place
		new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OTHER))
				.putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals(OTHER, AppInfoStore.getInstance(app).getFirst().packageName);
		assertNotNull(AoeUtil.getInstance(app).queryAppByPackage(OTHER));

		uninstallSdkApp();
		announce(Intent.ACTION_PACKAGE_REMOVED);

		assertEquals(Arrays.asList("ServiceRestartDone 300000000001"), rebinds());
		assertEquals(new ComponentName(app, AoeService.class), shadowOf(app).getNextStartedService().getComponent());
		assertNull(AppInfoStore.getInstance(app).findByPackage(OTHER));
		assertNull(AoeUtil.getInstance(app).queryAppByPackage(OTHER));
	}

	// while this app keeps the main service, an installed SDK app is registered with the gateway and, once removed, unregistered
	@Test
	public void otherSdkAppIsRegisteredAndUnregisteredThroughThisService() throws Exception {
		PushHost host = new PushHost();
		try {
			host.registerApp();
			// till the gateway's answer is handled to its end, a REG for a new app is held back
			assertTrue(host.waitFor(() -> MessageStore.getInstance(app).findByType("reg") == null, 5000));

			// on a CMCC card the REG carries the IMSI
			shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
			AoiPushSetting.updateImsi(app, "460001234567890");
			installSdkApp("300000000002", "1.0.0");
			announce(Intent.ACTION_PACKAGE_ADDED);
			assertTrue(host.waitFor(() -> host.server.tokens.containsKey("300000000002")
					&& host.server.tokens.get("300000000002").equals(AoeUtil.getInstance(app).queryAppByAppId("300000000002").token), 10000));
			assertEquals("+300000000002", host.last("REG").getHeader("ACCEPTED"));
			assertEquals("IMSI=460001234567890", host.last("REG").getHeader("IMSI"));

			// the other app's SDK binds to this service
			final int[] unregistered = { 1 };
			new AoiSDK().init(app, "300000000002", new AOEKyle() {
				@Override
				public void onUnregister(int result) {
					unregistered[0] = result;
				}
			});
			assertTrue(host.waitFor(() -> AoeService.pendingRequests.containsKey("300000000002"), 5000));

			uninstallSdkApp();
			announce(Intent.ACTION_PACKAGE_REMOVED);
			assertNull(AppInfoStore.getInstance(app).findByPackage(OTHER));
			assertNull(AoeUtil.getInstance(app).queryAppByPackage(OTHER));
			assertTrue(host.waitFor(() -> unregistered[0] == 0, 10000));
			assertEquals("-300000000002", host.last("REG").getHeader("ACCEPTED"));
		} finally {
			host.stop();
		}
	}
}
