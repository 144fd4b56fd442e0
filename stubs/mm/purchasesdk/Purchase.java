// Stand-in for the China Mobile MM billing SDK's Purchase: init answers 100; an order answers unpaid (code 401)
// unless a test called setNextOrderPaid(), then that one order answers 102 with its Paycode and OrderId.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	private static final Purchase instance = new Purchase();
	private static boolean nextOrderPaid;
	private static int orders;

	public static Purchase getInstance() {
		return instance;
	}

	public static void setNextOrderPaid() {
		nextOrderPaid = true;
	}

	public static String getReason(int code) {
		return "not paid (code " + code + ")";
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void clearCache(Context context) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(100);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		if (!nextOrderPaid) {
			listener.onBillingFinish(401, null);
			return;
		}
		nextOrderPaid = false;
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("OrderId", "order" + (++orders));
		listener.onBillingFinish(102, result);
	}
}
