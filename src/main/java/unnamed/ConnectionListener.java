package unnamed;

/**
 * Reports a connection's socket events to the state manager.
 */
public class ConnectionListener {

	public void onConnected() {
		AoeCore.clientRegistry.setStatus(SocketState.AOE_SOCK_CONNETING);
	}

	/**
	 * Codes from AoiSocketConnection/AoiGwConnection: 1 stopped by the code itself, 2 end of
	 * stream, 3 connecting failed, 4 read or write failed, 7 the data could not be processed.
	 */
	public void onConnectionError(int code) {
		SocketError error;
		switch (code) {
		case 1:
			// no failure: the socket is only recorded as closed, nothing retries
			error = null;
			break;
		case 2:
			error = SocketError.AOE_SOCK_MINUS_ONE_EXCEPTION;
			break;
		case 3:
			error = SocketError.AOE_SOCK_TIMEOUT;
			break;
		case 4:
			error = SocketError.AOE_SOCK_IO_EXCEPTION;
			break;
		default:
			error = SocketError.AOE_SOCK_UNKNOWN;
			break;
		}
		AoeCore.clientRegistry.reportSocketStatus(SocketState.AOE_SOCK_DISCONNECTED, error);
	}
}
