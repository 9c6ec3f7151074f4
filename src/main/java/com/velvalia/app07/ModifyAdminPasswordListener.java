/*
 * Opens the change-admin-password dialog. It inflates a layout with old, new and confirm fields
 * plus OK and Cancel buttons. It then hands those widgets and the dialog to
 * ConfirmAdminPasswordListener, which checks and sends the change, and to
 * CancelAdminPasswordListener, which only closes the dialog.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvalia.squla.R;

class ModifyAdminPasswordListener implements View.OnClickListener {

	final ActivitySettingAdvanced activity;

	ModifyAdminPasswordListener(ActivitySettingAdvanced activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.dialog_ModifyAdminPasswd);
		dialog.setIcon(android.R.drawable.ic_menu_more);
		// The custom layout carries its own OK and Cancel buttons instead of the dialog's built-in
		// buttons, so closing the dialog depends on the two listeners calling dismiss.
		View content = dialog.getLayoutInflater().inflate(R.layout.modify_admin_passwd, null);
		dialog.setView(content);
		EditText oldPassword = ((EditText)content.findViewById(R.id.edtOldPassword));
		EditText newPassword = ((EditText)content.findViewById(R.id.edtNewPassword));
		EditText confirmPassword = ((EditText)content.findViewById(R.id.edtConfirmPassword));
		Button okButton = ((Button)content.findViewById(R.id.btnOK));
		Button cancelButton = ((Button)content.findViewById(R.id.btnCancel));
		// The same dialog instance is passed on so that a successful OK can close it.
		okButton.setOnClickListener(new ConfirmAdminPasswordListener(this, oldPassword, newPassword, confirmPassword, dialog));
		cancelButton.setOnClickListener(new CancelAdminPasswordListener(this, dialog));
		dialog.show();
	}
}
