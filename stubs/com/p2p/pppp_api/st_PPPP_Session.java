// Part of the working replacement of the P2P transport library: what PPPP_Check reports about a
// session (mode 0 = direct in the local network, 1 = over a wider network).
package com.p2p.pppp_api;

public class st_PPPP_Session {
	int mode = -1;

	public int getMode() {
		return mode;
	}
}
