/*
 * Holds the DNS ports per server environment and an OS label.
 */
package unnamed;

import android.os.Build;

public final class DeviceInfo
{
	// DNS server ports of the ServerEnvironments
	public static int AOE_DNS_PORT_DEVELOPMENT = 8001;
	public static int AOE_DNS_PORT_INTEGRATE = 8002;
	public static int AOE_DNS_PORT_PRODUCTION = 8000;
	public static int AOE_DNS_PORT_RELEASE = 8003;
	public static int AOE_DNS_PORT_ISVTEST = 8004;
	/**
	 * The release is appended with no space, for example "Android4.4".
	 */
	public static String os = "Android" + Build.VERSION.RELEASE;
}
