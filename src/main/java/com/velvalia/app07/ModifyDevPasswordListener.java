/*
 * Opens the change-device-password dialog. It inflates a layout with old, new and confirm fields
 * plus its own OK and Cancel buttons. It passes those widgets and the dialog to
 * ConfirmDevPasswordListener, which sends the change and caches the new password, and to
 * CancelDevPasswordListener.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvalia.squla.R;

class ModifyDevPasswordListener implements View.OnClickListener {

	final ActivitySettingAdvanced activity;

	ModifyDevPasswordListener(ActivitySettingAdvanced activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.dialog_ModifyDevPasswd);
		dialog.setIcon(android.R.drawable.ic_menu_more);
		// The layout brings its own buttons, so the dialog closes only when a listener calls
		// dismiss.
		View content = dialog.getLayoutInflater().inflate(R.layout.modify_dev_passwd, null);
		dialog.setView(content);
		EditText oldPassword = ((EditText)content.findViewById(R.id.edtOldPassword));
		EditText newPassword = ((EditText)content.findViewById(R.id.edtNewPassword));
		EditText confirmPassword = ((EditText)content.findViewById(R.id.edtConfirmPassword));
		Button okButton = ((Button)content.findViewById(R.id.btnOK));
		Button cancelButton = ((Button)content.findViewById(R.id.btnCancel));
		// The dialog itself is passed on so that OK can close it after a valid entry.
		okButton.setOnClickListener(new ConfirmDevPasswordListener(this, oldPassword, newPassword, confirmPassword, dialog));
		cancelButton.setOnClickListener(new CancelDevPasswordListener(this, dialog));
		dialog.show();
	}
}
