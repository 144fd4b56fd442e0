// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi), which can't be had: a message of the text protocol.
package com.leadtone.gegw.aoi.protocol;

public interface IAoiMessage {
	AoiMethod getType();

	byte[] toBytes();

	/** The matching RSP (status 200, same MSEQ). */
	RSP toResponse();
}
