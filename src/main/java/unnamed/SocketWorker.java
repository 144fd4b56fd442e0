/*
 * Base for a socket connection served by one reader thread. connectAndRead opens a plain or SSL
 * socket and calls onConnected. It then passes every read to onData until end of stream or an
 * error, reports failures through onError, and closes the socket. write sends either on the
 * caller's thread or on a SocketWriter with a deadline. The lock object guards the socket field
 * across open, write and close.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLSocket;

public abstract class SocketWorker {
	String host;
	int port;
	boolean useSsl;
	protected Context context;

	private Socket socket = null;
	private Object lock = new Object();

	SocketReader reader = new SocketReader(this);

	protected abstract void prepareConnection();
	protected abstract void onConnected();
	protected abstract void onData(byte[] data, final int len);
	public abstract void onError(int i, String msg);

	/**
	 * Returns false only when closing throws IOException. The field is cleared only if the socket
	 * was connected, so an unconnected socket stays referenced.
	 */
	protected final boolean closeSocket() {
		boolean success = true;
		synchronized (lock) {
			if (socket != null) {
				try {
					if (socket.isConnected()) {
						if (socket instanceof SSLSocket) {
							socket.close();
						} else {
							try {
								socket.shutdownInput();
								socket.shutdownOutput();
							} catch (SocketException e) {
								
							} finally {
								socket.close();
							}
						}
						socket = null;
					}
				} catch (IOException e) {
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * The lock is held for the whole write, so closeSocket and connectAndRead's setup wait until
	 * the write finishes or times out. Example: with timeout 10000, a write still blocked after 10
	 * s throws TimeoutException, and the writer thread is left running. With a timeout of zero or
	 * less, the write blocks on the caller's thread with no limit.
	 */
	public final void write(byte[] data, int timeout) throws Exception {
		synchronized (lock) {
			if (timeout > 0) {
				SocketWriter writer = new SocketWriter();
				writer.socket = socket;
				writer.data = data;
				writer.start();
				Log.i("SocketWorker","SocketWriter doWrite start");
				boolean block = true;
				while (block) {
					try {
						// The writer releases the semaphore as its first step, so the join timeout
						// starts only once that thread is running. An interrupted wait is simply
						// retried.
						if (writer.semaphore != null) writer.semaphore.acquire();
						writer.semaphore = null;
						writer.join(timeout);
						block = false;
					} catch (Exception e) {}
				}
				if (writer.isAlive()) {
					Log.showTestInfo("SocketWorker", "SocketWriter doWrite timeout");
					throw new TimeoutException();	// write failed, exception timeout
				} else {
					synchronized (writer) {
						if (writer.error != null) {
							Log.e("SocketWorker", "SocketWriter doWrite exception");
							throw writer.error;	// write failed, other exception
						}
					}
				}
				Log.showTestInfo("SocketWorker", "SocketWriter dorite complete");
			} else {
				socket.getOutputStream().write(data);
			}
		}
	}

	/**
	 * Codes passed to onError: -1 for a connect failure or a null SSL socket, -2 for a bad address
	 * argument, -3 for a socket that did not connect, -4 for a read failure, and 0 for end of
	 * stream.
	 */
	synchronized void connectAndRead() {
		boolean connectSuccess = false;
		prepareConnection();
		synchronized(lock) {
			if (useSsl) {
				socket = AoeUtil.createSslSocket(context, host, port);
				if (socket == null) {
					onError(-1,"SSLUtil return null socket");
				} else connectSuccess = true;
				if(!connectSuccess) return;
			} else {
				if (!this.openSocket()) return;
			}

			if (!socket.isConnected()) {
				onError(-3, "Timed out");
				socket = null;
				return;
			}
		}

		this.onConnected();
		
		try {
			InputStream input = socket.getInputStream();
			// The same 1024-byte buffer is reused for every read. onData must therefore consume or
			// copy the first len bytes before returning.
			byte[] buffer = new byte[1024];
			int bytesRead;

			while(true) {
				bytesRead = input.read(buffer);
				if (bytesRead  < 0) {
					onError(0, "EOF");
					break;
				} else {
					this.onData(buffer, bytesRead);
				}
			}
		} catch (IOException e) {
			Log.showTestInfo("SocketWorker", "do read is-->IOException");
			onError(-4, e.getMessage());
		} catch (Exception e) {
			Log.showTestInfo("SocketWorker", "do read is-->Exception");
			e.printStackTrace();
			onError(-4, e.getMessage());
		}

		synchronized(lock) {
			this.closeSocket();
			socket = null;
		}
	}

	private boolean openSocket() {
		boolean success = false;

		// Connect waits up to 30000 ms. On failure the field is reset to null so that no half-open
		// socket remains.
		this.socket = new Socket();
		InetSocketAddress addr = new InetSocketAddress(this.host, this.port);
		try {
			this.socket.connect(addr, 30000);
			success = true;
		} catch (IOException e) {
			this.onError(-1, e.getMessage());
			this.socket = null;
		} catch (IllegalArgumentException e) {
			this.onError(-2, e.getMessage());
			this.socket = null;
		}

		return success;
	}

}
