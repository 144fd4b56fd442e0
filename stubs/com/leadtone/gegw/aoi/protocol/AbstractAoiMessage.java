// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): base of the messages.
package com.leadtone.gegw.aoi.protocol;

import com.leadtone.gegw.aoi.util.ByteUtil;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AoeUtil;
import unnamed.MseqCodec;

/**
 * On the wire: a start line, "NAME: value" header lines, a blank line, then Content-Length bytes of
 * content (the header only when there is content).
 */
public abstract class AbstractAoiMessage implements IAoiMessage {
	public static final Charset UTF8 = Charset.forName("UTF-8");

	public LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	protected byte[] content;
	protected int contentLength;

	public String getHeader(String name) {
		return headers.get(name);
	}

	/** A null value drops the header. */
	public void setHeader(String name, Object value) {
		if (value == null) {
			headers.remove(name);
		} else {
			headers.put(name, String.valueOf(value));
		}
	}

	public void setMSEQ(int mseq) {
		setHeader("MSEQ", MseqCodec.toHex8(mseq));
	}

	public int getMSEQ() {
		String mseq = getHeader("MSEQ");
		return mseq == null ? 0 : MseqCodec.parseMseq(mseq);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
		this.contentLength = content == null ? 0 : content.length;
	}

	/** Sends only the first contentLength bytes of the content. */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	protected void appendStartLine(StringBuilder sb) {
		AoeUtil.appendMethodLine(sb, getType());
	}

	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder();
		appendStartLine(sb);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			AoeUtil.appendHeader(sb, header.getKey(), header.getValue());
		}
		int length = content == null ? 0 : Math.min(contentLength, content.length);
		if (length > 0) {
			AoeUtil.appendIntHeader(sb, "Content-Length", length);
		}
		byte[] body = length > 0 ? Arrays.copyOf(content, length) : new byte[0];
		return ByteUtil.concat(sb.append("\r\n").toString().getBytes(UTF8), body);
	}

	public RSP toResponse() {
		RSP rsp = new RSP(getType(), StatusCode._200);
		rsp.setMSEQ(getMSEQ());
		return rsp;
	}
}
