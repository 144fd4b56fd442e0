// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): byte helpers.
package com.leadtone.gegw.aoi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class ByteUtil {
	/** "0a1b..." to bytes; null stays null. */
	public static byte[] hexstrTobytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** null if the data is not gzip. */
	public static byte[] unGZip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] bytes = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, bytes, a.length, b.length);
		return bytes;
	}

	/** First index of the ASCII pattern in data, or -1. */
	public static int indexOf(byte[] data, String pattern) {
		byte[] p = pattern.getBytes();
		for (int i = 0; i + p.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + p.length), p)) {
				return i;
			}
		}
		return -1;
	}
}
