package start;

import com.obvadex.paymmSample.CustomUnityPlayerActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the billing sample: mvn -q test -Dtest=SampleStart [-Dcalls="mm.Unity_Init;mm.Unity_Order:1;mm.Unity_ClearCache"] */
@RunWith(RobolectricTestRunner.class)
public class SampleStart {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
		System.out.println(); // ends the line the sample's onCreate prints
		Calls.run(Collections.<String, Object>singletonMap("mm", CustomUnityPlayerActivity.payWrapperMM),
				System.getProperty("calls", "mm.Unity_Init;mm.Unity_Order:1;mm.Unity_ClearCache"));
	}
}
