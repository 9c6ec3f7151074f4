// Stand-in for the native ADPCM codec (not available): IMA ADPCM, 16-bit little-endian mono PCM
// <-> 4-bit codes, two samples per byte, low nibble first (640 PCM bytes <-> 160 ADPCM bytes).
// Encoder and decoder each keep their state (predicted sample, step index) between calls.
package com.decoder.util;

public class AdpcmCodec {

	private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

	private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28,
			31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209,
			230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166,
			1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
			5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
			20350, 22385, 24623, 27086, 29794, 32767 };

	private static int encPred = 0;
	private static int encIndex = 0;
	private static int decPred = 0;
	private static int decIndex = 0;

	public static synchronized void resetEncoder(int preSample, int index) {
		encPred = clampSample(preSample);
		encIndex = clampIndex(index);
	}

	public static synchronized void resetDecoder(int preSample, int index) {
		decPred = clampSample(preSample);
		decIndex = clampIndex(index);
	}

	/**
	 * Encodes pcmLen bytes of 16-bit PCM from pcm into out (pcmLen / 4 bytes).
	 * Returns the number of ADPCM bytes written.
	 */
	public static synchronized int encode(byte[] pcm, int pcmLen, byte[] out) {
		int samples = pcmLen / 2;
		int n = 0;
		for (int i = 0; i < samples; i++) {
			int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			int step = STEP_TABLE[encIndex];
			int diff = sample - encPred;
			int code = 0;
			if (diff < 0) {
				code = 8;
				diff = -diff;
			}
			int delta = step >> 3;
			if (diff >= step) {
				code |= 4;
				diff -= step;
				delta += step;
			}
			if (diff >= (step >> 1)) {
				code |= 2;
				diff -= step >> 1;
				delta += step >> 1;
			}
			if (diff >= (step >> 2)) {
				code |= 1;
				delta += step >> 2;
			}
			encPred = clampSample((code & 8) != 0 ? encPred - delta : encPred + delta);
			encIndex = clampIndex(encIndex + INDEX_TABLE[code]);
			if ((i & 1) == 0) {
				out[n] = (byte) code;
			} else {
				out[n] = (byte) (out[n] | (code << 4));
				n++;
			}
		}
		if ((samples & 1) != 0) {
			n++;
		}
		return n;
	}

	/**
	 * Decodes len ADPCM bytes from in into out (len * 4 bytes of 16-bit PCM).
	 * Returns the number of PCM bytes written.
	 */
	public static synchronized int decode(byte[] in, int len, byte[] out) {
		int n = 0;
		for (int i = 0; i < len; i++) {
			int b = in[i] & 0xFF;
			for (int half = 0; half < 2; half++) {
				int code = half == 0 ? (b & 0x0F) : (b >> 4);
				int step = STEP_TABLE[decIndex];
				int delta = step >> 3;
				if ((code & 4) != 0)
					delta += step;
				if ((code & 2) != 0)
					delta += step >> 1;
				if ((code & 1) != 0)
					delta += step >> 2;
				decPred = clampSample((code & 8) != 0 ? decPred - delta : decPred + delta);
				decIndex = clampIndex(decIndex + INDEX_TABLE[code]);
				out[n++] = (byte) decPred;
				out[n++] = (byte) (decPred >> 8);
			}
		}
		return n;
	}

	private static int clampSample(int v) {
		return v > 32767 ? 32767 : (v < -32768 ? -32768 : v);
	}

	private static int clampIndex(int v) {
		return v > 88 ? 88 : (v < 0 ? 0 : v);
	}
}
