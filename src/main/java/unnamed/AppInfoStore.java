package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK services found on the device, highest service version first: the
 * first one is the main service that all apps bind to.
 */
public final class AppInfoStore {
	private static AppInfoStore instance;
	private List<VersionInfo> versions = new ArrayList<VersionInfo>();

	public static synchronized AppInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoStore();
		}
		return instance;
	}

	// keeps the list ordered by version, later entries after earlier ones of the same version
	public synchronized void add(VersionInfo info) {
		int i = 0;
		while (i < versions.size() && compareVersion(versions.get(i).version, info.version) >= 0) {
			i++;
		}
		versions.add(i, info);
	}

	public synchronized void clear() {
		versions.clear();
	}

	public synchronized List<VersionInfo> getAll() {
		return new ArrayList<VersionInfo>(versions);
	}

	public synchronized VersionInfo getFirst() {
		return versions.isEmpty() ? null : versions.get(0);
	}

	public synchronized VersionInfo findByAppId(String appId) {
		for (VersionInfo info : versions) {
			if (info.appId != null && info.appId.equals(appId)) {
				return info;
			}
		}
		return null;
	}

	public synchronized VersionInfo findByPackage(String packageName) {
		for (VersionInfo info : versions) {
			if (info.packageName != null && info.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	public synchronized void removeByPackage(String packageName) {
		VersionInfo info = findByPackage(packageName);
		if (info != null) {
			versions.remove(info);
		}
	}

	// compares dotted version numbers part by part; a part that is not a number counts as 0
	private static int compareVersion(String a, String b) {
		String[] x = String.valueOf(a).split("\\.");
		String[] y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = versionPart(x, i) - versionPart(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
