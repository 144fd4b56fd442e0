package unnamed;

/**
 * State of the current socket: a connection is being made or open, or there is none.
 */
public enum SocketState {
	AOE_SOCK_CONNETING,
	AOE_SOCK_DISCONNECTED
}
