/*
 * Launches the game activity under Robolectric and drives its three billing wrappers, taken from
 * the activity's static fields, as Unity would. After each call the test idles the main looper so
 * posted results run. The checks read UnityPlayer.sentMessages and the latest toast, and stub
 * hooks such as Purchase.setNextOrderPaid make the next order succeed.
 */
package com.garmetor.ailaoyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.egame.terminal.paysdk.EgamePay;
import com.cmcc.aoe.AoeService;
import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityPlayer;
import mm.purchasesdk.Purchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Prefix of every message sent back to Unity; expected strings are H plus handler and
	 * argument, e.g. H + "Handler_PaySucceed(p9)".
	 */
	static final String H = "PayWrapper_mm_Handler.";

	/**
	 * sentMessages is static and survives between tests, so it is emptied first; last() and the
	 * whole-list check rely on that.
	 */
	@Before
	public void clearMessages() {
		UnityPlayer.sentMessages.clear();
	}

	/**
	 * Builds and sets up a fresh activity whose TelephonyManager reports the given subscriber id,
	 * null for none.
	 */
	CustomUnityPlayerActivity launch(String imsi) {
		ActivityController<CustomUnityPlayerActivity> controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class);
		// the push service is not part of these jobs: the host lets nobody bind it
		shadowOf(controller.get().getApplication()).declareComponentUnbindable(new ComponentName(controller.get().getApplication(), AoeService.class));
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		return controller.setup().get();
	}

	/**
	 * Newest message sent to Unity; on an empty list get(-1) throws.
	 */
	String last() {
		return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
	}

	@Test
	public void launchKeepsScreenOnAndSetsSimTypeFromImsi() {
		// Each pair is an IMSI and the SIM type expected in SetSimType: prefix 46001 gives 2,
		// 46003 gives 3, 46000 gives 1, and no IMSI gives 5.
		String[][] cases = {{"460011234567890", "2"}, {"460031234567890", "3"}, {"460001234567890", "1"}, {null, "5"}};
		for (String[] c : cases) {
			CustomUnityPlayerActivity activity = launch(c[0]);
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
			CustomUnityPlayerActivity.mEpay.checkWhatsTheSIMType();
			assertEquals(H + "SetSimType(" + c[1] + ")", last());
		}
	}

	@Test
	public void mmOrdersOnceInitAnswers() {
		launch(null);
		PayWrapper_mm mm = CustomUnityPlayerActivity.payWrapperMM;
		// An order placed before Unity_Init sends nothing to Unity.
		mm.Unity_Order("30000000000001");
		ShadowLooper.idleMainLooper();
		assertTrue(UnityPlayer.sentMessages.isEmpty());

		mm.Unity_Init("300000000000", "0000000000000000");
		mm.Unity_Order("30000000000001");
		ShadowLooper.idleMainLooper();
		assertTrue(last().startsWith(H + "Handler_PayFailed(Pay failed："));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败Pay failed："));

		// The paid order's success stays the last message although ClearCache and ShowUnableBuy
		// run after it; ShowUnableBuy only adds the newest toast.
		Purchase.setNextOrderPaid();
		mm.Unity_Order("30000000000002");
		mm.Unity_ClearCache();
		mm.Unity_ShowUnableBuy();
		ShadowLooper.idleMainLooper();
		assertEquals(H + "Handler_PaySucceed(30000000000002)", last());
		assertEquals("移动卡不支持支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unicomPayResultFlags() {
		launch(null);
		UnicomPay unicom = CustomUnityPlayerActivity.mUnicomPay;
		unicom.Unity_Init("300000000000", "0000000", "000000");
		// Flag 2 sets no result, so the first order takes the stub's own answer; per the expected
		// list, 3 fails with an empty reason and 9 and 15 both count as paid.
		for (int flag : new int[] {2, 3, 9, 15}) {
			if (flag != 2) {
				Utils.setNextPayResult(flag);
			}
			unicom.Unity_Order("p" + flag, "coins", "2");
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList(H + "Handler_PayFailed(not paid)", H + "Handler_PayFailed()",
				H + "Handler_PaySucceed(p9)", H + "Handler_PaySucceed(p15)"), UnityPlayer.sentMessages);
		assertTrue(ShadowToast.showedToast("支付取消"));
	}

	@Test
	public void egameOrdersShowsInfoAndOpensUrl() {
		CustomUnityPlayerActivity activity = launch(null);
		Epay epay = CustomUnityPlayerActivity.mEpay;
		epay.Unity_Order("108462");
		ShadowLooper.idleMainLooper();
		assertEquals(H + "Handler_PayFailed(108462Error：-1)", last());
		assertEquals("108462支付失败-1", ShadowToast.getTextOfLatestToast());

		// The first order failed with code -1 in message and toast. Now the second succeeds,
		// SetFaildInfo only shows a toast, and Unity_OpenURL starts the browser activity with the
		// URL.
		EgamePay.setNextPayPaid();
		epay.Unity_Order("108463");
		epay.SetFaildInfo("no card");
		epay.Unity_OpenURL("http://example.com/game");
		ShadowLooper.idleMainLooper();
		assertEquals(H + "Handler_PaySucceed(108463)", last());
		assertEquals("支付失败no card", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/game"), intent.getData());
		assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());
	}
}
