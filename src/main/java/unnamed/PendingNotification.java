package unnamed;

import java.io.Serializable;

/**
 * A message for an app that was not bound when it came, kept in ConfigStore
 * until the app registers again.
 */
public final class PendingNotification implements Serializable {
	public int id;
	public String appId;
	public String command;
	public byte[] payload;
	public String pushProperty;
	public String pushType;
	public String messageId;
	public String taskId;
}
