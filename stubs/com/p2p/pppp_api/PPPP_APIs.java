// Working replacement of the native P2P transport library (which can't be had): sessions to
// cameras reached over TCP at the addresses of the system property camera.address
// (comma-separated host:port, default 127.0.0.1:32100), each carrying the byte channels
// 0 control, 1 live, 2 intercom, 3 playback (see P2PLink). The parameter string given to
// PPPP_Initialize is accepted as it is and not looked into.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPPP_APIs {
	/** Version 1.0.0.0 of this replacement, one byte per part, most significant first. */
	public static int ms_verAPI = 0x01000000;

	public static final int ERROR_PPPP_INVALID_ID = -4;
	public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
	public static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
	public static final int ERROR_PPPP_USER_CONNECT_BREAK = -9;
	public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;

	static final int CONNECT_WAIT_MS = 2000;

	private static final Map<Integer, P2PLink> sessions = new ConcurrentHashMap<Integer, P2PLink>();
	private static final Set<Socket> connecting = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger nextHandle = new AtomicInteger(0);
	private static final AtomicInteger breakCount = new AtomicInteger(0);

	static List<InetSocketAddress> addresses() {
		List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
		for (String a : System.getProperty("camera.address", "127.0.0.1:32100").split(",")) {
			a = a.trim();
			int colon = a.lastIndexOf(':');
			if (colon <= 0)
				continue;
			try {
				list.add(new InetSocketAddress(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1))));
			} catch (RuntimeException e) {
				// not an address
			}
		}
		return list;
	}

	public static int PPPP_Initialize(byte[] parameter) {
		return parameter == null ? ERROR_PPPP_INVALID_PARAMETER : 0;
	}

	public static int PPPP_DeInitialize() {
		for (Integer h : sessions.keySet())
			PPPP_ForceClose(h);
		return 0;
	}

	/**
	 * Opens a session to the camera with this ID: a handle >= 0, -4 when the cameras there have
	 * other IDs, -6 when none answers, -9 when PPPP_Connect_Break ended the try.
	 */
	public static int PPPP_Connect(String did, byte enableLanSearch, int udpPort) {
		if (did == null || did.length() == 0)
			return ERROR_PPPP_INVALID_ID;
		int breaks = breakCount.get();
		boolean otherId = false;
		for (InetSocketAddress a : addresses()) {
			if (breaks != breakCount.get())
				return ERROR_PPPP_USER_CONNECT_BREAK;
			Socket s = new Socket();
			connecting.add(s);
			try {
				s.connect(a, CONNECT_WAIT_MS);
				s.setTcpNoDelay(true);
				s.setSoTimeout(CONNECT_WAIT_MS);
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				byte[] hello = ("H" + did).getBytes("US-ASCII");
				P2PLink.sendFrame(out, P2PLink.CTRL, hello, 0, hello.length);
				int[] ch = new int[1];
				byte[] answer = P2PLink.readFrame(in, ch);
				if (ch[0] == P2PLink.CTRL && answer.length > 0 && answer[0] == 'A') {
					s.setSoTimeout(0);
					int handle = nextHandle.getAndIncrement();
					sessions.put(handle, new P2PLink(s, in, out).start());
					return handle;
				}
				otherId |= (answer.length > 0 && answer[0] == 'W');
				s.close();
			} catch (IOException e) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			} finally {
				connecting.remove(s);
			}
		}
		if (breaks != breakCount.get())
			return ERROR_PPPP_USER_CONNECT_BREAK;
		return otherId ? ERROR_PPPP_INVALID_ID : ERROR_PPPP_DEVICE_NOT_ONLINE;
	}

	/** Ends the connects in progress. */
	public static int PPPP_Connect_Break() {
		breakCount.incrementAndGet();
		for (Socket s : connecting) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		return 0;
	}

	public static int PPPP_Check(int handle, st_PPPP_Session info) {
		P2PLink link = sessions.get(handle);
		if (link == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		if (link.state() != P2PLink.OPEN)
			return link.state();
		if (info != null)
			info.mode = link.getMode();
		return 0;
	}

	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		P2PLink link = sessions.get(handle);
		if (link == null) {
			size[0] = 0;
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		return link.read(channel, buf, size, timeoutMs);
	}

	public static int PPPP_Write(int handle, byte channel, byte[] data, int len) {
		P2PLink link = sessions.get(handle);
		if (link == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		if (data == null || len < 0 || len > data.length)
			return ERROR_PPPP_INVALID_PARAMETER;
		return link.write(channel, data, len);
	}

	/** readSize[0] gets the bytes waiting to be read on the channel; writes leave at once. */
	public static int PPPP_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
		P2PLink link = sessions.get(handle);
		if (link == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		if (writeSize != null)
			writeSize[0] = 0;
		if (readSize != null)
			readSize[0] = link.available(channel);
		return link.state();
	}

	public static int PPPP_Close(int handle) {
		P2PLink link = sessions.get(handle);
		if (link == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		link.close(false);
		return 0;
	}

	public static int PPPP_ForceClose(int handle) {
		P2PLink link = sessions.get(handle);
		if (link == null)
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		link.close(true);
		return 0;
	}
}
