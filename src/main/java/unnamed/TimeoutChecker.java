/*
 * Thread that enforces the deadline of one PushMessage. It sleeps until aoeTask.expireTime, read
 * as epoch milliseconds, then looks in MessageStore for a task of the same type. A task still
 * stored is deleted, and its type is turned into the matching timeout status on
 * AoeCore.clientRegistry for StatusMachine to handle. aoeTask must be assigned before start, since
 * run reads it at once.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;

public final class TimeoutChecker extends Thread {
	public AoiGwConnection connectionManager;
	private Context context;
	public PushMessage aoeTask;

	public TimeoutChecker(Context context) {
		this.context = context;
		this.connectionManager = AoiGwConnection.instance;
	}

	@Override
	public final void run() {
		final String timeoutTime = this.aoeTask.expireTime;
		final long sleepTime = Long.parseLong(timeoutTime) - System.currentTimeMillis();
		Log.w("TimeoutChecker", "CheckThread sleep time is " + sleepTime + " AoeTask type is:" + this.aoeTask.type);
		// A deadline already past only logs, and no timeout is raised.
		if (sleepTime > 0L) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt ends the check without touching the store.
				return;
			}
			// A task still stored after the wait has timed out.
			final PushMessage storedTask = MessageStore.getInstance(this.context).findByType(this.aoeTask.type);
			if (storedTask == null) {
				Log.w("TimeoutChecker", "CheckThread no time out AoeTask type is:" + this.aoeTask.type);
				return;
			}
			final String type = storedTask.type;
			MessageStore.getInstance(this.context).deleteByType(type);
			if ("dnsreg".equals(type)) {
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_DNS_REG_TIMEOUT);
				Log.showTestInfo("TimeoutChecker", "AOI_DNS_REGING time out");
			}else if ("passkeyreg".equals(type)) {
				AoeCore.clientRegistry.setStatus(AoeStatus.AOI_PASSKEY_GET_TIMEOUT);
				Log.showTestInfo("TimeoutChecker", "AOI_PASSKEY_GETTING time out");
			}else if ("reg".equals(type)) {
				// A registration timeout is raised only while the gateway connection is not
				// already open.
				if (AoeCore.clientRegistry.getCurrentState().getStatus() != AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
				}
				Log.showTestInfo("TimeoutChecker", "All reg time out");
			}else if ("heart".equals(type)) {
				// For a missed heartbeat, a SIM that passes the IMSI check re-enters gateway
				// registration; otherwise a gateway timeout is raised only while the connection is
				// open.
				if (AoeUtil.isCmccImsi(AoeUtil.getSubscriberId(this.context),
						this.context)) {
					if (this.connectionManager != null) {
						// reconnect: the status machine replaces the gateway connection with a fresh one
						AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REGING);
					}
				} else if (AoeCore.clientRegistry.getCurrentState().getStatus() == AoeStatus.AOI_GW_DATA_CONNECTION_OPEN) {
					AoeCore.clientRegistry.setStatus(AoeStatus.AOI_GW_REG_TIMEOUT);
				}
				Log.showTestInfo("TimeoutChecker", "Heart time out");
			}
		} else {
			Log.w("TimeoutChecker", "CheckThread sleep time < 0 ");
		}
	}
}
