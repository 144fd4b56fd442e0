// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): response status codes; toString() gives "_200".
package com.leadtone.gegw.aoi.protocol;

public enum StatusCode {
	_191(191, "No Destination"), _200(200, "OK"), _406(406, "Not Authorized"), _407(407, "Bad Format"),
	_418(418, "Request Failed"), _999(999, "Unknown Error");

	private final int value;
	private final String desc;

	StatusCode(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int value() {
		return value;
	}

	public String getDesc() {
		return desc;
	}
}
