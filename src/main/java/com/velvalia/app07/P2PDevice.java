/*
 * Holds the state of one camera link and drives it through the PPPP library. startConnect spawns
 * ConnectThread, which opens the session handle. The start/stop methods for video, sound, talk and
 * snapshots send numbered control commands and create or stop the worker threads kept in fields
 * here. Outgoing packets are built by sendIOCtrl or sendData as a 20-byte header plus payload;
 * apart from stream type 1, the payload is XORed with a rolling key and the header is
 * AES-encrypted with sessionKey, and decryptPacket reverses this for received packets. Two
 * listener lists receive the status, picture and data callbacks.
 */
package com.velvalia.app07;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.decoder.util.AESCodec;
import com.decoder.util.H264Codec;
import com.p2p.pppp_api.PPPP_APIs;

import java.util.Arrays;
import java.util.LinkedList;

public class P2PDevice {
	/**
	 * A deviceUid that starts with this prefix makes getDeviceType return 1, even when the model
	 * prefix doesn't match.
	 */
	public static String devicePrefix = "AS";
	/**
	 * Static, so shared by every device. While false, startConnect does nothing, and startSound,
	 * startTalk and the manual record calls return -5000.
	 */
	public static boolean networkAvailable = false;
	long rowId = 0L;
	String cameraName = "";
	String deviceUid = "";
	String viewPassword = "";
	public Bitmap lastPicture = null;
	String deviceModel = "";
	/**
	 * The id passed to PPPP_Connect. startConnect does nothing while it is null or empty, and
	 * resetDid copies deviceUid into it.
	 */
	String did = "";
	public int camIndex = -1;
	long playbackTime = 0L;
	/**
	 * startAV stores 1 for request 1 and 3 for request 2. stopAV and sendPlaybackControl act only
	 * when it is 3.
	 */
	byte streamType = 1;
	/**
	 * Starts at 5000. ConnectThread sets 5001 before each attempt and 5003 or 5005 on failure,
	 * passing the same value to notifyAV.
	 */
	int connectStatus = 5000;
	int sessionMode = -1;
	int connectDelay = 0;
	int totalEvents = 0;
	volatile boolean getRealPic = false;
	public volatile boolean inLiveView = false;
	volatile boolean playbackPaused = false;
	volatile boolean playEndReceived = false;

	boolean emailNotifyEnabled = false;
	boolean eventNotifyEnabled = false;
	boolean gotFrame = false;
	boolean overwriteEnabled = false;

	/**
	 * Rolling keys that encryptPacket uses for header type 4 (xorKeyA) and type 3 (xorKeyB). Each
	 * one advances after every packet that has a payload.
	 */
	byte xorKeyA = 2;
	byte xorKeyB = 3;
	/**
	 * Any value of 0 or more means a session is open, and every command method checks this. A
	 * failed connect leaves its negative result here until the next attempt.
	 */
	int handle = -1;
	/**
	 * Zeroed by ConnectThread before every connect attempt. The AES calls pass a key length of 16.
	 */
	byte[] sessionKey = new byte[32];
	/**
	 * Until this is true, sendIOCtrl rejects every stream type except 1, and most public commands
	 * return -5000 early.
	 */
	volatile boolean sessionKeyOk = false;
	volatile boolean authResponded = false;
	/**
	 * stopConnection clears this so ConnectThread leaves its waits within one 250 ms tick.
	 */
	volatile boolean running = false;

	/**
	 * Static, so only one AudioTrack is set up across all devices. initAudio returns false while
	 * it is true.
	 */
	private static boolean audioInited = false;
	static int codecInitResult = -1;

	static Object lock = new Object();
	AudioTrack audioTrack = null;

	private LinkedList avListeners = new LinkedList();
	private LinkedList dataListeners = new LinkedList();

	ConnectThread connectThread = null;
	StartAVThread avThread = null;
	AvReceiveThread avReceiveThread = null;
	RecvIOCtrlThread ioCtrlThread = null;
	AudioPlayThread audioPlayThread = null;
	VideoPlayThread videoPlayThread = null;
	private AudioRecordThread audioRecordThread = null;

	FrameBuffer playBuffer = new FrameBuffer();
	FrameBuffer recvBuffer = new FrameBuffer();

	private boolean isBlank(String value) {
		return (value == null) || (value.length() == 0);
	}

	/**
	 * Calls onStatus on the caller's thread for each listener in registration order. The list lock
	 * is held throughout, so adds and removes from other threads wait until every listener has
	 * been told.
	 */
	void notifyAV(int status, int arg1, int arg2) {
		synchronized (this.avListeners) {
			for (int i = 0; i < this.avListeners.size(); i++) {
				ImageCallback curListener = (ImageCallback) this.avListeners
						.get(i);
				if (status == 5006) {
					System.out.println("updateAVListenerInfo: curListener="
							+ curListener);
				}
				curListener.onStatus(status, this, arg1, arg2);
			}
		}
	}

	void notifyPicture(Bitmap bitmap) {
		synchronized (this.avListeners) {
			for (int i = 0; i < this.avListeners.size(); i++) {
				((ImageCallback) this.avListeners.get(i)).onBitmapReady(bitmap, this);
			}
		}
	}

	final void notifyAVStatus(int status, int param1, int param2) {
		synchronized (this.avListeners) {
			for (int i = 0; i < this.avListeners.size(); i++) {
				((ImageCallback) this.avListeners.get(i))
						.onAVStatus(status, this, param1, param2);

			}

		}

	}

	/**
	 * Initializes the PPPP library with a fixed init string, then sets up AES. Only the PPPP
	 * result is returned.
	 */
	public static int initLibrary() {
		int ret = PPPP_APIs.PPPP_Initialize("ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML"
				.getBytes());
		AESCodec.AES_Init();
		return ret;
	}

	public static int deinitLibrary() {
		int ret = PPPP_APIs.PPPP_DeInitialize();
		AESCodec.AES_Deinit();
		H264Codec.H264CleanAllBuf();
		return ret;
	}

	/**
	 * Synchronized on the device, the same monitor startAV, startSound and startGetOnePic use when
	 * creating workers, so creation and release don't interleave. Each field is nulled after
	 * stopThread, so a second call does nothing.
	 */
	private synchronized void releaseThreads() {
		if (this.avThread != null) {
			this.avThread.stopThread();
			this.avThread = null;
		}

		if (this.ioCtrlThread != null) {
			this.ioCtrlThread.stopThread();
			this.ioCtrlThread = null;
		}

		if (this.avReceiveThread != null) {
			this.avReceiveThread.stopThread();
			this.avReceiveThread = null;
		}
		if (this.videoPlayThread != null) {
			this.videoPlayThread.stopThread();
			this.videoPlayThread = null;
		}

		if (this.audioPlayThread != null) {
			this.audioPlayThread.stopThread();
			this.audioPlayThread = null;
		}

		if (this.audioRecordThread != null) {
			this.audioRecordThread.stopThread();
			this.audioRecordThread = null;
		}
	}

	/**
	 * Returns -5000 for a negative size or type, and -5001 when encryption is needed but the key
	 * isn't accepted; otherwise it returns the PPPP_Write result on channel 0. Example: command 17
	 * with no payload gives a 20-byte packet with bytes 4-5 = 17, 0 and bytes 6-7 = 0, 0.
	 */
	int sendIOCtrl(int sessionHandle, int ioCtrlType, byte[] pbuf,
			int pbufSize, int streamIoType) {
		int nRet = -5000;
		if ((pbufSize < 0) || (ioCtrlType < 0)) {
			return nRet;
		}

		// Stream type 1 packets go out unencrypted and are allowed before key exchange.
		if ((streamIoType != 1) && (!this.sessionKeyOk)) {
			return -5001;
		}
		int totalSize = pbufSize + 20;
		byte[] bData = new byte[totalSize];
		Arrays.fill(bData, (byte) 0);
		System.arraycopy(ByteUtils.intToBytes(pbufSize + 16), 0, bData, 0,
				4);
		// This replaces the fourth byte that intToBytes wrote, so only three bytes of the length
		// prefix survive.
		bData[3] = (byte) streamIoType;
		// The command and payload length are stored low byte first and keep only 16 bits each, so
		// a command of 0x1234 gives bytes 0x34, 0x12.
		bData[4] = (byte) ioCtrlType;
		bData[5] = (byte) (ioCtrlType >>> 8);
		if (pbuf != null) {
			bData[6] = (byte) pbufSize;
			bData[7] = (byte) (pbufSize >>> 8);
			System.arraycopy(pbuf, 0, bData, 20, pbufSize);
		}
		if (streamIoType != 1) {
			encryptPacket(bData, totalSize);
		}
		nRet = PPPP_APIs.PPPP_Write(sessionHandle, (byte) 0, bData, totalSize);
		System.out.println(" sendIOCtrl(..) nRet=" + nRet + ", nStreamIOType="
				+ streamIoType + ", nIOCtrlType=" + ioCtrlType);

		return nRet;
	}

	/**
	 * Builds a type 3 packet and writes it on channel 2. It is always encrypted, with no
	 * sessionKeyOk check. When data is null it writes nothing and returns -1.
	 */
	int sendData(int sessionHandle, byte[] data, int dataLen,
			int sequence, byte flag) {
		int nRet = -1;

		int totalSize = dataLen + 20;
		byte[] bData = new byte[totalSize];
		Arrays.fill(bData, (byte) 0);
		System.arraycopy(ByteUtils.intToBytes(dataLen + 16), 0, bData, 0,
				4);
		bData[3] = 3;
		if (data != null) {
			bData[4] = 0;
			bData[5] = 5;
			bData[7] = flag;
			// Example: sequence 0x0102 gives byte 9 = 0x02, byte 10 = 0x02 and byte 11 = 0x01.
			bData[9] = (byte) (sequence & 0xFF);
			bData[10] = (byte) (sequence & 0xFF);
			bData[11] = (byte) ((sequence & 0xFF00) >>> 8);
			System.arraycopy(ByteUtils.intToBytes(dataLen),
					0, bData, 12, 4);
			System.arraycopy(data, 0, bData, 20, dataLen);
			encryptPacket(bData, totalSize);
			nRet = PPPP_APIs.PPPP_Write(sessionHandle, (byte) 2, bData,
					totalSize);
		}
		System.out.println(" sendData(..) nRet=" + nRet);
		return nRet;
	}

	/**
	 * Calls onDataReceived on every data listener in order, holding the list lock.
	 */
	void notifyData(int type, byte[] data) {
		synchronized (this.dataListeners) {
			for (int i = 0; i < this.dataListeners.size(); i++)
				((DataCallback) this.dataListeners.get(i)).onDataReceived(type,
						this, data);
		}
	}

	// Raw stream packets as AvReceiveThread reads them; no listener of this app takes them, the
	// frames go on through recvBuffer and playBuffer.
	void notifyAVData(int type, byte[] data, int size) {
	}

	/**
	 * Null and duplicate listeners (by equals) are ignored. New ones go at the end, so callbacks
	 * follow registration order.
	 */
	public void addAVListener(ImageCallback l) {
		synchronized (this.avListeners) {
			if ((l != null) && (!this.avListeners.contains(l)))
				this.avListeners.addLast(l);
		}
	}

	public void addDataListener(DataCallback l) {
		synchronized (this.dataListeners) {
			if ((l != null) && (!this.dataListeners.contains(l)))
				this.dataListeners.addLast(l);
		}
	}

	/**
	 * Matches by identity and removes only the first hit.
	 */
	public void removeAVListener(ImageCallback l) {
		synchronized (this.avListeners) {
			if ((l == null) || (this.avListeners.isEmpty()))
				return;
			for (int i = 0; i < this.avListeners.size(); i++) {
				if (this.avListeners.get(i) == l) {
					this.avListeners.remove(i);
					return;
				}
			}
		}
	}

	public void removeDataListener(DataCallback l) {
		synchronized (this.dataListeners) {
			if ((l == null) || (this.dataListeners.isEmpty()))
				return;
			for (int i = 0; i < this.dataListeners.size(); i++) {
				if (this.dataListeners.get(i) == l) {
					this.dataListeners.remove(i);
					return;
				}
			}
		}
	}

	public void setPlaybackPaused(boolean enabled) {
		this.playbackPaused = enabled;
	}

	public void setPlayEndReceived(boolean recv) {
		this.playEndReceived = recv;
	}

	public boolean isEmailNotifyEnabled() {
		return this.emailNotifyEnabled;
	}

	public boolean isEventNotifyEnabled() {
		return this.eventNotifyEnabled;
	}

	public boolean isOverwriteEnabled() {
		return this.overwriteEnabled;
	}

	public boolean isConnected() {
		return this.handle >= 0;
	}

	public boolean isRealPicking() {
		return this.getRealPic;
	}

	/**
	 * Returns 0 when auth was answered and the key accepted, 1 when answered but rejected, -1 when
	 * the key is ok with no reply, and -2 when neither.
	 */
	public int getConnectStatus() {
		int temp = -2;
		if (this.authResponded) {
			temp = this.sessionKeyOk ? 0 : 1;
		} else {
			temp = this.sessionKeyOk ? -1 : -2;
		}
		return temp;
	}

	/**
	 * Example: model "DWH5x" with a uid lacking devicePrefix gives 2. An empty model gives 0 even
	 * if the uid matches the prefix.
	 */
	public int getDeviceType() {
		int type = 0;
		if (this.deviceModel.length() != 0) {
			if ((this.deviceModel.startsWith("DWS"))
					|| (this.deviceModel.startsWith("DWH3"))
					|| (this.deviceUid.startsWith(devicePrefix))) {
				type = 1;
			} else if (this.deviceModel.startsWith("DWH5")) {
				type = 2;
			} else if (this.deviceModel.startsWith("WAPP")) {
				type = 3;
			}
		}
		return type;
	}

	/**
	 * If a thread already exists, this only ends its current retry wait early. The new delay is
	 * still stored and applies before its next attempt.
	 */
	public void startConnect(int delay) {
		if (isBlank(this.did))
			return;
		if (!networkAvailable) {
			return;
		}
		this.connectDelay = delay;
		if (this.connectThread == null) {
			this.connectThread = new ConnectThread(this);
			this.connectThread.start();
		} else {
			this.connectThread.interruptWait = true;
		}
	}

	public synchronized boolean initAudio(int sampleRateInHz, int channel,
			int depth) {
		boolean ret = false;
		if (!audioInited) {
			// A channel of 1 selects stereo and anything else mono. A depth of 1 selects 16-bit
			// PCM and anything else 8-bit.
			int channelConfig = channel == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
					: AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioFormat = depth == 1 ? AudioFormat.ENCODING_PCM_16BIT
					: AudioFormat.ENCODING_PCM_8BIT;
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
					channelConfig, audioFormat);
			// The track is sized to the reported minimum buffer. A failed size query returns false
			// and leaves audioInited false.
			if ((minBufferSize != AudioTrack.ERROR_BAD_VALUE)
					&& (minBufferSize != AudioTrack.ERROR)) {
				try {
					this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
							channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
				audioInited = true;
				ret = true;
			}
		}
		return ret;
	}

	public synchronized void stopAudio() {
		if (audioInited) {
			// A track that isn't playing is released without stop or flush.
			if (this.audioTrack != null) {
				if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						this.audioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					}
					this.audioTrack.flush();
				}
				this.audioTrack.release();
				this.audioTrack = null;
			}
			audioInited = false;
		}
	}

	/**
	 * Stops the workers and marks the handle -1 without calling PPPP_Close. While running is still
	 * true, ConnectThread then sees no session and reconnects.
	 */
	public synchronized void abnormalDisconnect() {
		System.out.println("   abnormalDisconn() 1, DID=" + this.did
				+ ",m_handleSession=" + this.handle + ",m_bSessionKeyOk="
				+ this.sessionKeyOk);
		if (this.handle >= 0) {
			releaseThreads();

			this.handle = -1;
			System.out
					.println("   abnormalDisconn() 2, m_bSessionKeyOk="
							+ this.sessionKeyOk);
		}
	}

	/**
	 * The order matters. First it breaks a pending PPPP_Connect and clears running so
	 * ConnectThread leaves its loops. Then it sends commands 4 and 2 for camIndex, closes the
	 * handle, joins the connect thread, and releases the workers. It returns -5000 when no session
	 * was open, otherwise the close result.
	 */
	public int stopConnection(boolean bForceClose) {
		int nRet = -5000;
		PPPP_APIs.PPPP_Connect_Break();

		this.running = false;
		System.out.println(" stopConn, 1 m_nCurCamIndex=" + this.camIndex
				+ ", m_bRunning=" + this.running + ", bForceClose="
				+ bForceClose);
		if (this.handle >= 0) {
			byte[] data = new com.p2p.a.f(this.camIndex).a();

			sendIOCtrl(this.handle, 4, data, data.length, 4);

			sendIOCtrl(this.handle, 2, data, data.length, 4);
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (bForceClose)
				nRet = PPPP_APIs.PPPP_ForceClose(this.handle);
			else {
				nRet = PPPP_APIs.PPPP_Close(this.handle);
			}
			this.handle = -1;
		}

		try {
			// ConnectThread nulls this field as it exits, so the field can turn null between the
			// check and join; the NullPointerException catch covers that.
			if ((this.connectThread != null) && (this.connectThread.isAlive())) {
				try {
					this.connectThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException ignored) {
		}
		this.connectThread = null;

		releaseThreads();

		System.out.println("   stopConn() end");
		return nRet;
	}

	public void resetDid() {
		this.did = this.deviceUid;
	}

	public void startAV(int streamType, int camIndex, long playbackTime) {
		System.out.println("P2PDev, startAV, camIndexFistStart=" + camIndex);

		// Everything runs under the device monitor, including the 1 s pause after stopping a
		// snapshot stream, so other synchronized calls wait through it. A second call while
		// avThread exists does nothing, and requests other than 1 or 2 return without starting.
		synchronized (this) {
			if (this.avThread == null) {
				this.recvBuffer.clear();
				this.playBuffer.clear();
				if (streamType == 1) {
					if (this.getRealPic) {
						stopGetOnePic();
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					System.out.println("  startAV(..), m_bGetRealPic="
							+ this.getRealPic);
					this.camIndex = camIndex;
					this.streamType = 1;
					this.playbackTime = 0L;
				} else if (streamType == 2) {
					this.camIndex = camIndex;
					this.streamType = 3;
					this.playbackTime = playbackTime;
				} else {
					return;
				}
				this.avThread = new StartAVThread(this);
				this.avThread.start();
			}
		}
	}

	public int stopAV() {
		int nRet = -5000;
		this.playbackPaused = false;
		// The receive and audio flags are cleared first so those threads stop taking data before
		// the stop commands go out. nRet ends up as the result of command 4, replacing the
		// playback stop result.
		if (this.handle >= 0) {
			if (this.audioPlayThread != null) {
				this.audioPlayThread.bPlaying = false;
			}
			if (this.avReceiveThread != null) {
				this.avReceiveThread.bReceiving = false;
			}

			if (this.streamType == 3) {
				nRet = sendPlaybackControl(3);
				System.out
						.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)="
								+ nRet);
			}

			byte[] data = new com.p2p.a.f(this.camIndex).a();

			sendIOCtrl(this.handle, 2, data, data.length, 4);
			try {
				Thread.sleep(4L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			nRet = sendIOCtrl(this.handle, 4, data, data.length, 4);

			synchronized (this) {
				if (this.avThread != null) {
					this.avThread.stopThread();
					this.avThread = null;
				}

				if (this.avReceiveThread != null) {
					this.avReceiveThread.stopThread();
					this.avReceiveThread = null;
				}
				if (this.videoPlayThread != null) {
					this.videoPlayThread.stopThread();
					this.videoPlayThread = null;
				}

				if (this.audioPlayThread != null) {
					this.audioPlayThread.stopThread();
					this.audioPlayThread = null;
				}

				this.recvBuffer.clear();
				this.playBuffer.clear();
			}
		}

		return nRet;
	}

	/**
	 * playBuffer is cleared and a single AudioPlayThread started before command 3 is sent, so the
	 * player is ready when data arrives.
	 */
	public int startSound() {
		int nRet = -5000;
		if (this.handle >= 0) {
			if (!networkAvailable) {
				return nRet;
			}
			synchronized (this) {
				this.playBuffer.clear();
				if (this.audioPlayThread == null) {
					this.audioPlayThread = new AudioPlayThread(this);
					this.audioPlayThread.start();
				}
			}

			byte[] data = new com.p2p.a.f(this.camIndex).a();

			nRet = sendIOCtrl(this.handle, 3, data, data.length, 4);
		}

		return nRet;
	}

	public int stopSound() {
		int nRet = -5000;
		if (this.handle >= 0) {
			byte[] data = new com.p2p.a.f(this.camIndex).a();

			nRet = sendIOCtrl(this.handle, 4, data, data.length, 4);
			synchronized (this) {
				if (this.audioPlayThread != null) {
					this.audioPlayThread.stopThread();
					this.audioPlayThread = null;
				}
			}
			this.playBuffer.clear();
		}

		return nRet;
	}

	/**
	 * The recorder thread starts only if command 19 was written. A failed request leaves
	 * audioRecordThread null so the call can be retried.
	 */
	public int startTalk() {
		int nRet = -5000;
		if ((this.handle >= 0) && (networkAvailable)) {
			if (this.audioRecordThread == null) {
				byte[] data = new com.p2p.a.f(this.camIndex)
						.a();

				nRet = sendIOCtrl(this.handle, 19, data, data.length, 4);
				if (nRet >= 0) {
					this.audioRecordThread = new AudioRecordThread(this);
					this.audioRecordThread.start();
				}
			}
		}
		return nRet;
	}

	public int stopTalk() {
		int nRet = -5000;
		if (this.handle >= 0) {
			byte[] data = new com.p2p.a.f(this.camIndex).a();

			nRet = sendIOCtrl(this.handle, 20, data, data.length, 4);
			if (this.audioRecordThread != null) {
				this.audioRecordThread.stopThread();
				this.audioRecordThread = null;
			}
		}
		return nRet;
	}

	public int startManualRecord() {
		int nRet = -5000;
		if (this.handle >= 0) {
			if (!networkAvailable) {
				return nRet;
			}
			byte[] data = new com.p2p.a.f(this.camIndex).a();

			nRet = sendIOCtrl(this.handle, 41, data, data.length, 4);
		}

		return nRet;
	}

	public int stopManualRecord() {
		int nRet = -5000;
		if (this.handle >= 0) {
			if (!networkAvailable) {
				return nRet;
			}
			byte[] data = new com.p2p.a.f(this.camIndex).a();

			nRet = sendIOCtrl(this.handle, 42, data, data.length, 4);
		}
		return nRet;
	}

	/**
	 * For a get, it clears the four cached flags, then sends command 17 with no payload. For a
	 * set, it sends command 13 with the email byte and command 15 with the event byte in 4-byte
	 * messages.
	 */
	public int sendOnOffValues(boolean get, byte emailNotify, byte eventNotify) {
		int nRet = -5000;
		if ((this.handle < 0) || (!this.sessionKeyOk)) {
			return nRet;
		}
		if (get) {
			this.emailNotifyEnabled = false;
			this.eventNotifyEnabled = false;
			this.gotFrame = false;
			this.overwriteEnabled = false;

			nRet = sendIOCtrl(this.handle, 17, null, 0, 4);
		} else {
			int nRet1 = -5000;
			int nRet2 = -5000;
			byte[] msg = new byte[4];
			Arrays.fill(msg, (byte) 0);

			msg[0] = emailNotify;
			nRet1 = sendIOCtrl(this.handle, 13, msg, msg.length, 4);
			try {
				Thread.sleep(4L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Arrays.fill(msg, (byte) 0);

			msg[0] = eventNotify;
			nRet2 = sendIOCtrl(this.handle, 15, msg, msg.length, 4);
			System.out.println(" sendIOCtrl_on_off(set, .) nRet1=" + nRet1
					+ ", nRet2=" + nRet2);

			// The smaller result wins, so any negative failure is reported. Example: results -3
			// and 24 return -3.
			nRet = Math.min(nRet1, nRet2);
		}
		return nRet;
	}

	/**
	 * Sent only while streamType is 3. Its payload is built from camIndex (passed twice), the
	 * control code and playbackTime.
	 */
	public int sendPlaybackControl(int controlType) {
		int nRet = -5000;
		if ((this.handle < 0) || (!this.sessionKeyOk) || (this.streamType != 3)) {
			return nRet;
		}
		byte[] buf = com.p2p.a.m.a(this.camIndex, this.camIndex,
				controlType, this.playbackTime);
		nRet = sendIOCtrl(this.handle, 7, buf, buf.length, 4);
		return nRet;
	}

	public int sendCommand(int command, byte[] data, int size) {
		if ((this.handle < 0) || (!this.sessionKeyOk)) {
			return -5000;
		}
		return sendIOCtrl(this.handle, command, data, size, 4);
	}

	/**
	 * Does nothing without a session and key, or when the index is unchanged. It stops the old
	 * camera's video (2) and optionally sound (4), then starts the new one (1, and 3 with sound),
	 * with 10 ms gaps. A negative new index only stops the old camera and leaves camIndex as it
	 * was.
	 */
	public void changeCamIndex(int camIndexNew, boolean withSound) {
		if ((this.handle < 0) || (!this.sessionKeyOk)) {
			return;
		}
		System.out
				.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex="
						+ this.camIndex + ",camIndexNew=" + camIndexNew);
		if (this.camIndex == camIndexNew) {
			return;
		}
		if (this.camIndex >= 0) {
			byte[] data = new com.p2p.a.f(this.camIndex)
					.a();
			sendIOCtrl(this.handle, 2, data, data.length, 4);
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (withSound) {
				sendIOCtrl(this.handle, 4, data, data.length, 4);
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (camIndexNew >= 0) {
			this.camIndex = camIndexNew;
			byte[] data = new com.p2p.a.f(this.camIndex)
					.a();
			sendIOCtrl(this.handle, 1, data, data.length, 4);
			if (withSound) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				sendIOCtrl(this.handle, 3, data, data.length, 4);
			}
		}
		System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex="
				+ this.camIndex);
	}

	/**
	 * Returns -1 unless the device type is 3 and no snapshot is running. It returns -2 without a
	 * session or key, or when command 1 fails. Otherwise it starts receive and video threads for
	 * camera 0 and returns 0.
	 */
	public int startGetOnePic() {
		int nRet = -1;
		String log = String.format(
				"  startGetOnePicFromRealStream, 1, m_bGetRealPic=%b, m_handleSession=%d, m_bSessionKeyOk=%b",
				new Object[] { Boolean.valueOf(this.getRealPic),
						Integer.valueOf(this.handle),
						Boolean.valueOf(this.sessionKeyOk) });
		System.out.println(log);
		if ((getDeviceType() != 3) || (this.getRealPic)) {
			return nRet;
		}

		if ((this.handle < 0) || (!this.sessionKeyOk)) {
			nRet = -2;
		} else {
			byte[] data = new com.p2p.a.f(0).a();

			nRet = sendIOCtrl(this.handle, 1, data, data.length, 4);
			if (nRet < 0)
				nRet = -2;
			else {
				this.camIndex = 0;
				this.streamType = 1;
				this.playbackTime = 0L;
				this.getRealPic = true;
				synchronized (this) {
					if (this.avReceiveThread == null) {
						this.avReceiveThread = new AvReceiveThread(this);
						this.avReceiveThread.start();
					}
					if (this.videoPlayThread == null) {
						this.videoPlayThread = new VideoPlayThread(this);
						this.videoPlayThread.start();
					}

				}

				System.out.println("  startGetOnePicFromRealStream, 2");
				nRet = 0;
			}
		}

		return nRet;
	}

	public void stopGetOnePic() {
		System.out.println("  stopGetOnePicFromRealStream, 1");
		// Does nothing unless a snapshot stream is running on an open, keyed session. In that case
		// getRealPic stays as it was.
		if ((!this.getRealPic) || (this.handle < 0) || (!this.sessionKeyOk)) {
			return;
		}
		if (this.avReceiveThread != null) {
			this.avReceiveThread.bReceiving = false;
		}

		byte[] data = new com.p2p.a.f(0).a();

		sendIOCtrl(this.handle, 2, data, data.length, 4);
		synchronized (this) {
			if (this.avReceiveThread != null) {
				this.avReceiveThread.stopThread();
				this.avReceiveThread = null;
			}
			if (this.videoPlayThread != null) {
				this.videoPlayThread.stopThread();
				this.videoPlayThread = null;
			}

			this.recvBuffer.clear();
		}

		this.getRealPic = false;
		System.out.println("  stopGetOnePicFromRealStream, 2");
	}

	// XORs the payload with a rolling key, then AES-encrypts the 16-byte header
	void encryptPacket(byte[] data, int size) {
		// Packets shorter than the 20-byte header are left untouched.
		if (size < 20) {
			return;
		}
		com.p2p.a.c pppp_Header = new com.p2p.a.c();
		pppp_Header.a(data);
		// The value returned after loading the packet into com.p2p.a.c picks the key. Type 3 uses
		// xorKeyB and type 4 uses xorKeyA; other types get no payload XOR but still get header
		// encryption.
		switch (pppp_Header.a()) {
		case 3:
			com.p2p.a.a dcPacket = new com.p2p.a.a();
			dcPacket.a(data, 4);
			if (dcPacket.g() > 0) {
				// Byte 8 lies inside bytes 4-19, which are AES-encrypted below, so the per-packet
				// key travels inside the encrypted header.
				data[8] = this.xorKeyB;
				// & binds tighter than ^, so the next key is byte 0 XOR this key. Example: with
				// byte 0 = 0x10 and key 3, this payload uses 3 and the next packet uses 0x13.
				this.xorKeyB = (byte) (data[0] ^ data[8] & 0xFF);
				for (int i = 20; i < dcPacket.g() + 20; i++) {
					data[i] = (byte) (data[i] ^ data[8] & 0xFF);
				}
			}
			break;
		case 4:
			com.p2p.a.b chPacket = new com.p2p.a.b();
			chPacket.a(data, 4);
			if (chPacket.b() > 0) {
				data[8] = this.xorKeyA;
				this.xorKeyA = (byte) (data[0] ^ data[8] & 0xFF);
				for (int i = 20; i < chPacket.b() + 20; i++) {
					data[i] = (byte) (data[i] ^ data[8] & 0xFF);
				}
			}
			break;
		}

		byte[] encryptOut = new byte[32];
		byte[] pLenSrc = new byte[16];
		Arrays.fill(encryptOut, (byte) 0);
		// Bytes 0-3 stay in clear. If AES_Encrypt returns 0 or less, the header goes out
		// unencrypted while the payload is already XORed.
		System.arraycopy(data, 4, pLenSrc, 0, 16);
		if (AESCodec.AES_Encrypt(128, pLenSrc, 16, this.sessionKey, 16,
				encryptOut) > 0)
			System.arraycopy(encryptOut, 0, data, 4, 16);
	}

	// AES-decrypts the 16-byte header, then undoes the payload XOR; -2 on bad data, -1 on unknown type
	int decryptPacket(int type, byte[] data, int size) {
		// Here data starts at the 16-byte header, with no 4-byte prefix, so the payload begins at
		// 16. AES failure returns -2 with data unchanged.
		int flag = 0;
		switch (type) {
		case 2:
		case 3:
		case 4:
			if (size < 16) {
				flag = -2;
			} else {
				byte[] pLenSrc = new byte[16];
				byte[] outBuf = new byte[32];
				System.arraycopy(data, 0, pLenSrc, 0, 16);

				if (AESCodec.AES_Decrypt(128, pLenSrc, 16, this.sessionKey, 16,
						outBuf) <= 0)
					flag = -2;
				else {
					System.arraycopy(outBuf, 0, data, 0, 16);
					if (type != 4) {
						com.p2p.a.a audioPacket = new com.p2p.a.a();
						audioPacket.a(outBuf, 0);
						byte xorKey = audioPacket.d();
						// The header's payload length plus 16 must equal size; for example, size
						// 116 needs a length of 100. On a mismatch it returns -2, but the first 16
						// bytes have already been replaced by the decrypted header.
						if (audioPacket.g() + 16 != size) {
							flag = -2;
						} else {
							for (int i = 16; i < size; i++) {
								data[i] = (byte) (data[i] ^ xorKey & 0xFF);
							}
							flag = 0;
						}
					} else {
						com.p2p.a.b ackBuffer = new com.p2p.a.b();
						ackBuffer.a(outBuf, 0);
						byte xorKey = ackBuffer.c();
						if (ackBuffer.b() + 16 != size) {
							flag = -2;
						} else {
							for (int i = 16; i < size; i++) {
								data[i] = (byte) (data[i] ^ xorKey);
							}
							flag = 0;
						}
					}

				}
			}
			break;
		default:
			flag = -1;
		}
		return flag;
	}
}
