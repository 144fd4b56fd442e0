/*
 * Runs the client's socket connection to the gateway on top of the shared connection state
 * machine. Once the socket is connected, the first request sends a REG that carries the stored
 * LID, the user type, user agent, APN and the accepted app ids. It saves a "reg" record and arms a
 * repeating 10-second broadcast that AoeReceiver uses as the registration timeout. Incoming bytes
 * are split into frames, decoded with the stored passkey, parsed into protocol messages and passed
 * to the handler, and any response is encoded and written back. A repeating heartbeat alarm is
 * re-armed after each message whose type code is not 8. All sending and decoding happens under the
 * inherited stateLock.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.parser.CodingBufferedMessageParser;
import com.leadtone.gegw.aoi.parser.DecodingBufferedMessageParser;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.REG;
import com.leadtone.gegw.aoi.protocol.StatusCode;
import com.leadtone.gegw.aoi.protocol.UserType;
import com.leadtone.gegw.aoi.protocol.factory.BaseFactory;
import com.leadtone.gegw.aoi.protocol.factory.UserAgent;
import com.leadtone.gegw.aoi.util.ByteUtil;

import java.util.List;

public final class AoiGwConnection extends AoiSocketConnection {

	private DecodingBufferedMessageParser decoder;
	private String passkey;
	private AlarmManager heartBeatAlarm;
	private PendingIntent heartBeatIntent;
	private long heartBeatInterval;
	public AlarmManager unHeartAlarm;
	public PendingIntent unHeartIntent;
	public long unHeartInterval;
	private AlarmManager unRegAlarm;
	private PendingIntent unRegIntent;
	private long unRegInterval;
	/**
	 * Points to the most recently constructed connection.
	 */
	public static AoiGwConnection instance;

	public AoiGwConnection(ConnectionListener listener, Context ctx) {
		super(listener, ctx);
		this.decoder = null;
		this.passkey = null;
		this.heartBeatAlarm = null;
		this.heartBeatIntent = null;
		// Default values; startHeartBeat recomputes the heartbeat interval from settings.
		this.heartBeatInterval = 300L * 1000L; // 5 mins
		this.unHeartAlarm = null;
		this.unHeartIntent = null;
		this.unHeartInterval = 10L * 1000L; // 10s
		this.unRegAlarm = null;
		this.unRegIntent = null;
		this.unRegInterval = 10L * 1000L; // 10s

		// The passkey is read only once, here. Both decoding and encoding use this copy, so a
		// passkey stored later is not seen by this connection.
		this.passkey = AoiPushSetting.readAoiGwPasskey(ctx);
		this.handler = (new LongIpPushProcessor(this));
		instance = this;
	}

	public boolean connect(String host, int port) {
		return connect(host, port, false);
	}

	@Override
	protected final void prepareConnection() {
		// Registers the thread that calls this hook with WatchDog as the gateway connection
		// worker.
		WatchDog.register(Thread.currentThread(),
				WorkerType.EAoiGwConnection);

	}

	@Override
	protected final void sendFirstRequest() {
		// A new decoder is made for each connection, so bytes left over from an earlier socket are
		// not mixed into the new stream.
		this.decoder = (new DecodingBufferedMessageParser());
		List<VersionInfo> appInfoList = AppInfoStore.getInstance(context).getAll();
		// If no app info is stored, services are registered and the list is read again; if it is
		// still empty, the accepted list is sent as "".
		if (appInfoList.size() == 0) {
			AoeUtil.registerServices(context);
			appInfoList = AppInfoStore.getInstance(context).getAll();
		}
		REG reg = new REG();
		reg.setMSEQ(BaseFactory.getM_SEQ());
		reg.setID("LID=" + AoiPushSetting.readLid(context));
		String imsi = AoeUtil.getSubscriberId(context);
		if (AoeUtil.isCmccImsi(imsi, context)) {
			reg.setIMSI("IMSI=" + imsi);
			reg.setUserType(UserType.Mobile);
		} else {
			reg.setUserType(UserType.NoneNumber);
		}

		reg.setUA(UserAgent.getUAfromString(MessageBuilder
				.buildUserAgent(context)));
		reg.setAPN(AoeUtil.getApnExtraInfo(context));
		String accepted = "";
		// Builds a comma-terminated list and skips ids already present; for example, ids 100, 200,
		// 100 give "100,200,".
		for (int i = 0; i < appInfoList.size(); i++) {
			VersionInfo versionInfo = appInfoList.get(i);
			if (accepted.indexOf(versionInfo.appId + ",") < 0) {
				accepted += versionInfo.appId + ",";
			}
		}
		reg.setACCEPTED(accepted);

		PushMessage pushMessage = new PushMessage();
		pushMessage.type = "reg";
		pushMessage.expireTime = AoeUtil.nowPlusTenSeconds();
		MessageStore.getInstance(context).findByType("reg");
		// This stored "reg" record is what the allregtimeout handler in AoeReceiver looks for.
		MessageStore.getInstance(context).save(pushMessage);

		// A failed send is only printed, and the timeout alarm below is still armed.
		try {
			sendMessage(reg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent("com.leadtone.aoe.prod.wakeupsys.allregtimeout");
		intent.putExtra("com.leadtone.aoe.prod.wakeupsys.allregtimeout", "reg");
		// Request code 0 and flags 0 make this PendingIntent match any earlier one for the same
		// intent. The cancel before setRepeating therefore replaces the alarm instead of adding a
		// second one.
		this.unRegIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		this.unRegAlarm = ((AlarmManager) context.getSystemService("alarm"));
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += this.unRegInterval;
		this.unRegAlarm.cancel(this.unRegIntent);
		this.unRegAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, this.unRegInterval,
				this.unRegIntent);
	}

	public final void startHeartBeat() {
		// The stored value is in seconds, and 0 means unset. For example, 180 gives 180 000 − 10
		// 000 = 170 000 ms, and 0 gives 300 000 − 10 000 = 290 000 ms, so each beat fires 10
		// seconds before the full interval.
		this.heartBeatInterval = AoiPushSetting.readHeartBeatTime(context);
		if (this.heartBeatInterval == 0L) {
			this.heartBeatInterval = (300L * 1000L);
		} else {
			this.heartBeatInterval *= 1000L;
		}
		this.heartBeatInterval -= 10L * 1000L; // 10s
		Intent intent = new Intent("com.leadtone.aoe.prod.wakeupsys");
		intent.putExtra("com.leadtone.aoe.prod.wakeupsys",
				"" + AoeUtil.readAppIdFromMeta(context));
		this.heartBeatIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		this.heartBeatAlarm = ((AlarmManager) context.getSystemService("alarm"));

		long firstTime = SystemClock.elapsedRealtime();
		firstTime += this.heartBeatInterval;
		// Cancelling first restarts the schedule from now, so each call pushes the next beat a
		// full interval away.
		this.heartBeatAlarm.cancel(this.heartBeatIntent);
		this.heartBeatAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, this.heartBeatInterval,
				this.heartBeatIntent);
	}

	public final void stopHeartBeat() {
		// Does nothing if startHeartBeat has never armed an alarm.
		if ((this.heartBeatAlarm != null) && (this.heartBeatIntent != null)) {
			this.heartBeatAlarm.cancel(this.heartBeatIntent);
		}
	}

	@Override
	protected final void onData(byte[] data, int length) {
		synchronized (this.stateLock) {
			// Only the first length bytes of the read buffer are valid, so they are copied before
			// being appended to the decoder.
			byte[] dst = new byte[length];
			System.arraycopy(data, 0, dst, 0, length);
			this.decoder.appendBytes(dst);
			try {
				while (true) {
					// The outer loop takes each complete frame from the decoder; a frame that
					// decodes to null is skipped, and decoding goes on with the next frame.
					byte[] decodingMsg = this.decoder.getMessage();
					if (decodingMsg == null)
						break;
					byte[] msg = this.decoder.decoding(decodingMsg,
							ByteUtil.hexstrTobytes(this.passkey));
					if (msg == null)
						continue;
					Log.showTestInfo("AoiGwConnection", "" + new String(msg));

					this.parser.appendBytes(msg);
					// One decoded frame may hold several plain messages, or only part of one. The
					// parser keeps the remainder until later frames complete it.
					while (true) {
						IAoiMessage msgs = parser.getMessage();
						if (msgs == null) {
							break;
						}
						IAoiMessage response = this.handler.process(msgs);
						if (response != null) {
							sendMessage(response);
						}
						// Every message with a type code other than 8 re-arms the heartbeat. If
						// re-arming throws, the heartbeat is stopped instead of failing the read.
						if (msgs.getType().getI() != 8) {
							try {
								startHeartBeat();
							} catch (Exception e) {
								stopHeartBeat();
							}
						}
					}
				}
			} catch (AoiStatusException protocolEx) {
				// In each catch, the connection is closed and the error reported only while still
				// connected. Code 7 is used for status and general errors, and 4 for AoiException.
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(7);
				}
				Log.e("AoiGwConnection socketReceivedData",
						"AOIProtocolException");
			} catch (AoiException e) {
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(4);
				}
				Log.e("AoiGwConnection socketReceivedData", "AOIException");
			} catch (Exception pushExp) {
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(7);
				}
				Log.e("AoiGwConnection socketReceivedData", "Exception");
			}
		}
	}

	@Override
	protected final void onDisconnected() {
		synchronized (this.stateLock) {
		}
	}

	/**
	 * The callback is told only of failure, both when not connected and when the send throws;
	 * success does not invoke it, and waitTimeout is not used.
	 */
	public final void sendMessageWithCallback(IAoiMessage response, long waitTimeout, ResponseCallback callback) {
		synchronized (this.stateLock) {
			if (this.state == ConnectionState.EConnected) {
				try {
					sendMessage(response);
				} catch (Exception aoiEx) {
					if (callback != null) {
						callback.onFailed();
					}
				}
			} else {
				if (callback != null) {
					callback.onFailed();
				}
			}
		}
	}

	public final void sendMessage(IAoiMessage message)
			throws AoiException {
		synchronized (this.stateLock) {
			if (this.state == ConnectionState.EConnected) {
				// A wake lock, and on Wi-Fi also a Wi-Fi lock, is held only for the duration of
				// the write, and is released on both the success and the failure path.
				if (AoeUtil.isWifiConnected(context)) {
					AoeUtil.acquireWifiLock(context, this);
				}
				AoeUtil.acquireWakeLock(context, this);
				Log.showTestInfo("AoiGwConnection", "" + new String(message.toBytes()));

				// Unlike the base class's two-argument sendMessage, this one encodes the message
				// bytes with the passkey and the stored LID before writing.
				byte[] msg = CodingBufferedMessageParser.coding(message
						.toBytes(), ByteUtil.hexstrTobytes(this.passkey),
						AoiPushSetting.readLid(context));
				try {
					write(msg, -1);
				} catch (Exception e) {
					AoeUtil.releaseWifiLock();
					AoeUtil.releaseWakeLock();
					disconnect();
					this.listener.onConnectionError(4);
					// After a failed write the socket is already closed and error 4 reported, so
					// the caller only sees status 418.
					throw new AoiException(StatusCode._418);
				}
				AoeUtil.releaseWifiLock();
				AoeUtil.releaseWakeLock();
				return;
			}
			throw new AoiException(StatusCode._418);
		}
	}
	
	public final void cancelUnHeartRegister() {
		// Does nothing while these public alarm fields are unset; nothing in this class assigns
		// them.
		if ((this.unHeartAlarm != null) && (this.unHeartIntent != null)) {
			this.unHeartAlarm.cancel(this.unHeartIntent);
			Log.d("AoiGwConnection", "cancle unHeartRegister");
		}
	}

	public final void cancelUnRegRegister() {
		if ((this.unRegAlarm != null) && (this.unRegIntent != null)) {
			this.unRegAlarm.cancel(this.unRegIntent);
			Log.d("AoiGwConnection", "cancle unRegRegister");
		}
	}

}
