package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A bounded queue of outgoing messages in arrival order, shared between threads. Messages are
 * keyed by their id, the MSEQ string.
 */
public final class MessageQueue {
	// the queue checkers report a full queue as "queue full 500"
	private static final int CAPACITY = 500;
	private final LinkedList<OutgoingMessage> messages = new LinkedList<OutgoingMessage>();

	/**
	 * Appends the message and wakes the waiting threads; a full queue drops it.
	 */
	public synchronized void add(OutgoingMessage message) {
		if (this.messages.size() < CAPACITY) {
			this.messages.add(message);
			notifyAll();
		}
	}

	public synchronized boolean containsApp(String appId) {
		for (OutgoingMessage message : this.messages) {
			if (appId.equals(message.pushMessage.appId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of the queued messages.
	 */
	public synchronized List<OutgoingMessage> getMessages() {
		return new ArrayList<OutgoingMessage>(this.messages);
	}

	public synchronized boolean isFull() {
		return this.messages.size() >= CAPACITY;
	}

	public synchronized OutgoingMessage peek() {
		return this.messages.peek();
	}

	public synchronized void remove(OutgoingMessage message) {
		this.messages.remove(message);
	}

	public synchronized int size() {
		return this.messages.size();
	}

	/**
	 * Blocks while the queue is empty. While messages are still queued (the caller could not
	 * handle them yet) it pauses up to a second, so the caller retries without spinning.
	 */
	public synchronized void waitForMessages() throws InterruptedException {
		if (this.messages.isEmpty()) {
			wait();
		} else {
			wait(1000L);
		}
	}

	public synchronized OutgoingMessage get(String mseq) {
		for (OutgoingMessage message : this.messages) {
			if (mseq.equals(message.id)) {
				return message;
			}
		}
		return null;
	}

	public synchronized void remove(String mseq) {
		for (Iterator<OutgoingMessage> it = this.messages.iterator(); it.hasNext();) {
			if (mseq.equals(it.next().id)) {
				it.remove();
				return;
			}
		}
	}

	/**
	 * Removes every message of the given kind (PushMessage.type).
	 */
	public synchronized void removeByType(String type) {
		for (Iterator<OutgoingMessage> it = this.messages.iterator(); it.hasNext();) {
			if (type.equals(it.next().pushMessage.type)) {
				it.remove();
			}
		}
	}
}
