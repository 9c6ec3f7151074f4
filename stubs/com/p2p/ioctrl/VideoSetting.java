// Part of the stand-in for the P2P library's protocol classes (not available): the video setting answer
// (type 26), 8 bytes: int channel @0, quality @4, environment @5.
package com.p2p.ioctrl;

public class VideoSetting {
	private int quality;
	private int environment;

	public void parse(byte[] b, int off) {
		quality = b[off + 4] & 0xFF;
		environment = b[off + 5] & 0xFF;
	}

	public int getQuality() {
		return quality;
	}

	public int getEnvironment() {
		return environment;
	}
}
