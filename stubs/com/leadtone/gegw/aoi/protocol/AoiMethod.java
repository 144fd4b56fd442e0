// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): message methods and their numbers.
package com.leadtone.gegw.aoi.protocol;

public enum AoiMethod {
	REG(1), ACT(2), PASS(3), NOTI(4), POST(5), BYE(8), PSTA(9), RSP(10), LOG(13);

	private final int i;

	AoiMethod(int i) {
		this.i = i;
	}

	public int getI() {
		return i;
	}
}
