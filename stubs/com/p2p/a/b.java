// Part of the stand-in for the P2P library's protocol helpers (not available): the 16-byte
// head of an IO-control packet: u16 type @0, u16 payload size @2, xor key @4.
package com.p2p.a;

public class b {
	private int type;
	private int size;
	private byte xor;

	public void a(byte[] buf, int off) {
		type = (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8);
		size = (buf[off + 2] & 0xFF) | ((buf[off + 3] & 0xFF) << 8);
		xor = buf[off + 4];
	}

	/** The IO-control type. */
	public int a() {
		return type;
	}

	/** The payload size. */
	public int b() {
		return size;
	}

	/** The xor key. */
	public byte c() {
		return xor;
	}
}
