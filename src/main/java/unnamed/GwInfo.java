package unnamed;

/**
 * The gateway found by the DNS registration, and the IMSI it was found for.
 */
public final class GwInfo {
	public String address;
	public String port;
	public String sslPort;
	public String imsi;

	public GwInfo(String address, String port, String sslPort, String imsi) {
		this.address = address;
		this.port = port;
		this.sslPort = sslPort;
		this.imsi = imsi;
	}
}
