/*
 * Encodes bytes to standard Base64 text and decodes Base64 bytes back to binary, using the
 * alphabet A-Z, a-z, 0-9, '+', '/' with '=' padding. A static block builds the alphabet and its
 * reverse lookup table once, and both methods share them. encode works on groups of three input
 * bytes and writes four characters per group. decode strips the padding, then turns each four
 * characters back into up to three bytes.
 */
package com.velvalia.app07;

public class Base64 {
	static char[] alphabet = new char[64];
	/**
	 * Reverse lookup from a 7-bit character code to its 6-bit value; any code not in the alphabet
	 * maps to -1.
	 */
	static byte[] decodeTable;

	static {
		int i = 65;
		int j = 0;
		while(i <= 90) {
			Base64.alphabet[j] = ((char)i);
			++i;
			++j;
		}

		i = 97;
		while(i <= 122) {
			Base64.alphabet[j] = ((char)i);
			++i;
			++j;
		}

		i = 48;
		while(i <= 57) {
			Base64.alphabet[j] = ((char)i);
			++i;
			++j;
		}

		Base64.alphabet[j] = '+';
		++j;
		Base64.alphabet[j] = '/';
		// Only 128 entries are needed because every alphabet character is ASCII.
		Base64.decodeTable = new byte[128];
		j = 0;
		while(j < Base64.decodeTable.length) {
			Base64.decodeTable[j] = -1;
			++j;
		}

		j = 0;
		while(j < 64) {
			Base64.decodeTable[Base64.alphabet[j]] = ((byte)j);
			++j;
		}
	}

	public static final String encode(byte[] data) {
		int length = data.length;
		// number of output characters without padding
		int dataChars = ((length * 4 + 2) / 3);
		char[] out = new char[((length + 2) / 3) * 4];
		int in = 0;
		int pos = 0;
		while(in < length) {
			int b0 = data[in] & 255;
			in++;
			int b1;
			if(in < length) {
				b1 = data[in] & 255;
				in++;
			}
			else {
				b1 = 0;
			}
			int b2;
			if(in < length) {
				b2 = data[in] & 255;
				in++;
			}
			else {
				b2 = 0;
			}

			int c0 = b0 >>> 2;
			int c1 = (b0 & 3) << 4 | b1 >>> 4;
			int c2 = (b1 & 15) << 2 | b2 >>> 6;
			int c3 = b2 & 63;
			out[pos] = Base64.alphabet[c0];
			pos++;
			out[pos] = Base64.alphabet[c1];
			pos++;
			// pos has already moved past c1 here, so with 1 input byte (dataChars 2), pos 2 fails
			// the test and this slot and the next become '='.
			out[pos] = pos < dataChars ? Base64.alphabet[c2] : '=';
			pos++;
			out[pos] = pos < dataChars ? Base64.alphabet[c3] : '=';
			pos++;
		}

		return new String(out);
	}

	public static byte[] decode(byte[] data, int offset, int length) {
		if(length % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}

		// strip trailing '=' padding
		while(length > 0) {
			if(data[offset + length - 1] != 61) {
				break;
			}

			--length;
		}

		// After padding is removed, 4 characters give 3 bytes, 3 give 2, and 2 give 1; for example
		// "QQ==" leaves length 2 and outputLength 1.
		int outputLength = length * 3 / 4;
		byte[] out = new byte[outputLength];
		int end = offset + length;
		int pos = 0;
		while(offset < end) {
			byte c0 = data[offset];
			offset++;
			byte c1 = data[offset];
			offset++;
			byte c2;
			if(offset < end) {
				c2 = data[offset];
				offset++;
			}
			else {
				// 65 is 'A', which decodes to 0, so a missing last character adds no bits.
				c2 = 65;
			}
			byte c3;
			if(offset < end) {
				c3 = data[offset];
				offset++;
			}
			else {
				c3 = 65;
			}

			// A negative byte would index decodeTable below zero, so it is rejected before the
			// lookup.
			if(c0 < 0 || c1 < 0 || c2 < 0 || c3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			byte b0 = Base64.decodeTable[c0];
			byte b1 = Base64.decodeTable[c1];
			byte b2 = Base64.decodeTable[c2];
			byte b3 = Base64.decodeTable[c3];
			if(b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			int o1 = b2 >>> 2 | (b1 & 15) << 4;
			int o2 = (b2 & 3) << 6 | b3;
			out[pos] = ((byte)(b1 >>> 4 | b0 << 2));
			pos++;
			// For a short last group, these checks drop o1 and o2 so the output keeps exactly
			// outputLength bytes.
			if(pos < outputLength) {
				out[pos] = ((byte)o1);
				pos++;
			}

			if(pos < outputLength) {
				out[pos] = ((byte)o2);
				pos++;
			}
		}

		return out;
	}
}
