/*
 * Converts ints and longs to byte arrays lowest byte first, and reads ints back, for the payload
 * builders and the response parsers.
 */
package com.velvalia.app07;

/**
 * Little-endian conversions between numbers and bytes, as the camera protocol uses them.
 */
public class ByteUtils {
	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The unsigned shift moves each byte into the low eight bits. 0x01020304 gives 04 03
			// 02 01.
			b[i] = (byte) (value >>> (8 * i));
		}
		return b;
	}

	public static byte[] toBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (8 * i));
		}
		return b;
	}

	public static int readInt(byte[] b, int offset) {
		// Masking with 0xFF stops sign extension, so a byte 0xFF reads as 255. b must hold offset
		// + 3.
		return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8)
				| ((b[offset + 2] & 0xFF) << 16) | ((b[offset + 3] & 0xFF) << 24);
	}
}
