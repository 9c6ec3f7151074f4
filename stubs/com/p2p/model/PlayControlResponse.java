// Part of the stand-in for the P2P library's protocol classes (not available): the playback control
// answer (type 8), 12 bytes: int command @0 (0 start, 1 pause, 2 resume, 3 stop, 4 play end),
// int result @4 (< 0 failed).
package com.p2p.model;

public class PlayControlResponse {
	private final int command;
	private final int result;

	public PlayControlResponse(byte[] b, int off) {
		command = readInt(b, off);
		result = readInt(b, off + 4);
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	public int getCommand() {
		return command;
	}

	public int getResult() {
		return result;
	}
}
