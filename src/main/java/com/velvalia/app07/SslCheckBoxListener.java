/*
 * Keeps the SMTP port field in step with the SSL checkbox by writing 465 when SSL is on and 25
 * when it is off.
 */
package com.velvalia.app07;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class SslCheckBoxListener implements View.OnClickListener {

	final EmailSettingsListener owner;
	private final CheckBox sslCheckBox;
	private final EditText portEdit;

	SslCheckBoxListener(EmailSettingsListener outerInstance, CheckBox sslCheckBox, EditText portEdit) {
		super();
		this.owner = outerInstance;
		this.sslCheckBox = sslCheckBox;
		this.portEdit = portEdit;
	}

	@Override
	public void onClick(View view) {
		// The checked state has already flipped when onClick runs, so this reads the new state,
		// and any port typed before is overwritten.
		if(this.sslCheckBox.isChecked()) {
			this.portEdit.setText("465");
			return;
		}

		this.portEdit.setText("25");
	}
}
