// Part of the working replacement of the P2P transport library (the native one can't be had):
// one session over one TCP connection. Byte channels 0-7 travel in frames
// [channel u8][length u32 big-endian][bytes]; channel 0xFF carries the link's own messages
// ('H' hello + ID, 'A' accepted, 'W' wrong ID, 'Q' ask ID, 'I' ID answer, 'P' keep-alive,
// 'C' close). Used by PPPP_APIs on the app side and by the camera stand-in on its side.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class P2PLink {
	public static final int CTRL = 0xFF;
	static final int KEEPALIVE_MS = 1000;
	static final int TIMEOUT_MS = 10000;

	public static final int OPEN = 0;
	public static final int REMOTE_CLOSED = -12;
	public static final int TIMED_OUT = -13;
	public static final int CLOSED_HERE = -14;

	final Socket socket;
	final DataInputStream in;
	final DataOutputStream out;
	final int mode;
	private final byte[][] bufs = new byte[8][];
	private final int[] lens = new int[8];
	private volatile int state = OPEN;
	private volatile long lastHeard = System.currentTimeMillis();

	public P2PLink(Socket socket, DataInputStream in, DataOutputStream out) {
		this.socket = socket;
		this.in = in;
		this.out = out;
		this.mode = (socket.getInetAddress().isLoopbackAddress() || socket.getInetAddress().isSiteLocalAddress()
				|| socket.getInetAddress().isLinkLocalAddress()) ? 0 : 1;
		for (int i = 0; i < bufs.length; i++)
			bufs[i] = new byte[4096];
	}

	public P2PLink start() {
		Thread reader = new Thread("p2p-link-reader") {
			public void run() {
				readLoop();
			}
		};
		reader.setDaemon(true);
		reader.start();
		Thread keeper = new Thread("p2p-link-keepalive") {
			public void run() {
				keepAlive();
			}
		};
		keeper.setDaemon(true);
		keeper.start();
		return this;
	}

	public static void sendFrame(DataOutputStream out, int channel, byte[] data, int off, int len) throws IOException {
		synchronized (out) {
			out.writeByte(channel);
			out.writeInt(len);
			out.write(data, off, len);
			out.flush();
		}
	}

	/** Reads one frame; ch[0] gets its channel. */
	public static byte[] readFrame(DataInputStream in, int[] ch) throws IOException {
		ch[0] = in.readUnsignedByte();
		int len = in.readInt();
		if (len < 0 || len > (16 << 20))
			throw new IOException("bad frame length " + len);
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	private void readLoop() {
		int[] ch = new int[1];
		try {
			while (state == OPEN) {
				byte[] b = readFrame(in, ch);
				lastHeard = System.currentTimeMillis();
				if (ch[0] == CTRL) {
					if (b.length > 0 && b[0] == 'C') {
						end(REMOTE_CLOSED);
					}
					continue;
				}
				if (ch[0] >= bufs.length)
					continue;
				synchronized (this) {
					int c = ch[0];
					if (lens[c] + b.length > bufs[c].length) {
						byte[] n = new byte[Math.max(bufs[c].length * 2, lens[c] + b.length)];
						System.arraycopy(bufs[c], 0, n, 0, lens[c]);
						bufs[c] = n;
					}
					System.arraycopy(b, 0, bufs[c], lens[c], b.length);
					lens[c] += b.length;
					notifyAll();
				}
			}
		} catch (IOException e) {
			end(REMOTE_CLOSED);
		}
	}

	private void keepAlive() {
		byte[] ping = { 'P' };
		while (state == OPEN) {
			try {
				sendFrame(out, CTRL, ping, 0, 1);
			} catch (IOException e) {
				end(REMOTE_CLOSED);
				break;
			}
			if (System.currentTimeMillis() - lastHeard > TIMEOUT_MS) {
				end(TIMED_OUT);
				break;
			}
			try {
				Thread.sleep(KEEPALIVE_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void end(int why) {
		synchronized (this) {
			if (state == OPEN)
				state = why;
			notifyAll();
		}
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	public int state() {
		return state;
	}

	public int getMode() {
		return mode;
	}

	public synchronized int available(int channel) {
		return (channel >= 0 && channel < lens.length) ? lens[channel] : 0;
	}

	/**
	 * Waits until size[0] bytes of the channel are there and takes them (0). On timeout takes what
	 * is there (-3, size[0] = bytes got); after the session ended returns its state (-12 to -14).
	 */
	public int read(int channel, byte[] buf, int[] size, int timeoutMs) {
		int want = size[0];
		if (channel < 0 || channel >= lens.length || want < 0 || want > buf.length) {
			size[0] = 0;
			return -5;
		}
		long deadline = System.currentTimeMillis() + timeoutMs;
		synchronized (this) {
			while (lens[channel] < want && state == OPEN) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					break;
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (lens[channel] < want && state != OPEN) {
				size[0] = 0;
				return state;
			}
			int got = Math.min(want, lens[channel]);
			System.arraycopy(bufs[channel], 0, buf, 0, got);
			System.arraycopy(bufs[channel], got, bufs[channel], 0, lens[channel] - got);
			lens[channel] -= got;
			size[0] = got;
			return got == want ? 0 : -3;
		}
	}

	/** Sends len bytes on the channel; returns len, or the session state once it ended. */
	public int write(int channel, byte[] data, int len) {
		if (state != OPEN)
			return state;
		try {
			sendFrame(out, channel, data, 0, len);
			return len;
		} catch (IOException e) {
			end(REMOTE_CLOSED);
			return state;
		}
	}

	/** Ends the session from this side; a gentle close tells the other side first. */
	public void close(boolean force) {
		if (!force && state == OPEN) {
			try {
				sendFrame(out, CTRL, new byte[] { 'C' }, 0, 1);
			} catch (IOException ignored) {
			}
		}
		end(CLOSED_HERE);
	}
}
