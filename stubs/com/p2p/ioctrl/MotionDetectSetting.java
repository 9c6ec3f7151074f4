// Part of the stand-in for the P2P library's protocol classes (not available): the motion detection
// answer (type 34), 8 bytes: int channel @0, int level @4.
package com.p2p.ioctrl;

public class MotionDetectSetting {
	private int level;

	public void parse(byte[] b, int off) {
		level = (b[off + 4] & 0xFF) | ((b[off + 5] & 0xFF) << 8) | ((b[off + 6] & 0xFF) << 16) | ((b[off + 7] & 0xFF) << 24);
	}

	public int getLevel() {
		return level;
	}
}
