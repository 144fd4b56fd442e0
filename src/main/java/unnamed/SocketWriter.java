/*
 * One-shot thread used by SocketWorker.write. It signals its semaphore once running, then writes
 * the data. Any exception is stored in error under its own monitor, to be read after join.
 */
package unnamed;

import com.cmcc.aoe.util.Log;

import java.net.Socket;
import java.util.concurrent.Semaphore;

final class SocketWriter extends Thread {
	Socket socket;
	byte[] data;
	Exception error = null;
	Semaphore semaphore = new Semaphore(0);
	
	@Override
	public void run() {
		try {
			semaphore.release();
			socket.getOutputStream().write(data);
		} catch (Exception e) {
			Log.showTestInfo("SocketWorker", "SocketWriter write Exception");
			synchronized (this) {
				error = e;
			}
		}
	}
}
