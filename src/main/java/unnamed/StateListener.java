package unnamed;

/**
 * Receives the state changes delivered by the ClientRegistry.
 */
public interface StateListener {
	void onStateChanged(StateEvent event);
}
