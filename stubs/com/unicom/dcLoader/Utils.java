// Stand-in for the China Unicom billing SDK's Utils: pay answers PayResult(paycode, 2, reason) (not paid)
// unless a test called setNextPayResult(flag), then that one pay answers with the test's flag.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	private static final Utils instance = new Utils();
	private static int nextFlag = 2;

	public static Utils getInstances() {
		return instance;
	}

	public static void setNextPayResult(int flag) {
		nextFlag = flag;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company, String phone,
			String game, String uid, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Context context, boolean a, boolean b, String s) {
	}

	public void pay(Context context, String paycode, String vacCode, String name, String price, String orderId,
			UnipayPayResultListener listener) {
		int flag = nextFlag;
		nextFlag = 2;
		listener.PayResult(paycode, flag, flag == 2 ? "not paid" : "");
	}
}
