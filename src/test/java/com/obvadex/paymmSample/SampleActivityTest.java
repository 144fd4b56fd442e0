/*
 * Launches the billing sample and checks its mm wrapper: the first order fails, and once the
 * Purchase stub is set to pay, the second reports success with an order id.
 */
package com.obvadex.paymmSample;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
	@Test
	public void sampleOrdersThroughMm() {
		Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
		// Cleared after setup so indexes 0 and 1 hold the two orders' results, whatever setup
		// sent.
		UnityPlayer.sentMessages.clear();
		PayWrapper_mm mm = CustomUnityPlayerActivity.payWrapperMM;
		mm.Unity_Init();
		mm.Unity_Order(1);
		ShadowLooper.idleMainLooper();
		assertTrue(UnityPlayer.sentMessages.get(0).startsWith("PayWrapper_mm_Handler.Handler_PayFailed(Pay failed："));

		Purchase.setNextOrderPaid();
		mm.Unity_Order(1);
		mm.Unity_ClearCache();
		ShadowLooper.idleMainLooper();
		assertTrue(UnityPlayer.sentMessages.get(1).matches("PayWrapper_mm_Handler\\.Handler_PaySucceed\\(Pay succeed\\. orderid = order\\d+\\)"));
	}
}
