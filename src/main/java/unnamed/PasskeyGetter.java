/*
 * Socket connection that requests a passkey; its replies go to a PasskeyListener. When it
 * connects, the thread registers with WatchDog. The first request then replaces any stored
 * "passkeyreg" message with one that expires in ten seconds. It sends a PASS carrying the LID and
 * a sequence number, and starts a TimeoutChecker on the stored message, replacing any earlier
 * checker.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.leadtone.gegw.aoi.protocol.PASS;
import com.leadtone.gegw.aoi.protocol.factory.BaseFactory;

/*
 *向GW请求PASSKEY
 */
public final class PasskeyGetter extends AoiSocketConnection {

	private TimeoutChecker worker;

	public PasskeyGetter(ConnectionListener connectionListener, Context context) {
		super(connectionListener, context);
		this.handler = new PasskeyListener(this);
	}

	public boolean register(final String host, final int port) {
		return this.connect(host, port, true);
	}

	protected void prepareConnection() {
		WatchDog.register(Thread.currentThread(), WorkerType.EAoiGwPasskeyGetter);
	}

	protected void sendFirstRequest() {
	
			PushMessage message = new PushMessage();
			message.type = "passkeyreg";
			message.expireTime = AoeUtil.nowPlusTenSeconds();
	
			// 删除所有未发送/发送后无回应的passkeyreg消息
			MessageStore.getInstance(context).deleteByType("passkeyreg");
			
			// 保存消息加入到未发送/发送后无回应的数据库
			MessageStore.getInstance(context).save(message);
	
			PASS pass = new PASS();
			pass.setID("LID=" + AoiPushSetting.readLid(context));
			pass.setMSEQ(BaseFactory.getM_SEQ());
			
			// Unlike the DNS request's -1, this send passes a 10000 ms timeout. Any failure,
			// including a timeout, is only printed, and the checker below still starts.
			try {
				this.sendMessage(pass, 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (this.worker != null) {
				this.worker.interrupt();
				this.worker = null;
			}
			this.worker = new TimeoutChecker(this.context);
			this.worker.aoeTask = message;
			this.worker.start();
		
	}

	@Override
	protected void onDisconnected() {

	}
}
