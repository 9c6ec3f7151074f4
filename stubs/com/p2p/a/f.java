// Part of the stand-in for the P2P library's protocol helpers (not available): the payload naming a
// camera channel (start/stop video, audio, intercom, recording): int channel @0, 4 bytes reserved.
package com.p2p.a;

public class f {
	private final int channel;

	public f(int channel) {
		this.channel = channel;
	}

	public byte[] a() {
		return java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(channel).array();
	}
}
