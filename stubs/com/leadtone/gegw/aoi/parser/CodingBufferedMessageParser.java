// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): frames a message for the gateway connection.
package com.leadtone.gegw.aoi.parser;

import com.leadtone.gegw.aoi.protocol.AbstractAoiMessage;
import com.leadtone.gegw.aoi.util.ByteUtil;

import unnamed.AoeUtil;

/**
 * A frame is 8 decimal digits giving the length of the rest, then 'E' (DES with the passkey) or 'P' (plain),
 * the sender's LID, CRLF, and the payload.
 */
public class CodingBufferedMessageParser {
	/** Without a key the payload goes plain. */
	public static byte[] coding(byte[] payload, byte[] key, String lid) {
		byte[] data = key == null ? payload : AoeUtil.desEncrypt(payload, key);
		byte[] rest = ByteUtil.concat(((key == null ? "P" : "E") + lid + "\r\n").getBytes(AbstractAoiMessage.UTF8), data);
		return ByteUtil.concat(AoeUtil.padLeftZeros(String.valueOf(rest.length), 8).getBytes(), rest);
	}
}
