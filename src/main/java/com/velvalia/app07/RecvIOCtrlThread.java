/*
 * Reads control messages from channel 0 of the camera session in a loop. Each message is a 4-byte
 * head and then a body whose type and size come from that head; a size over 5120 bytes ends the
 * loop. Type 1 bodies go to handleAuth. Any other type goes through camera.decryptPacket, and
 * handleIOCtrl then passes its payload to camera.notifyData or notifyAV. Read results -11 to -14
 * set connectStatus to 5006 and stop the loop, after which the camera's play and receive threads
 * are told to stop.
 */
package com.velvalia.app07;

import com.decoder.util.AESCodec;
import com.p2p.pppp_api.PPPP_APIs;

import java.util.Arrays;

/**
 * IO控制消息接收线程（ThreadRecvIOCtrl）。
 */
class RecvIOCtrlThread extends Thread {
	final P2PDevice camera;  // 当前摄像头设备对象

	/**
	 * 构造方法
	 */
	RecvIOCtrlThread(P2PDevice camera) {
		this.camera = camera;
		// Set before start(), so a stopThread() that comes before run() begins is kept.
		this.running = true;
		// Both buffers hold 5120 bytes, the same 5 * 1024 cap run puts on a body, so a body that
		// passes that check fits in either one.
		this.recvBuf = new byte[5120];
		this.tmpBuf = new byte[5120];
		// Passed to readPacket as sizeRef: run writes the wanted size here, and readPacket writes
		// -2 into it when it gives up after the thread is stopped.
		this.recvSizeHolder = new int[1];
		this.ioType = 0;
		this.result = 0;
		this.sizeBuf = new int[1];  // PPPP_Read 的缓冲区大小参数（int[1]）
		this.streamHeadParser = new com.p2p.a.c();
		this.ioCtrlHeadParser = new com.p2p.a.b();
	}

	byte[] recvBuf;  // 接收数据缓冲区（大小为5*1024）
	int[] recvSizeHolder;  // 接收数据大小
	byte[] tmpBuf;  // 临时接收缓冲区
	com.p2p.a.c streamHeadParser;  // 流头解析器（AVStreamIOHead）
	int ioType;  // 当前流IO类型
	com.p2p.a.b ioCtrlHeadParser;  // IO 控制头解析器
	int result;  // 读取结果
	volatile boolean running;  // 运行标志
	int[] sizeBuf;  // PPPP_Read 的缓冲区大小参数（int[1]）

	/**
	 * 循环读取指定大小的数据。
	 *
	 * @param handle     会话句柄
	 * @param channel    通道
	 * @param buf        目标缓冲区
	 * @param sizeRef    期望读取的字节数
	 * @param timeoutMs  读取超时时间（毫秒）
	 * @return 最后一次 PPPP_Read 的返回值，负数表示错误
	 */
	int readPacket(int handle, byte channel, byte[] buf, int[] sizeRef, int timeoutMs) {
		int totalRead = 0;
		int ret = -1;
		int retryCount = 0;

		// Each pass asks only for the bytes still missing, and the code takes sizeBuf[0] after the
		// call as the count delivered, copying that many from tmpBuf into buf at offset totalRead.
		// For example, wanting 4 and getting 4 leaves totalRead at 4 and the loop ends.
		while (totalRead < sizeRef[0]) {
			sizeBuf[0] = sizeRef[0] - totalRead;
			ret = PPPP_APIs.PPPP_Read(handle, channel, tmpBuf, sizeBuf, timeoutMs);
			System.arraycopy(tmpBuf, 0, buf, totalRead, sizeBuf[0]);
			totalRead += sizeBuf[0];

			// While running, only -3 leads to another read; any other return, success included,
			// ends the loop after this read even if totalRead is still short.
			if (running) {
				if (ret == -3) {
					// 返回 -3 时继续读取
					continue;
				}
			} else {
				// 线程停止后，连续两次读取失败即退出
				if (ret == 0) {
					retryCount = 0;
				} else {
					retryCount++;
				}
				if (retryCount < 2) {
					continue;
				}
				// After two failing reads in a row, -2 in recvSizeHolder makes run skip its size >
				// 0 branch, and -3 is returned in place of the last code.
				recvSizeHolder[0] = -2;
				ret = -3;
			}
			break;
		}
		return ret;
	}

	/**
	 * 停止线程并等待其结束（stopThread）。
	 */
	public void stopThread() {
		// run tests this flag only after a whole head and body pass, and readPacket keeps reading
		// after a stop until two reads fail, so join can wait through reads still in progress.
		this.running = false;
		try {
			if (this.isAlive()) {
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println(" ThreadRecvIOCtrl, stopThread()");
		} catch (NullPointerException e) {
			// ignore
		}
	}

	/**
	 * 处理设备认证相关 IO 控制报文（myDoAuth）。
	 *
	 * @param handle    会话句柄
	 * @param authData  认证数据缓冲区
	 */
	void handleAuth(int handle, byte[] authData) {
		// authReq.a() picks the case, and the 16 bytes at offset 16 of authData are the input for
		// both the encrypt case and the decrypt case.
		com.p2p.a.d authReq = new com.p2p.a.d();
		authReq.a(authData);
		System.out.println("myDoAuth, AuthType=" + authReq.a());

		switch (authReq.a()) {
			case 1:  // 认证请求
			{
				// 以 viewPassword 为密钥，用 AES-128 加密设备发来的 16 字节数据
				byte[] cipherKey = new byte[32];
				byte[] outputKey = camera.viewPassword.getBytes();
				byte[] input = new byte[20];

				Arrays.fill(cipherKey, (byte) 0);
				System.arraycopy(authData, 16, input, 0, 16);

				// The key length is the byte count that getBytes() gives for the password. Only a
				// positive result sends the first 16 bytes of cipherKey back as IO control type 2;
				// otherwise nothing is sent.
				int encryptResult = AESCodec.AES_Encrypt(128, input, 16, outputKey, outputKey.length, cipherKey);
				if (encryptResult > 0) {
					camera.sendIOCtrl(camera.handle, 2, cipherKey, 16, 1);
				}
				break;
			}
			case 3:  // 认证成功
			{
				System.out.println("AUTH_TYPE_OK, " + camera.did);
				// The session key is decrypted only when authReq.b() is at least 16. A positive
				// result sets sessionKeyOk, which StartAVThread reads to decide whether to start
				// the AV threads.
				if(authReq.b() >= 16){
					byte[] key = camera.viewPassword.getBytes();
					byte[] input = new byte[20];
					System.arraycopy(authData, 16, input, 0, 16);
					// 解密设备传来的 sessionKey
					int decryptResult = AESCodec.AES_Decrypt(128, input, 16, key, key.length, camera.sessionKey);
					if (decryptResult > 0) {
						camera.sessionKeyOk = true;
						camera.connectStatus = 5007;
						camera.notifyAV(5007, camera.handle, 0);
					}
				}
				// Set whether or not decryption worked, so StartAVThread leaves its wait loop
				// either way and then chooses its path by sessionKeyOk.
				camera.authResponded = true;  // 认证响应完毕标志

				int onOffResult = camera.sendOnOffValues(true, (byte) 0, (byte) 0);
				System.out.println("  sendIOCtrl_on_off(get,.)=" + onOffResult);
				// Devices whose deviceUid starts with devicePrefix get the model string set here.
				// All others are sent IO control type 5 with four zero bytes after an 8 ms pause.
				if(camera.deviceUid.startsWith(P2PDevice.devicePrefix)){
					camera.deviceModel = "DWS";
				}else{
					try {
						Thread.sleep(8L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] searchBuf = new byte[4];
					Arrays.fill(searchBuf, (byte) 0);
					camera.sendIOCtrl(camera.handle, 5, searchBuf, searchBuf.length, 4);
				}
				break;
			}
			case 4:  // 认证失败
			{
				System.out.println("AUTH_TYPE_FAILED, " + camera.did);
				camera.connectStatus = 5004;
				camera.notifyAV(5004, camera.handle, 0);
				// This also ends StartAVThread's wait, and with sessionKeyOk false that thread
				// sets 5004 again when a handle exists.
				camera.authResponded = true;  // 认证响应完毕标志
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 处理 IO 控制消息（myDoIOCtrl）。数据位于 16 字节头之后。
	 *
	 * @param handle   会话句柄
	 * @param ioData   IO 控制数据缓冲区
	 */
	void handleIOCtrl(int handle, byte[] ioData) {
		// The head is parsed from offset 0 and its payload starts at offset 16. Here ioData is
		// run's whole 5120-byte recvBuf, so the check below caps the payload size b() at 5120 - 16
		// = 5104.
		com.p2p.a.b ioCtrlHead = new com.p2p.a.b();
		ioCtrlHead.a(ioData, 0);
		System.out.println("RecvIOCtrl myDoIOCtrl(..) IOCtrlType=" + ioCtrlHead.a()
				+ " pIODataSize=" + ioData.length);
		if (ioCtrlHead.b() > ioData.length - 16) {
			System.out.println("RecvIOCtrl myDoIOCtrl(..) DataSize=" + ioCtrlHead.b()
					+ " exceeds pIODataSize=" + ioData.length);
			return;
		}

		// Each case has its own minimum payload size; a shorter message is dropped without notice,
		// and a type not listed is ignored. Accepted payloads are copied out so the receiver keeps
		// bytes that the next read into recvBuf does not overwrite.
		switch (ioCtrlHead.a()) {
			case 0x00:  // PUSH_CamIndex
				if (ioCtrlHead.b() >= 4) {
					// The int in the payload's first four bytes, at offset 16, goes out as the
					// third argument of notifyAV with code 5113.
					int camIndex = ByteUtils.readInt(ioData, 16);
					System.out.println("AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + camIndex);
					camera.notifyAV(5113, 0, camIndex);
				}
				break;

			case 0x06:  // DEVINFO_RESP
				// Needs at least 56 bytes. The model parsed from the copy is stored on
				// camera.deviceModel before listeners get the raw payload.
				if (ioCtrlHead.b() >= 56) {
					byte[] devInfo = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, devInfo, 0, ioCtrlHead.b());
					com.p2p.a.g info = new com.p2p.a.g();
					info.a(devInfo, 0);
					camera.deviceModel = info.a();
					System.out.println("IOCTRL_TYPE_DEVINFO_RESP, strModelOfDevInfo=" + camera.deviceModel);
					camera.notifyData(6, devInfo);
				}
				break;

			case 0x08:  // RECORD_PLAYCONTROL_RESP
				System.out.println("P2PDev, IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP");
				System.out.println(" stIOCtrlHead.getDataSize()=" + ioCtrlHead.b());
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 12) {
					byte[] controlResp = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, controlResp, 0, ioCtrlHead.b());
					camera.notifyData(8, controlResp);
				}
				break;

			case 0x0b:  // LISTEVENT_RESP（事件列表响应）
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 12) {
					byte[] eventListData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, eventListData, 0, ioCtrlHead.b());
					camera.notifyData(0x0b, eventListData);
					System.out.println("LISTEVENT RESP DataSize=" + eventListData.length);
				}
				break;

			case 0x0c:
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 24) {
					byte[] statusData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, statusData, 0, ioCtrlHead.b());
					// Type 0x0c, like 0x30, also adds one to camera.totalEvents for each accepted
					// message.
					camera.totalEvents++;
					camera.notifyData(0x0c, statusData);
				}
				break;

			case 0x12:  // GET_ON_OFF_VALUE_RESP
				System.out.println(" IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP, stIOCtrlHead.getDataSize()="
						+ ioCtrlHead.b());
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 8) {
					// The four flags are read straight from payload bytes 0 to 3 (offsets 16 to
					// 19), with nonzero meaning true. Listeners get null because the values now
					// live on camera.
					camera.emailNotifyEnabled = (ioData[16] != 0);
					camera.eventNotifyEnabled = (ioData[17] != 0);
					camera.gotFrame = (ioData[18] != 0);
					camera.overwriteEnabled = (ioData[19] != 0);
					System.out.println(" IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP,email=" + camera.emailNotifyEnabled
							+ ",event=" + camera.eventNotifyEnabled + ",m_bAutoDelRec=" + camera.overwriteEnabled);
					camera.notifyData(0x12, null);
				}
				break;

			case 0x16:
				if (ioCtrlHead.b() >= 8) {
					byte[] viewPasswordData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, viewPasswordData, 0, ioCtrlHead.b());
					camera.notifyData(0x16, viewPasswordData);
				}
				break;

			case 0x1a:
				if (ioCtrlHead.b() >= 8) {
					byte[] videoSettingData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, videoSettingData, 0, ioCtrlHead.b());
					camera.notifyData(0x1a, videoSettingData);
				}
				break;

			case 0x1e:
				if (ioCtrlHead.b() >= 4) {
					byte[] setWifiData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, setWifiData, 0, ioCtrlHead.b());
					camera.notifyData(0x1e, setWifiData);
				}
				break;

			case 0x1c:
				if (ioCtrlHead.b() >= 4) {
					byte[] wifiListData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, wifiListData, 0, ioCtrlHead.b());
					camera.notifyData(0x1c, wifiListData);
				}
				break;

			case 0x22:
				if (ioCtrlHead.b() >= 8) {
					byte[] motionDetectData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, motionDetectData, 0, ioCtrlHead.b());
					camera.notifyData(0x22, motionDetectData);
				}
				break;

			case 0x28:
				if (ioCtrlHead.b() >= 8) {
					byte[] formatData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, formatData, 0, ioCtrlHead.b());
					camera.notifyData(0x28, formatData);
				}
				break;

			case 0x2e:
				if (ioCtrlHead.b() >= 264) {
					byte[] smtpData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, smtpData, 0, ioCtrlHead.b());
					camera.notifyData(0x2e, smtpData);
				}
				break;

			case 0x30:
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 8) {
					byte[] adminCheckData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, adminCheckData, 0, ioCtrlHead.b());
					camera.totalEvents++;
					camera.notifyData(0x30, adminCheckData);
				}
				break;

			case 0x32:
				if (ioCtrlHead.b() >= 8) {
					byte[] adminPasswordData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, adminPasswordData, 0, ioCtrlHead.b());
					camera.notifyData(0x32, adminPasswordData);
				}
				break;

			case 0x39:
				if (ioCtrlHead.b() >= 16) {
					byte[] respData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, respData, 0, ioCtrlHead.b());
					camera.notifyData(0x39, respData);
				}
				break;

			case 0x6B:
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 12) {
					byte[] removeEventsData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, removeEventsData, 0, ioCtrlHead.b());
					camera.notifyData(0x6b, removeEventsData);
				}
				break;

			case 0x6D:
				if (ioCtrlHead.b() > 0 && ioCtrlHead.b() >= 12) {
					byte[] removeEventData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, removeEventData, 0, ioCtrlHead.b());
					camera.notifyData(0x6d, removeEventData);
				}
				break;

			case 0x6F:  // UPGRADE_FIRMWARE_RESP
				System.out.println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + ioCtrlHead.b());
				if (ioCtrlHead.b() >= 8) {
					byte[] upgradeFwData = new byte[ioCtrlHead.b()];
					System.arraycopy(ioData, 16, upgradeFwData, 0, ioCtrlHead.b());
					camera.notifyData(0x6f, upgradeFwData);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 线程主循环。
	 */
	@Override
	public void run() {
		super.run();
		System.out.println("----ThreadRecvIOCtrl going..." + this.camera.did);

		while (true) {
			// 读取流头（AVStreamIOHead，长度=4）
			recvSizeHolder[0] = 4;
			this.result = readPacket(camera.handle, (byte) 0, recvBuf, recvSizeHolder, 500);
			System.out.println("RecvIOCtrl Recv1 AVStreamIOHead: nRet=" + this.result
					+ " pIOData[0]-[3]=" + recvBuf[0] + "," + recvBuf[1] + "," + recvBuf[2] + "," + recvBuf[3]);

			// These four codes end the loop, passing 5006 and the code to notifyAV. Any other
			// result, including other negatives, falls through, and the head is still parsed while
			// recvSizeHolder[0] stays positive.
			if (this.result == -13) {
				camera.connectStatus = 5006;
				camera.notifyAV(5006, this.result, 0);
				System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + camera.did);
				break;
			} else if (this.result == -12) {
				camera.connectStatus = 5006;
				camera.notifyAV(5006, this.result, 0);
				System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + camera.did);
				break;
			} else if (this.result == -14) {
				camera.connectStatus = 5006;
				camera.notifyAV(5006, this.result, 0);
				System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
				break;
			} else if (this.result == -11) {
				camera.connectStatus = 5006;
				camera.notifyAV(5006, this.result, 0);
				System.out.println("ThreadRecvAVData: invalid_session! " + this.result);
				break;
			}

			if (recvSizeHolder[0] > 0) {
				// 解析流头获取后续数据大小
				streamHeadParser.a(recvBuf);
				this.ioType = streamHeadParser.a();
				recvSizeHolder[0] = streamHeadParser.b();
				// A size over 5120 would not fit recvBuf, so the loop ends with 5006 instead of
				// reading the body.
				if (recvSizeHolder[0] > 5 * 1024) {
					camera.connectStatus = 5006;
					camera.notifyAV(5006, this.result, 0);
					System.out.println("====ThreadRecvIOCtrl, 1 nRecvSize>1*1024, nCurStreamIOType=" + this.ioType);
					break;
				}

				// 读取控制消息体
				this.result = readPacket(camera.handle, (byte) 0, recvBuf, recvSizeHolder, 500);
				System.out.println("RecvIOCtrl Recv2 I/O Ctrl: nRet=" + this.result
						+ " nCurStreamIOType=" + this.ioType + " nRecvSize=" + recvSizeHolder[0]);

				if (this.result == -13) {
					camera.connectStatus = 5006;
					camera.notifyAV(5006, this.result, 0);
					System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + camera.did);
					break;
				} else if (this.result == -12) {
					camera.connectStatus = 5006;
					camera.notifyAV(5006, this.result, 0);
					System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + camera.did);
					break;
				} else if (this.result == -14) {
					camera.connectStatus = 5006;
					camera.notifyAV(5006, this.result, 0);
					System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				} else if (this.result == -11) {
					camera.connectStatus = 5006;
					camera.notifyAV(5006, this.result, 0);
					System.out.println("ThreadRecvAVData: invalid_session! " + this.result);
					break;
				}

				if (recvSizeHolder[0] > 0) {
					if (recvSizeHolder[0] > 5 * 1024) {
						camera.connectStatus = 5006;
						camera.notifyAV(5006, this.result, 0);
						System.out.println("====ThreadRecvIOCtrl, 2 nRecvSize>1*1024, nCurStreamIOType=" + this.ioType);
						break;
					}

					// Auth bodies (type 1) go to handleAuth without decryption. Every other type
					// must pass camera.decryptPacket, a negative result drops the message, and
					// handleIOCtrl then reads the same recvBuf.
					if (this.ioType == 1) {
						// 认证相关 IO 控制
						handleAuth(camera.handle, recvBuf);
					} else {
						// 解密 IO 控制数据
						int decryptResult = camera.decryptPacket(this.ioType, recvBuf, recvSizeHolder[0]);
						if (decryptResult < 0) {
							System.out.println("ThreadRecvIOCtrl, n=" + decryptResult);
						} else {
							// 处理 IO 控制消息
							handleIOCtrl(camera.handle, recvBuf);
						}
					}
				}
			}

			// Checked once per pass, so clearing either flag stops the thread only after the
			// current reads return.
			if (!camera.running || !this.running) {
				break;
			}
		}

		// Clearing these flags asks the play and receive threads to stop; a null field is skipped.
		try {
			if (camera.audioPlayThread != null) {
				camera.audioPlayThread.bPlaying = false;
			}
			if (camera.videoPlayThread != null) {
				camera.videoPlayThread.bRunning = false;
			}
			if (camera.avReceiveThread != null) {
				camera.avReceiveThread.bReceiving = false;
			}
		} catch (NullPointerException e) {
			// ignore
		}

		System.out.println("===ThreadRecvIOCtrl exit." + camera.did);
	}
}
