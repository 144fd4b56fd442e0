// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): log upload.
package com.leadtone.gegw.aoi.protocol;

public class LOG extends AbstractAoiMessage {
	public AoiMethod getType() {
		return AoiMethod.LOG;
	}

	public void setLogType(int logType) {
		setHeader("LOGTYPE", logType);
	}
}
