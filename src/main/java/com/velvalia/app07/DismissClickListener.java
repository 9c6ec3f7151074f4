/*
 * Dismisses the AlertDialog it was built with on any click and sends nothing to the device; the
 * Wi-Fi dialog uses it as its cancel action.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final WifiManageClickListener parent;
	private final AlertDialog dialog;
	
	DismissClickListener(WifiManageClickListener parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
