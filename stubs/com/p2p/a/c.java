// Part of the stand-in for the P2P library's protocol helpers (not available): the 4-byte stream
// header: bytes 0-2 size of what follows (little-endian), byte 3 type.
package com.p2p.a;

public class c {
	private int type;
	private int size;

	public void a(byte[] b) {
		size = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16);
		type = b[3] & 0xFF;
	}

	/** The stream type: 1 auth, 2 video, 3 audio/data, 4 IO-control. */
	public int a() {
		return type;
	}

	/** The size of what follows. */
	public int b() {
		return size;
	}
}
