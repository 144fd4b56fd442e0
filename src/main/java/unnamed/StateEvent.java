package unnamed;

/**
 * A snapshot of the client state, taken when one part of it changed (the category says which).
 */
public final class StateEvent {
	private final StateCategory category;
	private final AoeStatus status;
	private final SocketState socketState;
	private final SocketError socketError;

	StateEvent(StateCategory category, AoeStatus status, SocketState socketState, SocketError socketError) {
		this.category = category;
		this.status = status;
		this.socketState = socketState;
		this.socketError = socketError;
	}

	public StateCategory getCategory() {
		return this.category;
	}

	public AoeStatus getStatus() {
		return this.status;
	}

	public SocketState getSocketState() {
		return this.socketState;
	}

	public SocketError getSocketError() {
		return this.socketError;
	}
}
