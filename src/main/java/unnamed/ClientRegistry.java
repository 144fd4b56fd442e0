package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The state manager: keeps the client's status and socket state and delivers each change, as a
 * StateEvent, to the attached listeners in order, one at a time.
 */
public final class ClientRegistry {
	public final List<StateListener> listeners = new ArrayList<StateListener>();
	/**
	 * Changes not yet delivered. A listener may change the state while it handles a change, so
	 * changes are queued and the thread that is delivering drains the queue.
	 */
	public final LinkedList<StateEvent> eventQueue = new LinkedList<StateEvent>();
	/**
	 * Set when a registration has to be (re)started at the next check.
	 */
	public volatile boolean connectionFlag;

	private AoeStatus status = AoeStatus.AOE_SERVICE_NOT_RUNNED;
	private SocketState socketState = SocketState.AOE_SOCK_DISCONNECTED;
	private SocketError socketError;
	private boolean delivering;

	/**
	 * Sets the status; a change is delivered, setting the same status again is not.
	 */
	public void setStatus(AoeStatus newStatus) {
		synchronized (this.eventQueue) {
			if (this.status == newStatus) {
				return;
			}
			this.status = newStatus;
			this.eventQueue.add(snapshot(StateCategory.EBusiness));
		}
		deliver();
	}

	public void setStatus(SocketState state) {
		synchronized (this.eventQueue) {
			this.socketState = state;
			this.socketError = null;
			this.eventQueue.add(snapshot(StateCategory.ESocket));
		}
		deliver();
	}

	/**
	 * Records the socket state and why it changed. Without an error (a socket the code closed
	 * itself) the change is only recorded: it is no failure to act on.
	 */
	public void reportSocketStatus(SocketState state, SocketError error) {
		synchronized (this.eventQueue) {
			this.socketState = state;
			this.socketError = error;
			if (error == null) {
				return;
			}
			this.eventQueue.add(snapshot(StateCategory.ESocket));
		}
		deliver();
	}

	public StateEvent getCurrentState() {
		synchronized (this.eventQueue) {
			return snapshot(StateCategory.EBusiness);
		}
	}

	/**
	 * The number of attached registrations; the watchdog restarts the service when there is none.
	 */
	public int getListenerCount() {
		synchronized (this.listeners) {
			return this.listeners.size();
		}
	}

	/**
	 * Cancels the sleep alarms of the attached status machines.
	 */
	public void cancelAlarms() {
		synchronized (this.listeners) {
			for (StateListener listener : this.listeners) {
				if (listener instanceof StatusMachine) {
					StatusMachine machine = (StatusMachine) listener;
					machine.cancelNoCardAlarm();
					machine.cancelDnsAlarm();
					machine.cancelPasskeyAlarm();
				}
			}
		}
	}

	/**
	 * Forgets the socket: there is none, so a connection has to be made.
	 */
	public void resetSocket() {
		synchronized (this.eventQueue) {
			this.socketState = SocketState.AOE_SOCK_DISCONNECTED;
			this.socketError = null;
		}
		this.connectionFlag = true;
	}

	private StateEvent snapshot(StateCategory category) {
		return new StateEvent(category, this.status, this.socketState, this.socketError);
	}

	private void deliver() {
		synchronized (this.eventQueue) {
			if (this.delivering) {
				return;
			}
			this.delivering = true;
		}
		boolean drained = false;
		try {
			while (true) {
				StateEvent event;
				synchronized (this.eventQueue) {
					event = this.eventQueue.poll();
					if (event == null) {
						this.delivering = false;
						drained = true;
						return;
					}
				}
				StateListener[] targets;
				synchronized (this.listeners) {
					targets = this.listeners.toArray(new StateListener[this.listeners.size()]);
				}
				for (StateListener listener : targets) {
					listener.onStateChanged(event);
				}
			}
		} finally {
			if (!drained) {
				synchronized (this.eventQueue) {
					this.delivering = false;
				}
			}
		}
	}
}
