// Part of the stand-in for the P2P library's protocol classes (not available): the event list request
// (type 10), 24 bytes: int channel @0, long start ms @4, long end ms @12, status @20, event type
// @21 (0 all).
package com.p2p.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EventListRequest {
	public static byte[] toBytes(int channel, long startMs, long endMs, byte status, byte eventType) {
		return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putLong(startMs).putLong(endMs)
				.put(status).put(eventType).array();
	}
}
