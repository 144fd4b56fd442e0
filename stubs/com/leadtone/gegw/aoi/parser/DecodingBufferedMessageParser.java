// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): reads the gateway connection's frames (see CodingBufferedMessageParser).
package com.leadtone.gegw.aoi.parser;

import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;
import com.leadtone.gegw.aoi.protocol.StatusCode;
import com.leadtone.gegw.aoi.util.ByteUtil;

import java.util.Arrays;

import unnamed.AoeUtil;
import unnamed.AoiStatusException;

public class DecodingBufferedMessageParser {
	private byte[] buffer = new byte[0];

	public void appendBytes(byte[] bytes) {
		buffer = ByteUtil.concat(buffer, bytes);
	}

	/** The next whole frame, or null while it is still incomplete. */
	public byte[] getMessage() throws AoiStatusException {
		if (buffer.length < 8) {
			return null;
		}
		int length;
		try {
			length = Integer.parseInt(new String(buffer, 0, 8));
		} catch (NumberFormatException e) {
			throw new AoiStatusException(StatusCode._407);
		}
		if (length < 0) {
			throw new AoiStatusException(StatusCode._407);
		}
		if (buffer.length < 8 + length) {
			return null;
		}
		byte[] frame = Arrays.copyOf(buffer, 8 + length);
		buffer = Arrays.copyOfRange(buffer, 8 + length, buffer.length);
		return frame;
	}

	/** The frame's payload, or null if it doesn't decrypt with the key. */
	public byte[] decoding(byte[] frame, byte[] key) {
		int lineEnd = ByteUtil.indexOf(frame, "\r\n");
		if (lineEnd < 9) {
			return null;
		}
		byte[] data = Arrays.copyOfRange(frame, lineEnd + 2, frame.length);
		if (frame[8] == 'P') {
			return data;
		}
		try {
			return AoeUtil.desDecrypt(data, key);
		} catch (Exception e) {
			return null;
		}
	}

	/** The sender's LID. */
	public static String getLid(byte[] frame) {
		return new String(frame, 9, Math.max(0, ByteUtil.indexOf(frame, "\r\n") - 9), AbstractAoiMessage.UTF8);
	}
}
