// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): switches pushes on or off per app.
package com.leadtone.gegw.aoi.protocol;

import com.leadtone.gegw.aoi.util.ByteUtil;

import java.util.Arrays;
import java.util.HashMap;

import unnamed.AoeUtil;

public class PSTA extends AbstractAoiMessage {
	private HashMap<String, Boolean> dst = new HashMap<String, Boolean>();

	public AoiMethod getType() {
		return AoiMethod.PSTA;
	}

	public HashMap<String, Boolean> getDst() {
		return dst;
	}

	public void setDst(HashMap<String, Boolean> dst) {
		this.dst = dst;
	}

	public void setId(ClientNumber id) {
		setHeader("ID", id);
	}

	/** The DST header and the blank line come from AoeUtil.buildPstaBody. */
	@Override
	public byte[] toBytes() {
		byte[] head = super.toBytes();
		return ByteUtil.concat(Arrays.copyOf(head, head.length - 2), AoeUtil.buildPstaBody(this));
	}
}
