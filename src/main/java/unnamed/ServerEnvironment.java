package unnamed;

// The push server set the client uses when no DNS address is stored (AoeService.startDnsClient).
public enum ServerEnvironment
{
	DEVELOPMENT, INTEGRATE, PRODUCTION, RELEASE, ISVTEST;

	public static ServerEnvironment current = PRODUCTION;
}
