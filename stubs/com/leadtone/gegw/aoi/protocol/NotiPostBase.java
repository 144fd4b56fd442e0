// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): what NOTI and POST share.
package com.leadtone.gegw.aoi.protocol;

public abstract class NotiPostBase extends AbstractAoiMessage {
	public enum ContentEncoding {
		identity, gzip
	}

	public ContentEncoding getContentEncoding() {
		String encoding = getHeader("Content-Encoding");
		return encoding == null ? ContentEncoding.identity : ContentEncoding.valueOf(encoding);
	}

	public void setContentEncoding(ContentEncoding encoding) {
		setHeader("Content-Encoding", encoding);
	}

	public String getDstAppid() {
		return getHeader("DSTAPPID");
	}

	public void setDstAppid(String appId) {
		setHeader("DSTAPPID", appId);
	}
}
