/*
 * Cancel leaves notifyMode and the stored setting untouched; onClick does nothing and the dialog
 * just closes.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class NotifyCancelClickListener implements DialogInterface.OnClickListener {
	final MainMenuCallback parent;

	NotifyCancelClickListener(MainMenuCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
