/*
 * Runs the connect-and-watch loop for one P2PDevice. While no session is open, it reports status
 * 5001, zeroes the session key, waits connectDelay if one is set, then calls PPPP_Connect. On
 * success it starts one RecvIOCtrlThread and resets the retry counters. While a session is open,
 * it sleeps in 250 ms ticks and keeps watching as long as the device is running and either no auth
 * reply has arrived or the key was accepted. The loop ends on stop, on connect results -4, -6 or
 * -8, or on a rejected key, and finally clears device.connectThread.
 */
package com.velvalia.app07;

import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;

import java.util.Arrays;

class ConnectThread extends Thread {
	final P2PDevice device;

	public volatile boolean interruptWait = false;

	ConnectThread(P2PDevice p2pDevice) {
		this.device = p2pDevice;
		// Set before start(), so a stopConnection() that comes before run() begins is kept.
		device.running = true;
	}

	@Override
	public void run() {
		super.run();
		System.out.println("----ThreadConnect going..., m_handleSession="
				+ device.handle);
		// Both waits count 250 ms ticks, so 20 ticks is 5 s. After three failed connects in a row,
		// the retry wait grows to 120 ticks (30 s). nCountConnect is reset only by a successful
		// connect.
		int waitTicks = 20;
		int nCountConnect = 0;
		connectLoop: while (true) {
			if (device.handle >= 0) {
				// session is open: wait, then keep watching unless stopped or auth failed
				int nCount = 0;
				while (nCount < waitTicks) {
					if (!device.running) {
						break connectLoop;
					}
					try {
						Thread.sleep(250L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					nCount++;
				}
				// If authResponded is true and sessionKeyOk is false, the device rejected the key,
				// so the loop breaks instead of waiting again. The handle is left as it is.
				if ((device.running) && ((!device.authResponded) || (device.sessionKeyOk)))
					continue;
				break;
			} else {
				device.connectStatus = 5001;
				device.notifyAV(5001, 0, 0);
				Arrays.fill(device.sessionKey, (byte) 0);

				device.sessionKeyOk = false;
				device.authResponded = false;

				if (device.connectDelay > 0) {
					try {
						Thread.sleep(device.connectDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println("ThreadConnect connecting, "
						+ device.did);
				device.handle = PPPP_APIs.PPPP_Connect(device.did, (byte) 1, 0);
				nCountConnect++;
				if (device.handle >= 0) {
					st_PPPP_Session sInfo = new st_PPPP_Session();
					if (PPPP_APIs.PPPP_Check(device.handle, sInfo) == 0) {
						device.sessionMode = sInfo.getMode();
					}
					// The check and the create happen together under this thread's monitor, so at
					// most one reader is started. A reader already present from an earlier session
					// is kept, not replaced.
					synchronized (this) {
						if (device.ioCtrlThread == null) {
							device.ioCtrlThread = new RecvIOCtrlThread(device);
							device.ioCtrlThread.start();
						}
					}

					waitTicks = 20;
					nCountConnect = 0;
				} else {
					boolean shouldBreak = false;
					// Results -4 and -8 report 5003 and stop the loop. Result -6 reports 5005 and
					// stops. Any other negative result reports 5005 and retries after the wait.
					if ((device.handle == -4) || (device.handle == -8)) {
						device.connectStatus = 5003;
						shouldBreak = true;
					} else {
						device.connectStatus = 5005;
						if (device.handle == -6)
							shouldBreak = true;
						else {
							shouldBreak = false;
						}
					}
					device.notifyAV(device.connectStatus, device.handle, 0);
					System.out
							.println("2, startConn " + device.did + ", nCountConnect="
									+ nCountConnect + ",m_handleSession="
									+ device.handle);
					if (shouldBreak)
						break;
					if (nCountConnect >= 3)
						waitTicks = 120;
					int nCount = 0;
					while (nCount < waitTicks) {
						if (!device.running) {
							break connectLoop;
						}
						// startConnect sets interruptWait to end this wait early so the next
						// attempt starts at once. It is cleared here so it skips only one wait.
						if (interruptWait) {
							interruptWait = false;
							break;
						}
						try {
							Thread.sleep(250L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						nCount++;
					}
				}
			}
		}
		System.out.println("===ThreadConnect exit." + device.did);
		System.out.println("ThreadConnect,nCountConnect=" + nCountConnect
				+ ", m_handleSession=" + device.handle);
		System.out.println("ThreadConnect,m_bRunning=" + device.running
				+ ", m_bAuthRespFromDev=" + device.authResponded
				+ ", m_bSessionKeyOk=" + device.sessionKeyOk);
		
		// With this field cleared, a later startConnect creates a fresh thread instead of only
		// setting interruptWait on this finished one.
		device.connectThread = null;
	}
}
