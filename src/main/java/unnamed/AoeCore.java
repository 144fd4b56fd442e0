package unnamed;

/**
 * The push client's shared state: the state manager and the two message queues.
 */
public final class AoeCore {
	public static ClientRegistry clientRegistry = new ClientRegistry();
	// messages waiting to be sent to the gateway
	public static MessageQueue sendQueue = new MessageQueue();
	// messages sent and waiting for the gateway's reply
	public static MessageQueue sentQueue = new MessageQueue();
}
