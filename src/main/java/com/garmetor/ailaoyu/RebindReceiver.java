/*
 * For any broadcast it is registered for, starts BindAoeService with the receiving context and
 * ignores the intent's contents.
 */
package com.garmetor.ailaoyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebindReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent arg1) {
		Log.w("AoeDemo3 RebindReceiver", "on Receiver start BindAoeService");
		Intent intent = new Intent(context, BindAoeService.class);
		context.startService(intent);
	}

}
