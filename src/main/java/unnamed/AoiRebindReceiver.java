/*
 * Listens for two service broadcasts and passes each to the AoiSDK instance given at construction.
 * A restart-done action calls AoiSDK.rebindService with the received intent, and an unbind action
 * calls AoiSDK.disconnectService. Both first log the app id read from the SDK context's metadata.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.sdk.AoiSDK;
import com.cmcc.aoe.util.Log;

/**
 * 重新绑定AOI服务的Receiver。
 */
public final class AoiRebindReceiver extends BroadcastReceiver {
	
	/**
	 * 执行绑定AOI服务的SDK对象。
	 */
	private AoiSDK sdk;

	/**
	 * 构造函数，创建绑定AOI服务的Receiver。
	 * 
	 * @param s
	 *            执行绑定AOI服务的SDK对象
	 */
	public AoiRebindReceiver(AoiSDK s) {
		super();
		sdk = s;
	}

	/**
	 * 实现BroadcastReceiver.onReceive，收到服务重启消息时重新绑定AOI服务，收到解绑消息时断开AOI服务。
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String actionString = intent.getAction();
		// Any other action matches neither check and is ignored.
		if ("com.cmcc.aoe.service.ServiceRestartDone".equals(actionString)) {
			Log.showTestInfo(
					"AoiSDK",
					"RebindReceiver rebind package name is:"
							+ AoeUtil
									.readAppIdFromMeta(AoiSDK.getContext(sdk)));
			AoiSDK.rebindService(sdk, intent);
		} else if ("com.cmcc.aoe.service.ServiceUnbind".equals(actionString)) {
			Log.showTestInfo(
					"AoiSDK",
					"RebindReceiver unbind package name is:"
							+ AoeUtil
									.readAppIdFromMeta(AoiSDK.getContext(sdk)));
			AoiSDK.disconnectService(sdk);
		}
	}
}
