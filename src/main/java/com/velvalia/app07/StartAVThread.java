/*
 * Waits for the auth exchange that RecvIOCtrlThread handles. If sessionKeyOk was set, it starts
 * the receive and video threads and asks the device for data with IO control type 1; otherwise it
 * reports a failure status. It clears camera.avThread when done.
 */
package com.velvalia.app07;

/**
 * 启动音视频线程（ThreadStartAV）。
 * <p>
 * 等待认证结果，认证通过后启动音视频相关线程并请求设备发送数据。
 */
class StartAVThread extends Thread {
	final P2PDevice camera;  // 当前摄像头设备对象

	/**
	 * 构造方法
	 */
	StartAVThread(P2PDevice camera) {
		this.camera = camera;
		// Set before start(), so a stopThread() that comes before run() begins is kept.
		this.running = true;
	}

	volatile boolean running;  // 线程运行标志

	/**
	 * 停止线程并等待其结束（stopThread）。
	 */
	public void stopThread() {
		this.running = false;
		try {
			if (this.isAlive()) {
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println(" ThreadStart, 2, stopThread()");
		} catch (NullPointerException e) {
			// ignore
		}
	}

	/**
	 * 线程主循环。
	 */
	@Override
	public void run() {
		super.run();
		System.out.println("----ThreadStartAV going...");

		int waitLoop = 0;
		// With a handle of 0 or more the loop goes round again at once, with no sleep and no
		// count, so the limit of 1000 sleeps of 10 ms applies only while no handle exists.
		while (this.running) {
			// With networkAvailable false, 5002 is reported and the wait ends at once.
			if (!P2PDevice.networkAvailable) {
				camera.notifyAV(5002, 0, 0);
				break;
			}
			if (camera.authResponded) {
				break;
			}
			// 会话已建立，等待认证结果
			if (camera.handle >= 0) {
				continue;
			}
			// A connectStatus from 5002 to 5005 is passed to notifyAV as it stands, and the wait
			// ends.
			if (camera.connectStatus > 5001 && camera.connectStatus <= 5005) {
				camera.notifyAV(camera.connectStatus, 0, 0);
				break;
			}

			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			++waitLoop;
			if (waitLoop >= 1000) {
				break;
			}
		}

		if (camera.sessionKeyOk) {
			// 认证通过后启动音视频处理线程
			synchronized (this) {
				// Each thread is created only if its field is null, so repeated runs do not start
				// duplicates.
				if (camera.avReceiveThread == null) {
					camera.avReceiveThread = new AvReceiveThread(camera);
					camera.avReceiveThread.start();
				}
				if (camera.videoPlayThread == null) {
					camera.videoPlayThread = new VideoPlayThread(camera);
					camera.videoPlayThread.start();
				}
			}

			// 请求设备发送数据
			byte[] buf = new com.p2p.a.f(camera.camIndex).a();
			int result = camera.sendIOCtrl(camera.handle, 1, buf, buf.length, 4);
			if (result < 0) {
				camera.connectStatus = 5005;
				camera.notifyAV(camera.connectStatus, result, 0);
			}

			if (camera.streamType == 3) {
				camera.sendPlaybackControl(0);
			}
		} else {
			// A handle of 0 or more means a session was opened but no session key was obtained,
			// reported as 5004; no handle gives 5005.
			if (camera.handle >= 0) {
				camera.connectStatus = 5004;
			} else {
				camera.connectStatus = 5005;
			}
			camera.notifyAV(camera.connectStatus, 0, 0);
		}

		System.out.println("===ThreadStartAV exit.");
		camera.avThread = null;
	}
}
