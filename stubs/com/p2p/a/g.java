// Part of the stand-in for the P2P library's protocol helpers (not available): the device-info answer
// (type 6): model, a C string in the 16 bytes @0.
package com.p2p.a;

public class g {
	private String model = "";

	public void a(byte[] b, int off) {
		int end = off;
		while (end < off + 16 && end < b.length && b[end] != 0)
			end++;
		model = new String(b, off, end - off, java.nio.charset.StandardCharsets.US_ASCII);
	}

	/** The model. */
	public String a() {
		return model;
	}
}
