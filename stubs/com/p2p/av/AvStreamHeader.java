// Part of the stand-in for the P2P library's protocol helpers (not available): the 4-byte stream
// header before every packet: bytes 0-2 size of what follows (little-endian), byte 3 type
// (2 video, 3 audio).
package com.p2p.av;

public class AvStreamHeader {
	private int streamType;
	private int dataSize;

	public void parse(byte[] b) {
		dataSize = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16);
		streamType = b[3] & 0xFF;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getDataSize() {
		return dataSize;
	}
}
