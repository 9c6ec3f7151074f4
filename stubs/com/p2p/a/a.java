// Part of the stand-in for the P2P library's protocol helpers (not available): the 16-byte
// head of a data/audio packet: u16 codec @0, flag @3, xor key @4, int data size @8.
package com.p2p.a;

public class a {
	private byte xor;
	private int size;

	public void a(byte[] b, int off) {
		xor = b[off + 4];
		size = (b[off + 8] & 0xFF) | ((b[off + 9] & 0xFF) << 8) | ((b[off + 10] & 0xFF) << 16) | ((b[off + 11] & 0xFF) << 24);
	}

	/** The xor key. */
	public byte d() {
		return xor;
	}

	/** The data size after the head. */
	public int g() {
		return size;
	}
}
