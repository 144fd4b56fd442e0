/*
 * Thread whose only job is running its SocketWorker's connect-and-read loop.
 */
package unnamed;

final class SocketReader extends Thread {
	private SocketWorker owner;

	SocketReader(SocketWorker owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.connectAndRead();
	};
}
