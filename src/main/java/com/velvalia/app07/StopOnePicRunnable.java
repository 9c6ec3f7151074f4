/*
 * Stops the one-picture fetch of the MainHandler's pendingDevice whenever the runnable is run.
 */
package com.velvalia.app07;

class StopOnePicRunnable implements Runnable{
	final MainHandler handler;
	StopOnePicRunnable(MainHandler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		// pendingDevice is read when this runs, not when it was posted, so a newer message may
		// have replaced it.
		handler.pendingDevice.stopGetOnePic();
	}
}
