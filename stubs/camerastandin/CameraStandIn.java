// Camera stand-in: a small program that plays the IP camera for the app (no real camera needed).
// It listens for the P2P replacement's TCP sessions (com.p2p.pppp_api.P2PLink framing), answers
// the ID hello, runs the auth challenge with the view password, hands out a session key and then
// speaks the encrypted IO-control of PROTOCOL.md, keeping the settings it is given. It streams a
// generated, moving picture as H.264 (JCodec) with ADPCM sound on channel 1 while asked, plays a
// recorded clip on channel 3, takes intercom sound from channel 2, keeps a list of events over the
// past month and pushes event notifications (type 12). A manual recording (41) runs until 42 or for
// recordSeconds, whichever comes first; the frames carry its state.
//
// Run:  java -cp <classes>:jcodec-0.2.5.jar [-Dcamera.port=32100] [-Dcamera.id=TEST-123456-ABCDE]
//       [-Dcamera.viewPassword=123456] [-Dcamera.adminPassword=admin] [-Dcamera.model=WAPP-720P]
//       [-Dcamera.eventEvery=0] [-Dcamera.recordSeconds=5] camerastandin.CameraStandIn [port]
// In tests: int port = new CameraStandIn(id, viewPwd, adminPwd, model).start(0); ... stop().
package camerastandin;

import com.decoder.util.AESCodec;
import com.decoder.util.AdpcmCodec;
import com.p2p.ioctrl.DeviceInfo;
import com.p2p.pppp_api.P2PLink;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraStandIn {
	static final long DAY_MS = 24L * 3600 * 1000;
	static final int CLIP_MS = 5000;
	static final int TICK_MS = 80;

	final String id;
	final String model;
	volatile String viewPassword;
	volatile String adminPassword;
	int eventEverySec;
	int recordSeconds = 5;

	// settings kept (guarded by this)
	int quality = 2, environment = 0, motionLevel = 2;
	byte[] timeZone = new byte[16];
	boolean emailOn = false, eventOn = true, overwrite = true;
	byte[] smtp = new byte[264];
	int firmware = 0x01000203;
	final int totalMb = 7600;
	boolean sdCard = true; // without a card: total 0 MB, format answers 1
	long updateUntil = 0; // a firmware update runs until then; another request meanwhile answers 1
	final List<String[]> wifi = new ArrayList<String[]>(); // ssid, password, encryption, signal
	String wifiSsid = "StandIn-Home";
	String wifiStatusSsid = null;
	int wifiStatus = 1;
	long clockOffset = 0;
	final List<long[]> events = new ArrayList<long[]>(); // time ms, type, status, channel

	long intercomBytes = 0;

	private ServerSocket server;
	private volatile boolean running;
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final SecureRandom random = new SecureRandom();

	public CameraStandIn(String id, String viewPassword, String adminPassword, String model) {
		this.id = id;
		this.viewPassword = viewPassword;
		this.adminPassword = adminPassword;
		this.model = model;
		System.arraycopy("GMT+08:00".getBytes(StandardCharsets.US_ASCII), 0, timeZone, 0, 9);
		wifi.add(new String[] { "StandIn-Home", "homepass123", "6", "82" });
		wifi.add(new String[] { "StandIn-Guest", "", "1", "57" });
		wifi.add(new String[] { "Neighbour-5G", "secret99", "4", "31" });
		// events of the past month: two a day, types 1-5 in turn
		long today = System.currentTimeMillis() / DAY_MS * DAY_MS;
		for (int d = 30; d >= 1; d--) {
			long day = today - d * DAY_MS;
			events.add(new long[] { day + (8 * 60 + (d * 37) % 60) * 60000L + (d % 60) * 1000L, 1 + d % 5, 0, 0 });
			events.add(new long[] { day + (19 * 60 + (d * 13) % 60) * 60000L, 1, 0, 0 });
		}
	}

	public static void main(String[] args) throws Exception {
		CameraStandIn cam = new CameraStandIn(System.getProperty("camera.id", "TEST-123456-ABCDE"),
				System.getProperty("camera.viewPassword", "123456"), System.getProperty("camera.adminPassword", "admin"),
				System.getProperty("camera.model", "WAPP-720P"));
		cam.eventEverySec = Integer.getInteger("camera.eventEvery", 0);
		cam.recordSeconds = Integer.getInteger("camera.recordSeconds", cam.recordSeconds);
		int port = cam.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("camera.port", 32100));
		System.out.println("camera stand-in " + cam.id + " (model " + cam.model + ") listening on port " + port);
	}

	/** Starts listening (port 0 = any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket(port);
		running = true;
		Thread t = new Thread("standin-accept") {
			public void run() {
				acceptLoop();
			}
		};
		t.start();
		if (eventEverySec > 0) {
			Thread p = new Thread("standin-events") {
				public void run() {
					while (running) {
						try {
							Thread.sleep(eventEverySec * 1000L);
						} catch (InterruptedException e) {
							return;
						}
						if (running)
							pushEvent(0, 1);
					}
				}
			};
			p.setDaemon(true);
			p.start();
		}
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Session s : sessions)
			s.link.close(false);
		sessions.clear();
	}

	public synchronized long getIntercomBytes() {
		return intercomBytes;
	}

	/** Puts the SD card in or takes it out. */
	public synchronized void setSdCard(boolean inserted) {
		sdCard = inserted;
	}

	public synchronized int getEventCount() {
		return events.size();
	}

	/** Records an event now and notifies every signed-in session that asked for notifications. */
	public void pushEvent(int channel, int type) {
		long now = System.currentTimeMillis() + clockOffset;
		boolean notify;
		synchronized (this) {
			events.add(new long[] { now / 1000 * 1000, type, 0, channel });
			notify = eventOn;
		}
		if (!notify)
			return;
		byte[] p = le(24).putInt(0, channel).putInt(4, type).putInt(16, (int) (now / 1000)).array();
		for (Session s : sessions)
			if (s.sessionKey != null)
				s.sendIO(12, p);
	}

	/** Switches the shown channel and tells every signed-in session (IO-control 0), as a camera whose channel changed. */
	public void pushChannel(int channel) {
		for (Session s : sessions)
			if (s.sessionKey != null) {
				s.channel = channel;
				s.sendIO(0, le(4).putInt(0, channel).array());
			}
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket s = server.accept();
				new Thread("standin-hello") {
					public void run() {
						hello(s);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void hello(Socket s) {
		try {
			s.setTcpNoDelay(true);
			s.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int[] ch = new int[1];
			byte[] f = P2PLink.readFrame(in, ch);
			if (ch[0] == P2PLink.CTRL && f.length > 0 && f[0] == 'Q') {
				byte[] a = ("I" + id).getBytes(StandardCharsets.US_ASCII);
				P2PLink.sendFrame(out, P2PLink.CTRL, a, 0, a.length);
				s.close();
			} else if (ch[0] == P2PLink.CTRL && f.length > 1 && f[0] == 'H') {
				String did = new String(f, 1, f.length - 1, StandardCharsets.US_ASCII);
				boolean mine = did.equalsIgnoreCase(id);
				P2PLink.sendFrame(out, P2PLink.CTRL, new byte[] { (byte) (mine ? 'A' : 'W') }, 0, 1);
				if (!mine) {
					s.close();
					return;
				}
				s.setSoTimeout(0);
				Session session = new Session(new P2PLink(s, in, out).start());
				sessions.add(session);
				session.begin();
			} else {
				s.close();
			}
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] key16(String password) {
		return Arrays.copyOf(password.getBytes(), 16);
	}

	static byte[] aes(boolean encrypt, byte[] in, int off, byte[] key) {
		byte[] src = Arrays.copyOfRange(in, off, off + 16);
		byte[] out = new byte[16];
		int r = encrypt ? AESCodec.AES_Encrypt(128, src, 16, key, 16, out) : AESCodec.AES_Decrypt(128, src, 16, key, 16, out);
		return r > 0 ? out : null;
	}

	/** One app session: auth, IO-control, live stream, playback, intercom. */
	class Session {
		final P2PLink link;
		final long started = System.currentTimeMillis();
		byte[] challenge;
		volatile byte[] sessionKey;
		byte xorKey = 5;
		volatile boolean video, audio;
		volatile long recordUntil; // a manual recording runs until then
		volatile int channel = 0;
		volatile Playback playback;

		Session(P2PLink link) {
			this.link = link;
		}

		boolean recording() {
			return System.currentTimeMillis() < recordUntil;
		}

		boolean open() {
			return running && link.state() == P2PLink.OPEN;
		}

		void begin() {
			challenge = new byte[16];
			random.nextBytes(challenge);
			sendAuth(1, challenge);
			thread("standin-ioctrl", new Runnable() {
				public void run() {
					controlLoop();
				}
			});
			thread("standin-intercom", new Runnable() {
				public void run() {
					intercomLoop();
				}
			});
			thread("standin-live", new Runnable() {
				public void run() {
					liveLoop();
				}
			});
		}

		void thread(String name, Runnable r) {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			t.start();
		}

		boolean readFully(int ch, byte[] buf, int n) {
			byte[] tmp = new byte[n];
			int[] size = new int[1];
			int got = 0;
			while (got < n) {
				size[0] = n - got;
				int r = link.read(ch, tmp, size, 1000);
				System.arraycopy(tmp, 0, buf, got, size[0]);
				got += size[0];
				if ((r != 0 && r != -3) || !running)
					return false;
			}
			return true;
		}

		void controlLoop() {
			byte[] head = new byte[4];
			while (open() && readFully(0, head, 4)) {
				int size = (head[0] & 0xFF) | ((head[1] & 0xFF) << 8) | ((head[2] & 0xFF) << 16);
				byte[] body = new byte[size];
				if (size < 16 || !readFully(0, body, size))
					break;
				if (head[3] == 1) {
					onAuth(body);
				} else if (head[3] == 4 && sessionKey != null) {
					byte[] h = aes(false, body, 0, sessionKey);
					int n = h == null ? -1 : (h[2] & 0xFF) | ((h[3] & 0xFF) << 8);
					if (n < 0 || n + 16 != size)
						continue;
					byte[] p = new byte[n];
					for (int i = 0; i < n; i++)
						p[i] = (byte) (body[16 + i] ^ h[4]);
					onIoCtrl((h[0] & 0xFF) | ((h[1] & 0xFF) << 8), p);
				}
			}
			sessions.remove(this);
			link.close(false);
		}

		void onAuth(byte[] body) {
			int type = (body[0] & 0xFF) | ((body[1] & 0xFF) << 8);
			if (type != 2 || sessionKey != null)
				return;
			byte[] expected = aes(true, challenge, 0, key16(viewPassword));
			if (expected != null && Arrays.equals(expected, Arrays.copyOfRange(body, 16, 32))) {
				byte[] key = new byte[16];
				random.nextBytes(key);
				byte[] sealed = aes(true, key, 0, key16(viewPassword));
				sessionKey = key;
				sendAuth(3, sealed);
			} else {
				sendAuth(4, new byte[0]);
			}
		}

		void sendAuth(int type, byte[] payload) {
			byte[] pkt = new byte[20 + payload.length];
			pkt[0] = (byte) (16 + payload.length);
			pkt[1] = (byte) ((16 + payload.length) >> 8);
			pkt[3] = 1;
			pkt[4] = (byte) type;
			pkt[6] = (byte) payload.length;
			System.arraycopy(payload, 0, pkt, 20, payload.length);
			link.write(0, pkt, pkt.length);
		}

		synchronized void sendIO(int type, byte[] payload) {
			int n = payload.length;
			byte[] pkt = new byte[20 + n];
			pkt[0] = (byte) (16 + n);
			pkt[1] = (byte) ((16 + n) >> 8);
			pkt[2] = (byte) ((16 + n) >> 16);
			pkt[3] = 4;
			byte[] h = new byte[16];
			h[0] = (byte) type;
			h[1] = (byte) (type >> 8);
			h[2] = (byte) n;
			h[3] = (byte) (n >> 8);
			h[4] = xorKey;
			xorKey = (byte) (xorKey * 7 + 3);
			for (int i = 0; i < n; i++)
				pkt[20 + i] = (byte) (payload[i] ^ h[4]);
			System.arraycopy(aes(true, h, 0, sessionKey), 0, pkt, 4, 16);
			link.write(0, pkt, pkt.length);
		}

		void onIoCtrl(int type, byte[] p) {
			ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(p, Math.max(p.length, 64))).order(ByteOrder.LITTLE_ENDIAN);
			CameraStandIn cam = CameraStandIn.this;
			switch (type) {
			case 1:
				channel = in.getInt(0);
				video = true;
				sendIO(0, le(4).putInt(0, channel).array());
				break;
			case 2:
				video = false;
				break;
			case 3:
				audio = true;
				break;
			case 4:
				audio = false;
				break;
			case 41:
			case 42:
				recordUntil = type == 41 ? System.currentTimeMillis() + recordSeconds * 1000L : 0;
				break;
			case 5:
				byte[] info = new byte[56];
				System.arraycopy(model.getBytes(StandardCharsets.US_ASCII), 0, info, 0, Math.min(15, model.length()));
				System.arraycopy("StandIn".getBytes(StandardCharsets.US_ASCII), 0, info, 16, 7);
				synchronized (cam) {
					ByteBuffer.wrap(info).order(ByteOrder.LITTLE_ENDIAN).putInt(32, firmware).putInt(36, sdCard ? totalMb : 0)
							.putInt(40, sdCard ? Math.max(0, totalMb - 40 * events.size()) : 0);
				}
				sendIO(6, info);
				break;
			case 7:
				onPlayControl(in.getInt(0), in.getLong(8));
				break;
			case 10:
				listEvents(in.getInt(0), in.getLong(4), in.getLong(12), in.get(21));
				break;
			case 13:
			case 15:
				synchronized (cam) {
					if (type == 13)
						emailOn = p.length > 0 && p[0] != 0;
					else
						eventOn = p.length > 0 && p[0] != 0;
				}
				break;
			case 17:
				synchronized (cam) {
					sendIO(18, new byte[] { (byte) (emailOn ? 1 : 0), (byte) (eventOn ? 1 : 0), 0, (byte) (overwrite ? 1 : 0), 0,
							0, 0, 0 });
				}
				break;
			case 21:
			case 47:
			case 49:
				onPassword(type, p);
				break;
			case 23:
			case 31:
			case 35:
				synchronized (cam) {
					if (type == 23)
						quality = in.getInt(4);
					else if (type == 31)
						environment = in.getInt(4);
					else
						motionLevel = in.getInt(4);
				}
				break;
			case 25:
				synchronized (cam) {
					sendIO(26, le(8).putInt(0, 0).put(4, (byte) quality).put(5, (byte) environment).array());
				}
				break;
			case 33:
				synchronized (cam) {
					sendIO(34, le(8).putInt(0, 0).putInt(4, motionLevel).array());
				}
				break;
			case 27:
				sendWifiList();
				break;
			case 29:
				onSetWifi(p);
				break;
			case 39:
				boolean card;
				synchronized (cam) {
					card = sdCard;
					if (card)
						events.clear();
				}
				sendIO(40, le(8).putInt(0, card ? 0 : 1).array());
				break;
			case 43:
				synchronized (cam) {
					smtp = Arrays.copyOf(p, 264);
				}
				break;
			case 45:
				synchronized (cam) {
					sendIO(46, smtp.clone());
				}
				break;
			case 53:
				synchronized (cam) {
					clockOffset = in.getLong(0) - System.currentTimeMillis();
				}
				break;
			case 56:
				synchronized (cam) {
					sendIO(57, timeZone.clone());
				}
				break;
			case 58:
				synchronized (cam) {
					timeZone = Arrays.copyOf(p, 16);
				}
				break;
			case 106:
				int removed = removeEvents(in.getInt(0), in.getLong(4), in.getLong(12), in.get(20));
				sendIO(107, le(12).putInt(0, 0).putInt(4, removed).array());
				break;
			case 108:
				int one = removeEvents(in.getInt(0), in.getLong(4), in.getLong(4), (byte) 0);
				sendIO(109, le(16).putInt(0, one > 0 ? 0 : -1).putInt(4, one).putInt(8, 0).array());
				break;
			case 110:
				boolean busy;
				synchronized (cam) {
					busy = System.currentTimeMillis() < updateUntil;
					if (!busy) {
						firmware++;
						updateUntil = System.currentTimeMillis() + 30000;
					}
				}
				sendIO(111, le(8).putInt(0, busy ? 1 : 0).array());
				break;
			default:
				break;
			}
		}

		void onPassword(int type, byte[] p) {
			String old = DeviceInfo.cString(p, 0, 32);
			boolean ok;
			synchronized (CameraStandIn.this) {
				if (type == 21) {
					ok = old.equals(viewPassword);
					if (ok)
						viewPassword = DeviceInfo.cString(p, 32, 32);
				} else {
					ok = old.equals(adminPassword);
					if (ok && type == 49)
						adminPassword = DeviceInfo.cString(p, 32, 32);
				}
			}
			sendIO(type + 1, le(8).putInt(0, ok ? 0 : 1).array());
		}

		void sendWifiList() {
			synchronized (CameraStandIn.this) {
				ByteBuffer b = le(4 + 36 * wifi.size()).putInt(0, wifi.size());
				for (int i = 0; i < wifi.size(); i++) {
					String[] ap = wifi.get(i);
					byte[] ssid = ap[0].getBytes(StandardCharsets.UTF_8);
					System.arraycopy(ssid, 0, b.array(), 4 + 36 * i, Math.min(31, ssid.length));
					int status = ap[0].equals(wifiStatusSsid) ? wifiStatus : ap[0].equals(wifiSsid) ? 1 : 0;
					b.put(4 + 36 * i + 32, (byte) 1).put(4 + 36 * i + 33, (byte) Integer.parseInt(ap[2]))
							.put(4 + 36 * i + 34, (byte) Integer.parseInt(ap[3])).put(4 + 36 * i + 35, (byte) status);
				}
				sendIO(28, b.array());
			}
		}

		void onSetWifi(byte[] p) {
			String ssid = DeviceInfo.cString(p, 0, 32);
			String pwd = DeviceInfo.cString(p, 32, 32);
			int result = -1;
			synchronized (CameraStandIn.this) {
				for (String[] ap : wifi) {
					if (ap[0].equals(ssid)) {
						result = 0;
						wifiStatusSsid = ssid;
						wifiStatus = (ap[2].equals("1") || ap[1].equals(pwd)) ? 1 : 2;
						if (wifiStatus == 1)
							wifiSsid = ssid;
					}
				}
			}
			sendIO(30, le(4).putInt(0, result).array());
		}

		void listEvents(int ch, long start, long end, int type) {
			List<long[]> found = new ArrayList<long[]>();
			synchronized (CameraStandIn.this) {
				for (long[] e : events)
					if (e[3] == ch && e[0] >= start && e[0] <= end && (type == 0 || e[1] == type))
						found.add(e);
			}
			int at = 0;
			do {
				int n = Math.min(100, found.size() - at);
				ByteBuffer b = le(12 + 12 * n).putInt(0, ch);
				b.put(10, (byte) n).put(11, (byte) 1);
				for (int i = 0; i < n; i++) {
					long[] e = found.get(at + i);
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					c.setTimeInMillis(e[0]);
					int o = 12 + 12 * i;
					b.putShort(o, (short) c.get(Calendar.YEAR)).put(o + 2, (byte) (c.get(Calendar.MONTH) + 1))
							.put(o + 3, (byte) c.get(Calendar.DAY_OF_MONTH)).put(o + 4, (byte) c.get(Calendar.DAY_OF_WEEK))
							.put(o + 5, (byte) c.get(Calendar.HOUR_OF_DAY)).put(o + 6, (byte) c.get(Calendar.MINUTE))
							.put(o + 7, (byte) c.get(Calendar.SECOND)).put(o + 8, (byte) e[1]).put(o + 9, (byte) e[2]);
				}
				sendIO(11, b.array());
				at += n;
			} while (at < found.size());
		}

		int removeEvents(int ch, long start, long end, byte type) {
			int n = 0;
			synchronized (CameraStandIn.this) {
				for (int i = events.size() - 1; i >= 0; i--) {
					long[] e = events.get(i);
					if (e[3] == ch && e[0] >= start && e[0] <= end && (type == 0 || e[1] == type)) {
						events.remove(i);
						n++;
					}
				}
			}
			return n;
		}

		void onPlayControl(int command, long time) {
			Playback pb = playback;
			int result = 0;
			if (command == 0) {
				boolean known = false;
				synchronized (CameraStandIn.this) {
					for (long[] e : events)
						known |= (time >= e[0] && time < e[0] + CLIP_MS);
				}
				if (pb != null)
					pb.stopped = true;
				if (known) {
					video = false;
					audio = false;
					playback = new Playback(time);
					thread("standin-playback", playback);
				} else {
					result = -1;
				}
			} else if (pb == null) {
				result = -1;
			} else if (command == 1 || command == 2) {
				pb.paused = (command == 1);
			} else if (command == 3) {
				pb.stopped = true;
				playback = null;
			}
			sendIO(8, le(12).putInt(0, command).putInt(4, result).array());
		}

		void sendFrame(int ch, int streamType, int codec, int flag, int recState, int ts, byte[] data, int n) {
			byte[] pkt = new byte[20 + n];
			pkt[0] = (byte) (16 + n);
			pkt[1] = (byte) ((16 + n) >> 8);
			pkt[2] = (byte) ((16 + n) >> 16);
			pkt[3] = (byte) streamType;
			ByteBuffer.wrap(pkt).order(ByteOrder.LITTLE_ENDIAN).putShort(4, (short) codec).put(6, (byte) (1000 / TICK_MS))
					.put(7, (byte) flag).put(8, (byte) recState).putInt(12, n).putInt(16, ts);
			System.arraycopy(data, 0, pkt, 20, n);
			link.write(ch, pkt, pkt.length);
		}

		/** Sends one tick of sound (2 ADPCM blocks of a tone that changes with t). */
		void sendSound(int ch, int ts, int t, boolean first) {
			byte[] pcm = new byte[1280];
			double f = 300 + 200 * ((t / 1000) % 3);
			for (int i = 0; i < 640; i++) {
				int s = (int) (6000 * Math.sin(2 * Math.PI * f * (t * 8 + i) / 8000.0));
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			byte[] adpcm = new byte[320];
			int n;
			synchronized (AdpcmCodec.class) {
				if (first)
					AdpcmCodec.resetEncoder(0, 0);
				n = AdpcmCodec.encode(pcm, pcm.length, adpcm);
			}
			sendFrame(ch, 3, 1280, 0, recording() ? 1 : 0, ts, adpcm, n);
		}

		void liveLoop() {
			Painter painter = null;
			boolean soundStarted = false;
			while (open()) {
				int ts = (int) (System.currentTimeMillis() - started);
				if (video) {
					if (painter == null)
						painter = new Painter(id);
					byte[][] f = painter.next(ts);
					sendFrame(1, 2, 3, f[1][0], recording() ? 1 : 0, ts, f[0], f[0].length);
				} else {
					painter = null;
				}
				if (audio) {
					sendSound(1, ts, ts, !soundStarted);
					soundStarted = true;
				} else {
					soundStarted = false;
				}
				sleep(TICK_MS);
			}
		}

		void intercomLoop() {
			byte[] head = new byte[4];
			while (open() && readFully(2, head, 4)) {
				int size = (head[0] & 0xFF) | ((head[1] & 0xFF) << 8) | ((head[2] & 0xFF) << 16);
				byte[] body = new byte[size];
				if (size < 16 || !readFully(2, body, size))
					break;
				byte[] h = sessionKey == null ? null : aes(false, body, 0, sessionKey);
				if (h == null)
					continue;
				int n = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
				if (n + 16 != size)
					continue;
				byte[] adpcm = new byte[n];
				for (int i = 0; i < n; i++)
					adpcm[i] = (byte) (body[16 + i] ^ h[4]);
				synchronized (CameraStandIn.this) {
					intercomBytes += adpcm.length;
				}
			}
		}

		/** Plays the clip of the event at time on channel 3, then reports the play end. */
		class Playback implements Runnable {
			final long time;
			volatile boolean paused, stopped;

			Playback(long time) {
				this.time = time;
			}

			public void run() {
				Painter painter = new Painter(id + " " + time);
				int t = 0;
				while (t < CLIP_MS && !stopped && open()) {
					if (!paused) {
						byte[][] f = painter.next(t);
						sendFrame(3, 2, 3, f[1][0], 0, t, f[0], f[0].length);
						sendSound(3, t, t, t == 0);
						t += TICK_MS;
					}
					sleep(TICK_MS);
				}
				if (!stopped && open())
					sendIO(8, le(12).putInt(0, 4).putInt(4, 0).array());
				if (playback == this)
					playback = null;
			}
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}
}
