/*
 * Closes the change-device-password dialog when Cancel is tapped; nothing is sent to the device,
 * and the stored owner is not read.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

class CancelDevPasswordListener implements View.OnClickListener {

	final ModifyDevPasswordListener owner;
	private final AlertDialog dialog;

	CancelDevPasswordListener(ModifyDevPasswordListener outerInstance, AlertDialog dialog) {
		super();
		this.owner = outerInstance;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
