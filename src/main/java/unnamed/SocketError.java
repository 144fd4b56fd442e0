package unnamed;

/**
 * Why a socket was lost.
 */
public enum SocketError {
	AOE_SOCK_UNKNOWN,
	AOE_SOCK_MINUS_ONE_EXCEPTION,
	AOE_SOCK_IO_EXCEPTION,
	AOE_SOCK_TIMEOUT
}
