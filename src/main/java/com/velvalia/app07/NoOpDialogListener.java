/*
 * A dialog button handler that does nothing, so pressing the button only lets the dialog dismiss
 * itself as usual.
 */
package com.velvalia.app07;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	
	final LoadProfileClickListener parent;
	
	NoOpDialogListener(LoadProfileClickListener parent) {
		
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
