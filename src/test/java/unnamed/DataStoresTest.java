/*
 * Exercises AoeUtil against the app-info and config stores under Robolectric. One test fakes two
 * extra push services in the package manager and checks their order in AppInfoStore. The other
 * queues two messages for an app and follows them through ConfigStore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
	private Context context = RuntimeEnvironment.getApplication();

	// the SDK services on the device: the highest service version is the main one, every app gets a row in "apps"
	@Test
	public void registerServicesPutsHighestVersionFirst() {
		// Service version 102 sits in the service's own meta-data; the app id comes from the
		// application's appid_with_aoe value, written as aoe(300000000002).
		ResolveInfo other = new ResolveInfo();
		other.serviceInfo = new ServiceInfo();
		other.serviceInfo.name = "com.other.AoeService";
		other.serviceInfo.packageName = "com.other";
		other.serviceInfo.metaData = new Bundle();
		other.serviceInfo.metaData.putInt("service_version", 102);
		other.serviceInfo.applicationInfo = new ApplicationInfo();
		other.serviceInfo.applicationInfo.packageName = "com.other";
		other.serviceInfo.applicationInfo.metaData = new Bundle();
		other.serviceInfo.applicationInfo.metaData.putString("appid_with_aoe", "aoe(300000000002)");
		// Both fakes resolve for the register intent, so registerServices lists them next to the
		// app's own service.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.cmcc.aoe.AOEService.Register"), other);
		// a service without meta-data of its own counts as the lowest version
		ResolveInfo bare = new ResolveInfo();
		bare.serviceInfo = new ServiceInfo();
		bare.serviceInfo.name = "com.bare.AoeService";
		bare.serviceInfo.applicationInfo = new ApplicationInfo();
		bare.serviceInfo.applicationInfo.packageName = "com.bare";
		bare.serviceInfo.applicationInfo.metaData = new Bundle();
		bare.serviceInfo.applicationInfo.metaData.putString("appid_with_aoe", "aoe(300000000003)");
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.cmcc.aoe.AOEService.Register"), bare);

		AoeUtil.registerServices(context);

		// Expected order is version 102 first, the app's own service second, the bare one last;
		// queryAppByAppId then finds com.other by the id inside aoe(...).
		List<VersionInfo> all = AppInfoStore.getInstance(context).getAll();
		assertEquals("com.other.AoeService", all.get(0).className);
		assertEquals("com.cmcc.aoe.AoeService", all.get(1).className);
		assertEquals("com.bare.AoeService", all.get(2).className);
		assertEquals("com.other", AoeUtil.getInstance(context).queryAppByAppId("300000000002").packageName);
	}

	// messages for an unbound app wait in ConfigStore; once the app holds its token its "reg" ones are done
	@Test
	public void pendingMessagesWaitUntilDelivered() {
		// The first message is a reg carrying the token bytes with null url, id and task fields;
		// the second is a notiResp with task id t1.
		AoeUtil.wakeupApp(context, "300000000009", "reg", "tok".getBytes(), null, null, null, null);
		AoeUtil.wakeupApp(context, "300000000009", "notiResp", "hi".getBytes(), "url", "1", "m1", "t1");
		ConfigStore store = ConfigStore.getInstance(context);

		// Marking the app registered drops only the reg message, leaving the notiResp one.
		store.markRegistered("300000000009");
		List<PendingNotification> left = store.getPendingNotifications("300000000009");
		assertEquals(1, left.size());
		assertEquals("t1", left.get(0).taskId);

		// Removal goes by the row id the store assigned, not by task id.
		store.removeNotification(left.get(0).id);
		assertTrue(store.getPendingNotifications("300000000009").isEmpty());
	}
}
