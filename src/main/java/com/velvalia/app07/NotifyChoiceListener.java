/*
 * Only logs each toggle; the checked state is read later from the list view when OK is pressed.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class NotifyChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final MainMenuCallback parent;

	NotifyChoiceListener(MainMenuCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
		System.out.println("AlertDialog, which=" + which + ", isChecked="
				+ isChecked);
	}
}
