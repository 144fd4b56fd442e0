package unnamed;

import java.io.Serializable;

/**
 * An SDK service found on the device: its app, package, service version and class.
 */
public final class VersionInfo implements Serializable {
	public String appId;
	public String packageName;
	public String version;
	public String className;
	public String modifiedTime;

	public VersionInfo() {
	}

	public VersionInfo(String version, String packageName, String appId,
			String modifiedTime, String className) {
		this.version = version;
		this.packageName = packageName;
		this.appId = appId;
		this.modifiedTime = modifiedTime;
		this.className = className;
	}
}
