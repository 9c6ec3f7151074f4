// Part of the stand-in for the P2P library's protocol classes (not available): the playback control
// answer (type 8), 12 bytes: int command @0 (0 start, 1 pause, 2 resume, 3 stop, 4 play end),
// int result @4 (< 0 failed).
package com.p2p.model;

import com.p2p.ioctrl.DeviceInfo;

public class PlayControlResponse {
	private final int command;
	private final int result;

	public PlayControlResponse(byte[] b, int off) {
		command = DeviceInfo.readInt(b, off);
		result = DeviceInfo.readInt(b, off + 4);
	}

	public int getCommand() {
		return command;
	}

	public int getResult() {
		return result;
	}
}
