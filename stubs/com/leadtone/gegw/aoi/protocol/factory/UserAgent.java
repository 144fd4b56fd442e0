// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): the client's user agent ("AOIP=...;OS=...;").
package com.leadtone.gegw.aoi.protocol.factory;

public class UserAgent {
	private String ua;

	public static UserAgent getUAfromString(String ua) {
		UserAgent userAgent = new UserAgent();
		userAgent.ua = ua;
		return userAgent;
	}

	@Override
	public String toString() {
		return ua;
	}
}
