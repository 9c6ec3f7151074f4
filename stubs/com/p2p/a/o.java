// Part of the stand-in for the P2P library's protocol helpers (not available): the request removing the
// events of a time range (type 106), 24 bytes: int channel @0, long start ms @4, long end ms @12,
// event type @20 (0 all), flag @21.
package com.p2p.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class o {
	public static byte[] a(int channel, long startMs, long endMs, byte eventType, byte flag) {
		return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putLong(startMs).putLong(endMs)
				.put(eventType).put(flag).array();
	}
}
