/*
 * Socket connection whose replies go to a DnsRegListener. When it connects it registers the
 * connecting thread with WatchDog and then starts a DnsRegThread to send the first registration
 * request.
 */
package unnamed;

import android.content.Context;

/*
 *向DNS服务器请求AoiGw地址
 */

public final class AoiGwInfoGetter extends AoiSocketConnection{

	/**
	 * DnsRegThread and SmsRegRetryThread interrupt and replace this for each request they send.
	 */
	TimeoutChecker worker = null;
	public static int attemptCount = 0;

	public AoiGwInfoGetter(ConnectionListener connectionListener, Context context) {
		super(connectionListener, context);
		this.handler = new DnsRegListener(this);
	}

	public boolean register(final String host, final int port) {
		return this.connect(host,port,false);
	}

	protected void prepareConnection() {
		WatchDog.register(Thread.currentThread(), WorkerType.EAoiGwInfoGetter);	
	}
	
	protected void sendFirstRequest() {
		new DnsRegThread(this).start();
	}

	protected void onDisconnected() {
	}

	public void stop() {
		super.stop();
	}
}
