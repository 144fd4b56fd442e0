package unnamed;

// Told when a message could not be sent because the connection is down.
public interface ResponseCallback
{
	void onFailed();
}
