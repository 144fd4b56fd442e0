/*
 * Converts an int to and from an eight-digit uppercase hex string.
 */
package unnamed;

public final class MseqCodec {
	private static final char[] hexDigits;

	static {
		hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	}

	public static String toHex8(int n) {
		final char[] value = new char[8];
		// Fills from the right, four bits at a time, so negative values wrap; for example, -1
		// gives FFFFFFFF.
		for (int i = 8; i > 0; --i) {
			value[i - 1] = MseqCodec.hexDigits[n & 0xF];
			n >>= 4;
		}
		return new String(value);
	}

	public static int parseMseq(final String s) {
		if (s.length() > 8) {
			throw new IllegalArgumentException("MSEQ length is greater than 8");
		}
		int n = 0;
		// Each character shifts in four bits; for example, "1A" gives 1 and then 10, which is
		// 0x1A, or 26.
		for (final byte b : s.getBytes()) {
			n <<= 4;
			// Digits take their low nibble, letters map to 10..15.
			if (b < 64) {
				n |= (b & 0xF);
			} else {
				n |= (b & 0x7) + 9;
			}
		}
		return n;
	}
}
