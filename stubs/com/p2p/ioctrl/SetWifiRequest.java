// Part of the stand-in for the P2P library's protocol classes (not available): the set Wi-Fi request
// (type 29), 68 bytes: SSID 32 @0, password 32 @32, mode @64, encryption @65.
package com.p2p.ioctrl;

public class SetWifiRequest {
	public static byte[] build(byte[] ssid, byte mode, byte encType, byte[] password) {
		byte[] b = new byte[68];
		System.arraycopy(ssid, 0, b, 0, Math.min(31, ssid.length));
		System.arraycopy(password, 0, b, 32, Math.min(31, password.length));
		b[64] = mode;
		b[65] = encType;
		return b;
	}
}
