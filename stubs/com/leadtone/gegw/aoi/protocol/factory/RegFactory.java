// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): builds the client's REG messages.
package com.leadtone.gegw.aoi.protocol.factory;

import com.leadtone.gegw.aoi.protocol.REG;

public class RegFactory extends BaseFactory {
	/** A null lid or imsi leaves that header out. */
	public static REG getClientToAoiDNS(String lid, String imsi) {
		REG reg = new REG();
		reg.setMSEQ(getM_SEQ());
		if (lid != null) {
			reg.setID("LID=" + lid);
		}
		if (imsi != null) {
			reg.setIMSI("IMSI=" + imsi);
		}
		return reg;
	}

	public static REG getClientToAoiGateway(String lid, String imsi, UserAgent ua) {
		REG reg = getClientToAoiDNS(lid, imsi);
		reg.setUA(ua);
		return reg;
	}
}
