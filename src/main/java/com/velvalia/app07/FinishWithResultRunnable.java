/*
 * Sets RESULT_OK on the handler's settings activity and then finishes it; DeviceMessageHandler
 * posts it with a one-second delay.
 */
package com.velvalia.app07;

import android.app.Activity;

class FinishWithResultRunnable implements Runnable {
	
	final DeviceMessageHandler handler;
	
	FinishWithResultRunnable(DeviceMessageHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		this.handler.activity.setResult(Activity.RESULT_OK);
		this.handler.activity.finish();
	}
}
