package unnamed;

/**
 * One request of an app or of the SDK itself, as queued for the gateway or
 * kept as a pending record in MessageStore.
 */
public final class PushMessage {
	// kind: "reg", "uninstallApp", "post", "pushOn", "pushOff", "log", "dnsreg", "passkeyreg", "heart"
	public String type;
	public String mseq;
	public String expireTime;
	public byte[] content;
	public String appId;
	public String packageName;
}
