// Part of the stand-in for the P2P library's protocol helpers (not available): the 4-byte stream
// header under its short name, read as com.p2p.av.AvStreamHeader reads it.
package com.p2p.a;

import com.p2p.av.AvStreamHeader;

public class c extends AvStreamHeader {
	public void a(byte[] b) {
		parse(b);
	}

	/** The stream type: 1 auth, 2 video, 3 audio/data, 4 IO-control. */
	public int a() {
		return getStreamType();
	}

	/** The size of what follows. */
	public int b() {
		return getDataSize();
	}
}
