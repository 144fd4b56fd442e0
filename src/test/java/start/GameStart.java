package start;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.garmetor.ailaoyu.CustomUnityPlayerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.AoeUtil;
import unnamed.PushHost;

/**
 * Starts the game with the push server stand-in running and the DNS setting pointed at it:
 * mvn -q test -Dtest=GameStart [-Dimsi=460011234567890] [-Dcalls="mm.Unity_Init:300000000000,0000000000000000;mm.Unity_Order:30000000000001"]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	static final String DEFAULT_CALLS = "epay.checkWhatsTheSIMType;mm.Unity_Init:300000000000,0000000000000000;mm.Unity_Order:30000000000001;"
			+ "unicom.Unity_Init:300000000000,0000000,000000;unicom.Unity_Order:000000000001,coins,2;epay.Unity_Order:108462";

	@Test
	public void start() throws Exception {
		final PushHost host = new PushHost();
		try {
			String imsi = System.getProperty("imsi");
			ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class);
			shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
			if (AoeUtil.isCmccImsi(imsi, host.app)) {
				// the China Mobile SIM the settings were made with: a changed one would clear the DNS setting
				AoiPushSetting.updateImsi(host.app, imsi);
			}
			controller.create();
			host.waitFor(host::receiversRegistered, 5000);
			host.announceNetwork();
			if (!host.waitFor(() -> host.logged("GARMETORTest", "onInit"), 20000)) {
				System.out.println("no onInit from the push SDK within 20 s");
			}
			int printed = printCallbacks(0);
			Map<String, Object> targets = new HashMap<String, Object>();
			targets.put("mm", CustomUnityPlayerActivity.payWrapperMM);
			targets.put("unicom", CustomUnityPlayerActivity.mUnicomPay);
			targets.put("epay", CustomUnityPlayerActivity.mEpay);
			Calls.run(targets, System.getProperty("calls", DEFAULT_CALLS));
			printCallbacks(printed);
		} finally {
			host.stop();
		}
	}

	/** Prints AOEKyle's callbacks (its log lines "onInit result-->...", ...) from that index on; gives the next index. */
	private static int printCallbacks(int from) {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("GARMETORTest");
		for (int i = from; i < items.size(); i++) {
			if (items.get(i).msg.startsWith("on")) {
				System.out.println("AOEKyle." + items.get(i).msg);
			}
		}
		return items.size();
	}
}
