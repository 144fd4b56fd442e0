// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): passkey request.
package com.leadtone.gegw.aoi.protocol;

public class PASS extends AbstractAoiMessage {
	public AoiMethod getType() {
		return AoiMethod.PASS;
	}

	/** "LID=..." */
	public void setID(String id) {
		setHeader("ID", id);
	}
}
