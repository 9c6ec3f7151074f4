/*
 * Listener for the Cancel button of the firmware update confirmation; it does nothing, because the
 * dialog button closes the dialog itself.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class UpdateFirmwareCancelListener implements DialogInterface.OnClickListener
{
	final UpdateFirmwareListener owner;

	UpdateFirmwareCancelListener(UpdateFirmwareListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
