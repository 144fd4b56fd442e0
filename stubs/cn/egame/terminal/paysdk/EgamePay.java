// Stand-in for the China Telecom Egame billing SDK's EgamePay: pay answers payFailed(alias, -1) (not paid)
// unless a test called setNextPayPaid(), then that one pay answers paySuccess(alias).
package cn.egame.terminal.paysdk;

import android.content.Context;

public class EgamePay {
	private static boolean nextPayPaid;

	public static void setNextPayPaid() {
		nextPayPaid = true;
	}

	public static void pay(Context context, String alias, EgamePayListener listener) {
		if (nextPayPaid) {
			nextPayPaid = false;
			listener.paySuccess(alias);
		} else {
			listener.payFailed(alias, -1);
		}
	}
}
