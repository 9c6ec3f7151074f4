// Part of the stand-in for the P2P library's protocol classes (not available): the device info answer
// (type 6), 56 bytes: model 16 @0, vendor 16 @16, int firmware version @32 (one byte per part, most
// significant first), int total MB @36, int free MB @40.
package com.p2p.ioctrl;

import java.nio.charset.StandardCharsets;

public class DeviceInfo {
	private String model = "";
	private String vendor = "";
	private int version;
	private int total;
	private int free;

	public void parse(byte[] b, int off) {
		model = cString(b, off, 16);
		vendor = cString(b, off + 16, 16);
		version = readInt(b, off + 32);
		total = readInt(b, off + 36);
		free = readInt(b, off + 40);
	}

	/** A zero-ended string of at most max bytes (also used by the other protocol classes). */
	public static String cString(byte[] b, int off, int max) {
		int end = off;
		while (end < off + max && end < b.length && b[end] != 0)
			end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	/** A little-endian int (also used by the other protocol classes). */
	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	public String getModel() {
		return model;
	}

	public String getVendor() {
		return vendor;
	}

	public String getFirmwareVersion() {
		return (version >>> 24) + "." + ((version >>> 16) & 0xFF) + "." + ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
	}

	public int getTotalSpace() {
		return total;
	}

	public int getFreeSpace() {
		return free;
	}
}
