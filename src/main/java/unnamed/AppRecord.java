package unnamed;

/**
 * A row of table "apps": an app using the push service and its token.
 */
public final class AppRecord {
	public String appId;
	public String packageName;
	public String token;
	public String callback;

	public AppRecord() {
	}

	public AppRecord(String appId, String packageName) {
		this.appId = appId;
		this.packageName = packageName;
	}

	public AppRecord(String appId, String packageName, String token) {
		this(appId, packageName);
		this.token = token;
	}
}
