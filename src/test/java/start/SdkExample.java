package start;

import com.cmcc.aoe.sdk.AoiCallback;
import com.cmcc.aoe.sdk.AoiSDK;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AoeCore;
import unnamed.AoeStatus;
import unnamed.PushHost;

/** The README's example: the push SDK's public calls against the server stand-in. mvn -q test -Dtest=SdkExample */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	@Test
	public void run() throws Exception {
		PushHost host = new PushHost();
		try {
			AoiCallback callback = new AoiCallback() {
				public void setContext(Context context) {
				}

				public void onInit(int code, String token) {
					System.out.println("onInit " + code + " " + token);
				}

				public void onPostData(int code, byte[] data) {
					System.out.println("onPostData " + code + " " + new String(data));
				}

				public void onUnregister(int code) {
					System.out.println("onUnregister " + code);
				}

				public void onNotifyData(int mid, byte[] data) {
					System.out.println("onNotifyData " + mid + " " + new String(data));
				}
			};
			AoiSDK aoi = new AoiSDK();
			aoi.init(host.app, "300000000001", callback); // finds, starts and binds the push service
			host.waitFor(host::receiversRegistered, 5000);
			host.announceNetwork(); // the service registers: DNS, passkey, gateway; then onInit(0, token)
			host.waitFor(() -> AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN, 20000);
			aoi.postData("hello".getBytes()); // a POST to the gateway; its answer gives onPostData(0, "hello")
			aoi.dataReport(AoiSDK.APPTYPE_LAUNCH, null); // business records go to the SDK's cache
			aoi.dataReport(AoiSDK.APPTYPE_DATA_COST, "12");
			aoi.reportData(host.app); // uploads the cache as a LOG
			host.waitFor(() -> host.count("LOG") > 0, 10000);
			aoi.destroy();
			host.idle();
			System.out.println("server received " + host.server.received);
		} finally {
			host.stop();
		}
	}
}
