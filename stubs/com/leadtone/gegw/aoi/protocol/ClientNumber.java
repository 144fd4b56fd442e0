// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): an address such as "APPID=..." or "LID=...".
package com.leadtone.gegw.aoi.protocol;

public class ClientNumber {
	public enum ClientNumberType {
		APPID, LID
	}

	private ClientNumberType type;
	private String number;

	public ClientNumber(ClientNumberType type, String number) {
		this.type = type;
		this.number = number;
	}

	@Override
	public String toString() {
		return type + "=" + number;
	}
}
