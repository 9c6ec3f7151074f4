/*
 * Runs when the user confirms the SD card format. It sends command 39 with 8 zero bytes, then
 * shows a wait dialog. It also stops any previous WaitingThread and starts a new one with
 * messageWhat 1, so WaitingHandler later reports the format outcome from formatResult. Without a
 * connected device it does nothing.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.velvalia.squla.R;

import java.util.Arrays;

class FormatSdcardConfirmListener implements DialogInterface.OnClickListener {

	final FormatSdcardListener owner;

	FormatSdcardConfirmListener(FormatSdcardListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if(this.owner.activity.device != null) {
			byte[] request = new byte[8];
			Arrays.fill(request, ((byte)0));
			this.owner.activity.device.sendCommand(39, request, request.length);

			AlertDialog waitDialog = new AlertDialog.Builder(this.owner.activity).create();
			LayoutInflater inflater = waitDialog.getLayoutInflater();
			View content = inflater.inflate(R.layout.loading_dlgwait, null);

			waitDialog.setView(content);
			// stopAndJoin blocks until the old thread ends and clears the field, so only one
			// waiting thread is ever tied to the activity.
			if (this.owner.activity.waitingThread != null){
				this.owner.activity.waitingThread.stopAndJoin();
			}

			// The null TextView and message code 1 select the SD card format branch in
			// WaitingHandler.
			this.owner.activity.waitingThread = new WaitingThread(this.owner.activity, waitDialog, null, 1);
			this.owner.activity.waitingThread.start();

			waitDialog.show();
		}
	}
}
