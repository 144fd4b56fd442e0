// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): data an app sends up.
package com.leadtone.gegw.aoi.protocol;

public class POST extends NotiPostBase {
	public AoiMethod getType() {
		return AoiMethod.POST;
	}

	public void setDst(ClientNumber dst) {
		setHeader("DST", dst);
	}

	public void setSrc(ClientNumber src) {
		setHeader("SRC", src);
	}

	public void setTransMod(int transMod) {
		setHeader("TRANSMOD", transMod);
	}
}
