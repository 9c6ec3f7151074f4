// Part of the stand-in for the P2P library's protocol helpers (not available): the device-info answer
// (type 6): model, a C string in the 16 bytes @0.
package com.p2p.a;

public class g {
	private String model = "";

	public void a(byte[] b, int off) {
		model = com.p2p.ioctrl.DeviceInfo.cString(b, off, 16);
	}

	/** The model. */
	public String a() {
		return model;
	}
}
