/*
 * Runs when the user confirms a firmware update. It sends command 110 with 256 zero bytes, resets
 * fwUpdateResult, then replaces any running WaitingThread with one using messageWhat 2 behind a
 * wait dialog. WaitingHandler later reads fwUpdateResult to choose what to show. Without a device
 * it does nothing.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.velvalia.squla.R;

import java.util.Arrays;

class UpdateFirmwareConfirmListener implements DialogInterface.OnClickListener {

	final UpdateFirmwareListener owner;

	UpdateFirmwareConfirmListener(UpdateFirmwareListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if(this.owner.activity.device != null) {
			byte[] request = new byte[64 * 4];
			Arrays.fill(request, ((byte)0));
			this.owner.activity.device.sendCommand(110, request, request.length);

			AlertDialog waitDialog = new AlertDialog.Builder(this.owner.activity).create();
			LayoutInflater inflater = waitDialog.getLayoutInflater();
			View content = inflater.inflate(R.layout.loading_dlgwait, null);
			waitDialog.setView(content);

			// Reset before waiting; in WaitingHandler -1 & 0xff is 255, which matches no case, so
			// an unchanged result shows nothing.
			this.owner.activity.fwUpdateResult = -1;
			if (this.owner.activity.waitingThread != null) {
				this.owner.activity.waitingThread.stopAndJoin();
			}
			// Message code 2 selects the firmware branch in WaitingHandler.
			this.owner.activity.waitingThread = new WaitingThread(this.owner.activity, waitDialog, null, 2);
			this.owner.activity.waitingThread.start();

			waitDialog.show();
		}
	}
}
