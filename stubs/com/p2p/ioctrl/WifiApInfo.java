// Part of the stand-in for the P2P library's protocol classes (not available): one Wi-Fi access
// point of the list answer (type 28), a 36-byte record: SSID 32 @0, mode @32, encryption @33,
// signal @34, status @35 (1 connected, 2 wrong password, 3 weak, 4 connecting, 5 invalid SSID).
package com.p2p.ioctrl;

public class WifiApInfo {
	public byte[] ssid;
	public byte mode;
	public byte encType;
	public byte signal;

	public WifiApInfo(byte[] ssid, byte mode, byte encType, byte signal, byte status) {
		this.ssid = ssid;
		this.mode = mode;
		this.encType = encType;
		this.signal = signal;
	}

	public static int getSize() {
		return 36;
	}
}
