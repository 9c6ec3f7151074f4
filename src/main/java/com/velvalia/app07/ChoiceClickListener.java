/*
 * Stores the index of the tapped dialog choice in the owner activity's selectedIndex field and
 * does nothing else.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
	final EventFilterClickListener owner;
	ChoiceClickListener(EventFilterClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		this.owner.activity.selectedIndex = which;
	}
}
