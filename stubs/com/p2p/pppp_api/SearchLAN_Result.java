// Part of the working replacement of the P2P transport library: one camera found by SearchLAN.
package com.p2p.pppp_api;

public class SearchLAN_Result {
	private final String devId;

	SearchLAN_Result(String devId) {
		this.devId = devId;
	}

	public String getDevId() {
		return devId;
	}
}
