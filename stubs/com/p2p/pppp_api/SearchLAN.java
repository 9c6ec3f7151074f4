// Part of the working replacement of the P2P transport library: asks every camera address of
// the setting camera.address for its ID.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SearchLAN {
	/** Returns the IDs found; count[0] gets their number. waitSec bounds the wait per address. */
	public static SearchLAN_Result[] searchLAN(int[] count, int waitSec) {
		List<SearchLAN_Result> found = new ArrayList<SearchLAN_Result>();
		int waitMs = waitSec * 1000;
		for (InetSocketAddress a : PPPP_APIs.addresses()) {
			Socket s = new Socket();
			try {
				s.connect(a, waitMs);
				s.setSoTimeout(waitMs);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				DataInputStream in = new DataInputStream(s.getInputStream());
				P2PLink.sendFrame(out, P2PLink.CTRL, new byte[] { 'Q' }, 0, 1);
				int[] ch = new int[1];
				byte[] r = P2PLink.readFrame(in, ch);
				if (ch[0] == P2PLink.CTRL && r.length > 1 && r[0] == 'I') {
					String id = new String(r, 1, r.length - 1, "US-ASCII");
					boolean known = false;
					for (SearchLAN_Result x : found)
						known |= x.getDevId().equals(id);
					if (!known)
						found.add(new SearchLAN_Result(id));
				}
			} catch (Exception e) {
				// nothing answers there
			} finally {
				try {
					s.close();
				} catch (Exception ignored) {
				}
			}
		}
		if (count != null)
			count[0] = found.size();
		return found.toArray(new SearchLAN_Result[0]);
	}
}
