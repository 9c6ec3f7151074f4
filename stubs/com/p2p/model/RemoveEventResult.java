// Part of the stand-in for the P2P library's protocol classes (not available): the answer to removing
// one event (type 109), 16 bytes: int result @0 (0 ok), int files removed @4, int folders removed @8.
package com.p2p.model;

import com.p2p.ioctrl.DeviceInfo;

public class RemoveEventResult {
	private int result;
	private int files;
	private int dirs;

	public void parse(byte[] b, int off) {
		result = DeviceInfo.readInt(b, off);
		files = DeviceInfo.readInt(b, off + 4);
		dirs = DeviceInfo.readInt(b, off + 8);
	}

	public int getResult() {
		return result;
	}

	public int getFiles() {
		return files;
	}

	public int getDirs() {
		return dirs;
	}
}
