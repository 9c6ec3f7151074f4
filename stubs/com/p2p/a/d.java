// Part of the stand-in for the P2P library's protocol helpers (not available): the 16-byte head of
// an auth packet: u16 auth type @0, u16 payload size @2.
package com.p2p.a;

public class d {
	private int type;
	private int size;

	public void a(byte[] b) {
		type = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
		size = (b[2] & 0xFF) | ((b[3] & 0xFF) << 8);
	}

	/** The auth type: 1 challenge, 2 answer, 3 accepted, 4 refused. */
	public int a() {
		return type;
	}

	/** The payload size. */
	public int b() {
		return size;
	}
}
