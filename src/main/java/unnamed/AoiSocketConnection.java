/*
 * Base for protocol connections over SocketWorker. It keeps a three-state machine, EDisconnected,
 * EConnecting and EConnected, and changes it only while holding stateLock. connect starts a
 * SocketReader from the disconnected state. onConnected then creates the parser, moves to
 * EConnected, tells the listener and calls the subclass's sendFirstRequest. Errors, failed writes
 * and stop all go through disconnect, which sets EDisconnected, calls the subclass's
 * onDisconnected and closes the socket; the listener is then given a numeric code: 1 stop, 2 error
 * 0 while connected, 3 failure while connecting, 4 socket or write error, 7 processing error.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;
import com.leadtone.gegw.aoi.parser.ByteBufferedMessageParser;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.StatusCode;

public abstract class AoiSocketConnection extends SocketWorker {

	protected ByteBufferedMessageParser parser;
	protected ConnectionListener listener;
	public MessageHandler handler;
	/**
	 * Changed only under stateLock; starts as EDisconnected.
	 */
	protected ConnectionState state;
	// guards state: the state field itself is reassigned, and its enum values are shared by all connections
	protected final Object stateLock = new Object();

	protected AoiSocketConnection(ConnectionListener listener, Context ctx) {
		this.state = ConnectionState.EDisconnected;
		this.parser = null;
		this.listener = listener;
		this.context = ctx;
	}

	protected final boolean connect(String host, int port, boolean sslConn) {
		boolean isConnect = false;
		synchronized (this.stateLock) {
			// A second connect while connecting or connected returns false and starts nothing.
			if ((this.state == ConnectionState.EDisconnected)) {
				isConnect = true;
				AoeCore.clientRegistry
						.setStatus(SocketState.AOE_SOCK_CONNETING);
				this.state = ConnectionState.EConnecting;

				// The cmwap value is used only in the log line below.
				boolean cmwap;
				if ((AoeUtil.isCmwapNetwork(context))
						&& (!AoeUtil.isWifiConnected(context))) {
					cmwap = true;
				} else {
					cmwap = false;
				}

				// The host, port and SSL fields are set under this object's monitor before the
				// reader thread starts, so the reader sees them when it begins.
				synchronized (this) {
					Log.showTestInfo(
							"SocketWorker",
							"SocketWorker connecting to: " + host + ":" + port
									+ " - SSL:" + sslConn + " - CMWAP:" + cmwap);
					this.port = port;
					this.host = host;
					this.useSsl = sslConn;
					reader = new SocketReader(this);
					reader.start();
				}
			} else {
				isConnect = false;
			}
		}
		return isConnect;
	}

	@Override
	protected final void onConnected() {
		synchronized (this.stateLock) {
			Log.showTestInfo("AoiConnectionBase", "SocketConnected");
			// If the state left EConnecting before the socket opened, for example because stop
			// ran, the new socket is closed instead of used.
			if (this.state == ConnectionState.EConnecting) {
				this.parser = new ByteBufferedMessageParser();
				this.state = ConnectionState.EConnected;
				this.listener.onConnected();
				// Runs after the state is EConnected, so sends made from sendFirstRequest pass the
				// connected check.
				sendFirstRequest();
			} else {
				disconnect();
			}
		}
	}

	protected abstract void sendFirstRequest();

	@Override
	public final void onError(int error, String message) {
		synchronized (this.stateLock) {
			if (this.state == ConnectionState.EConnecting) {
				// error from connecting
				Log.showTestInfo("AoiConnectionBase", "Problem connecting: "
						+ message);
				disconnect();
				this.listener.onConnectionError(3);
			} else if (this.state == ConnectionState.EConnected) {
				// error when socket open
				disconnect();

				if (error == 0) {
					this.listener.onConnectionError(2);
				} else {
					Log.showTestInfo("AoiConnectionBase", "Socket exception: "
							+ message);
					this.listener.onConnectionError(4);
				}
			} else {
				// An error while already disconnected only resets the state; nothing is reported
				// to the listener.
				this.state = ConnectionState.EDisconnected;
			}
		}
	}

	protected abstract void onDisconnected();

	protected final void disconnect() {
		synchronized (this.stateLock) {
			// The state is set before onDisconnected and closeSocket, so any callback during the
			// close sees EDisconnected.
			this.state = ConnectionState.EDisconnected;
			onDisconnected();
			super.closeSocket();
		}
	}

	public final void sendMessage(IAoiMessage message, int asyncTimeout)
			throws AoiException {
		synchronized (this.stateLock) {
			if (this.state == ConnectionState.EConnected) {
				Log.showTestInfo("AoiConnectionBase", " write start... ");

				Log.showTestInfo("", "" + new String(message.toBytes()));

				try {
					// Writes the message bytes as they are, with no encoding step.
					write(message.toBytes(), asyncTimeout);
				} catch (Exception e) {
					disconnect();
					this.listener.onConnectionError(4);
					throw new AoiException(StatusCode._418);
				}
				Log.showTestInfo("AoiConnectionBase", "write end");
			} else {
				throw new AoiException(StatusCode._418);
			}
		}
	}

	@Override
	protected void onData(byte[] data, int length) {
		synchronized (this.stateLock) {
			byte[] dst = new byte[length];
			System.arraycopy(data, 0, dst, 0, length);
			try {
				// A message split across reads stays in the parser until its remaining bytes
				// arrive.
				this.parser.appendBytes(dst);
				IAoiMessage msg;
				while ((msg = this.parser.getMessage()) != null) {
					Log.showTestInfo("", "" + new String(msg.toBytes()));
					IAoiMessage response = this.handler.process(msg);
					if (response != null) {
						sendMessage(response, 3000);
					}
				}
			} catch (AoiStatusException ea) {
				Log.showTestInfo("AoiConnectionBase", "processPackage EXCEPTION "
						+ ea.getMessage());
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(7);
				}
			} catch (AoiException e) {
				Log.showTestInfo("AoiConnectionBase", "write response EXCEPTION "
						+ e.getMessage());
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(4);
				}
			} catch (Exception e) {
				Log.showTestInfo("AoiConnectionBase",
						"general data process EXCEPTION " + e.getMessage());
				if (this.state == ConnectionState.EConnected) {
					disconnect();
					this.listener.onConnectionError(7);
				}
			}
		}
	}

	public void stop() {
		synchronized (this.stateLock) {
			// Only a live or pending connection is closed and reported with code 1; calling stop
			// when disconnected does nothing.
			if ((this.state == ConnectionState.EConnected)
					|| (this.state == ConnectionState.EConnecting)) {
				disconnect();
				this.listener.onConnectionError(1);
			}
		}
	}

	public final Context getContext() {
		return this.context;
	}
}
