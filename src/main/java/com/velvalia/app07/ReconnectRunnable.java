package com.velvalia.app07;

class ReconnectRunnable implements Runnable{
	final MainHandler handler;
	ReconnectRunnable(MainHandler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		// pendingDevice is read when this runs, not when it was posted, so a newer message may
		// have replaced it.
		handler.pendingDevice.stopGetOnePic();
	}
}
