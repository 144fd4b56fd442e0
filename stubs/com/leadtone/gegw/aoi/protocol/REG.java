// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): registration at the DNS server or the gateway.
package com.leadtone.gegw.aoi.protocol;

import com.leadtone.gegw.aoi.protocol.factory.UserAgent;

public class REG extends AbstractAoiMessage {
	public AoiMethod getType() {
		return AoiMethod.REG;
	}

	/** "LID=..." */
	public void setID(String id) {
		setHeader("ID", id);
	}

	/** "IMSI=..." */
	public void setIMSI(String imsi) {
		setHeader("IMSI", imsi);
	}

	public void setUserType(UserType userType) {
		setHeader("USERTYPE", userType);
	}

	public void setUA(UserAgent ua) {
		setHeader("UA", ua);
	}

	public void setAPN(String apn) {
		setHeader("APN", apn);
	}

	/** App ids, comma separated; "+id" registers one app, "-id" unregisters it. */
	public void setACCEPTED(String accepted) {
		setHeader("ACCEPTED", accepted);
	}
}
