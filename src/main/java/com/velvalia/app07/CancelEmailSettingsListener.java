/*
 * Closes the email settings dialog when Cancel is tapped, so any edits in its fields are discarded
 * without reaching the device.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

class CancelEmailSettingsListener implements View.OnClickListener {

	final EmailSettingsListener owner;
	private final AlertDialog dialog;

	CancelEmailSettingsListener(EmailSettingsListener outerInstance, AlertDialog dialog) {
		super();
		this.owner = outerInstance;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
