/*
 * States of a socket connection, which changes them only under its stateLock.
 */
package unnamed;

public enum ConnectionState {
	EDisconnected,
	EConnecting,
	EConnected
}
