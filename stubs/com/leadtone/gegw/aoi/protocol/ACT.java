// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): heartbeat.
package com.leadtone.gegw.aoi.protocol;

public class ACT extends AbstractAoiMessage {
	public AoiMethod getType() {
		return AoiMethod.ACT;
	}
}
