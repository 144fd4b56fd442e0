// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): reads whole messages out of the received bytes.
package com.leadtone.gegw.aoi.parser;

import com.leadtone.gegw.aoi.protocol.ACT;
import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;
import com.leadtone.gegw.aoi.protocol.AoiMethod;
import com.leadtone.gegw.aoi.protocol.BYE;
import com.leadtone.gegw.aoi.protocol.IAoiMessage;
import com.leadtone.gegw.aoi.protocol.LOG;
import com.leadtone.gegw.aoi.protocol.NOTI;
import com.leadtone.gegw.aoi.protocol.PASS;
import com.leadtone.gegw.aoi.protocol.POST;
import com.leadtone.gegw.aoi.protocol.PSTA;
import com.leadtone.gegw.aoi.protocol.REG;
import com.leadtone.gegw.aoi.protocol.RSP;
import com.leadtone.gegw.aoi.protocol.StatusCode;
import com.leadtone.gegw.aoi.util.ByteUtil;

import java.util.Arrays;

import unnamed.AoiStatusException;

public class ByteBufferedMessageParser {
	private byte[] buffer = new byte[0];

	public void appendBytes(byte[] bytes) {
		buffer = ByteUtil.concat(buffer, bytes);
	}

	/** The next whole message, or null while it is still incomplete; a malformed one throws (status 407). */
	public IAoiMessage getMessage() throws AoiStatusException {
		int end = ByteUtil.indexOf(buffer, "\r\n\r\n");
		if (end < 0) {
			return null;
		}
		try {
			String[] lines = new String(buffer, 0, end, AbstractAoiMessage.UTF8).split("\r\n");
			AbstractAoiMessage message = create(lines[0].split(" "));
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				message.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
			String length = message.headers.remove("Content-Length");
			int from = end + 4;
			int to = from + (length == null ? 0 : Integer.parseInt(length));
			if (to < from) {
				throw new IllegalArgumentException("Content-Length " + length);
			}
			if (to > buffer.length) {
				return null;
			}
			if (to > from) {
				message.setContent(Arrays.copyOfRange(buffer, from, to));
			}
			buffer = Arrays.copyOfRange(buffer, to, buffer.length);
			return message;
		} catch (RuntimeException e) {
			throw new AoiStatusException(StatusCode._407);
		}
	}

	// "REG AOP/1.0" or "REGRSP AOP/1.0 200 OK"
	private static AbstractAoiMessage create(String[] startLine) {
		String name = startLine[0];
		if (!"AOP/1.0".equals(startLine[1])) {
			throw new IllegalArgumentException(startLine[1]);
		}
		if (name.length() > 3 && name.endsWith("RSP")) {
			int code = Integer.parseInt(startLine[2]);
			StatusCode status = StatusCode._999;
			for (StatusCode s : StatusCode.values()) {
				if (s.value() == code) {
					status = s;
				}
			}
			return new RSP(AoiMethod.valueOf(name.substring(0, name.length() - 3)), status);
		}
		switch (AoiMethod.valueOf(name)) {
		case REG:
			return new REG();
		case ACT:
			return new ACT();
		case PASS:
			return new PASS();
		case NOTI:
			return new NOTI();
		case POST:
			return new POST();
		case BYE:
			return new BYE();
		case PSTA:
			return new PSTA();
		case LOG:
			return new LOG();
		default:
			throw new IllegalArgumentException(name);
		}
	}
}
