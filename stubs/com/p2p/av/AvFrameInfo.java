// Part of the stand-in for the P2P library's protocol helpers (not available): the 16-byte head of
// an audio/video frame: u16 codec @0 (3 H.264, 1280 ADPCM), frame rate @2, flag @3 (0 I-frame),
// frame count @4 (the camera's recording state, 0 = not recording), ADPCM step index @5,
// s16 ADPCM pre-sample @6, int data size @8, u32 timestamp in ms @12.
package com.p2p.av;

import com.p2p.ioctrl.DeviceInfo;

public class AvFrameInfo {
	private int codecId;
	private int frameRate;
	private int frameFlag;
	private int frameCount;
	private int adpcmIndex;
	private short adpcmPreSample;
	private int dataSize;
	private long timestamp;

	public void parse(byte[] b, int off) {
		codecId = (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
		frameRate = b[off + 2] & 0xFF;
		frameFlag = b[off + 3] & 0xFF;
		frameCount = b[off + 4] & 0xFF;
		adpcmIndex = b[off + 5] & 0xFF;
		adpcmPreSample = (short) ((b[off + 6] & 0xFF) | ((b[off + 7] & 0xFF) << 8));
		dataSize = DeviceInfo.readInt(b, off + 8);
		timestamp = DeviceInfo.readInt(b, off + 12) & 0xFFFFFFFFL;
	}

	public int getCodecId() {
		return codecId;
	}

	public int getFrameFlag() {
		return frameFlag;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getDataSize() {
		return dataSize;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public short getAdpcmPreSample() {
		return adpcmPreSample;
	}

	public int getAdpcmIndex() {
		return adpcmIndex;
	}
}
