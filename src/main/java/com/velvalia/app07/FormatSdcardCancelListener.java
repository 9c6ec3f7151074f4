/*
 * Listener for the Cancel button of the format confirmation; it does nothing, because the
 * AlertDialog button closes the dialog itself.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class FormatSdcardCancelListener implements DialogInterface.OnClickListener {

	final FormatSdcardListener owner;

	FormatSdcardCancelListener(FormatSdcardListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
