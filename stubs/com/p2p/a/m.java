// Part of the stand-in for the P2P library's protocol helpers (not available): the playback control
// request (type 7), 24 bytes: int command @0 (0 start, 1 pause, 2 resume, 3 stop), int channel @4,
// long time of the event in ms @8, int channel @16.
package com.p2p.a;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class m {
	public static byte[] a(int channel, int channel2, int command, long timeMs) {
		return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(channel).putLong(timeMs)
				.putInt(channel2).array();
	}
}
