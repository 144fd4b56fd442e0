package start;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.garmetor.ailaoyu.CustomUnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game: mvn -q test -Dtest=GameStart [-Dimsi=460011234567890] [-Dcalls="mm.Unity_Init:300000000000,0000000000000000;mm.Unity_Order:30000000000001"] */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	static final String DEFAULT_CALLS = "epay.checkWhatsTheSIMType;mm.Unity_Init:300000000000,0000000000000000;mm.Unity_Order:30000000000001;"
			+ "unicom.Unity_Init:300000000000,0000000,000000;unicom.Unity_Order:000000000001,coins,2;epay.Unity_Order:108462";

	@Test
	public void start() throws Exception {
		ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class);
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSubscriberId(System.getProperty("imsi"));
		controller.setup();
		Map<String, Object> targets = new HashMap<String, Object>();
		targets.put("mm", CustomUnityPlayerActivity.payWrapperMM);
		targets.put("unicom", CustomUnityPlayerActivity.mUnicomPay);
		targets.put("epay", CustomUnityPlayerActivity.mEpay);
		Calls.run(targets, System.getProperty("calls", DEFAULT_CALLS));
	}
}
