// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): message sequence numbers.
package com.leadtone.gegw.aoi.protocol.factory;

public class BaseFactory {
	private static int mseq = 0;

	public static synchronized int getM_SEQ() {
		return ++mseq;
	}
}
