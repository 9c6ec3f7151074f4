package com.velvalia.app07;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.TextView;

/**
 * Keeps a wait dialog open until stopped, then dismisses it and passes messageWhat to its handler.
 */
class WaitingThread extends Thread {

	final ActivitySettingAdvanced activity;

	public TextView t = null;
	public AlertDialog dialog = null;
	public int messageWhat = 1;
	// Set from the start, so a stop that comes before run() begins is kept.
	private volatile boolean running = true;
	/**
	 * Handler() binds to the looper of the creating thread. These threads are built in click
	 * listeners, so messages are handled on the UI thread.
	 */
	private Handler handler = new WaitingHandler(this);

	public WaitingThread(ActivitySettingAdvanced activity, AlertDialog dialog, TextView textView, int messageWhat) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.t = textView;
		this.messageWhat = messageWhat;
	}

	// Stops waiting and joins the activity's current waiting thread.
	public void stopAndJoin() {
		// join blocks the caller until run() notices the flag, which takes up to one 1000 ms
		// sleep.
		this.running = false;
		if(this.activity.waitingThread != null && this.activity.waitingThread.isAlive()) {
			try {
				this.activity.waitingThread.join();
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}

			// Cleared only when a live thread was joined.
			this.activity.waitingThread = null;
		}
	}

	// Waits until stopped, then closes the dialog and reports messageWhat to the handler.
	@Override
	public void run() {
		while(this.running) {
			try {
				Thread.sleep(1000);
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(this.dialog != null) {
			this.dialog.dismiss();
		}

		// Sent on every exit from the loop, so the handler's branch always runs once the thread is
		// stopped.
		this.handler.sendEmptyMessage(this.messageWhat);
		System.out.println("===ThreadWaiting exit");
	}
}
