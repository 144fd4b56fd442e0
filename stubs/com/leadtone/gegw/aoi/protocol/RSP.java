// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): the answer to a message, start line "<METHOD>RSP AOP/1.0 <code> <desc>".
package com.leadtone.gegw.aoi.protocol;

import unnamed.AoeUtil;

public class RSP extends AbstractAoiMessage {
	private AoiMethod fromMethod;
	private StatusCode statusCode;

	public RSP(AoiMethod fromMethod, StatusCode statusCode) {
		this.fromMethod = fromMethod;
		this.statusCode = statusCode;
	}

	public AoiMethod getType() {
		return AoiMethod.RSP;
	}

	public AoiMethod getFromMethod() {
		return fromMethod;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	/** "(appid,token);(appid,token)..." of a REG answer. */
	public String getToken() {
		return getHeader("TOKEN");
	}

	/** Heartbeat interval in seconds, 0 if none. */
	public int getHb() {
		String hb = getHeader("HB");
		return hb == null ? 0 : Integer.parseInt(hb);
	}

	@Override
	protected void appendStartLine(StringBuilder sb) {
		AoeUtil.appendStatusLine(sb, fromMethod, statusCode);
	}
}
