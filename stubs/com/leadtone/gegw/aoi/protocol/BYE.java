// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): the gateway closes the connection.
package com.leadtone.gegw.aoi.protocol;

public class BYE extends AbstractAoiMessage {
	public AoiMethod getType() {
		return AoiMethod.BYE;
	}
}
