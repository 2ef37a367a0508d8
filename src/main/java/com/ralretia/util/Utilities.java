/*
 * Two stateless helpers: a clamped linear blend, and a hex dump of a byte array.
 */
package com.ralretia.util;

/**
 * Small static helpers.
 */
public class Utilities {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Linear blend with ratio clamped to 0..1.
	 */
	public static float interpolate(float a, float b, float ratio) {
		// Example: a 10, b 20, ratio 0.25 gives 12.5; ratio 1.5 is clamped to 1 and gives 20. A
		// NaN ratio passes both tests unchanged and yields NaN.
		if (ratio < 0)
			ratio = 0;
		else if (ratio > 1)
			ratio = 1;
		return (a + ratio * (b - a));
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String dumpRawBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign extension, so byte -1 gives "ff".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}

}
