/*
 * Receives the AoiSDK callbacks registered by the activity and only logs them: the init result and
 * token, and posted or notified data decoded as text. Unregister is ignored.
 */
package com.garmetor.ailaoyu;

import android.content.Context;
import android.util.Log;

import com.cmcc.aoe.sdk.AoiCallback;

public class AOEKyle extends AoiCallback {
	private static final String TAG = "GARMETORTest";

	private Context mContext;

	public AOEKyle() {
		super();
		Log.d(TAG, "ThreeCallback !");
	}

	@Override
	public void onPostData(int transId, byte[] rspData) {
		// Decodes the bytes with the platform default charset, so a payload that is not text logs
		// as garbled characters.
		String temp = new String(rspData);
		Log.d(TAG, "onPostData result-->" + transId + " data=" + temp);
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void onInit(int result, String token) {
		Log.d(TAG, "onInit result-->" + result + " token=" + token);
	}

	@Override
	public void onNotifyData(int transId, byte[] reportData) {
		String temp = new String(reportData);
		Log.d(TAG, "onNotifyData result-->" + transId + " data=" + temp);
	}

	@Override
	public void onUnregister(int result) {
	}
}
