// Part of the stand-in for the P2P library's protocol helpers (not available): the request removing one
// event (type 108), 16 bytes: int channel @0, long time ms @4, flag @12, count @13.
package com.p2p.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class p {
	public static byte[] a(int channel, long timeMs, byte flag, int count) {
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putLong(timeMs).put(flag)
				.put((byte) count).array();
	}
}
