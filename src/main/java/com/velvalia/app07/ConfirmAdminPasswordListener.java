/*
 * Handles OK in the change-admin-password dialog. When the new and confirm fields match, it packs
 * the old and new passwords into one 64-byte request, sends it to the device as command 49, and
 * closes the dialog. When they differ, it shows a message and leaves the dialog open so the user
 * can correct the entries. The result of sendCommand is not checked, and nothing is stored in the
 * activity.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.velvalia.squla.R;

import java.util.Arrays;

class ConfirmAdminPasswordListener implements View.OnClickListener {

	final ModifyAdminPasswordListener owner;
	private final EditText oldPassword;
	private final EditText newPassword;
	private final EditText confirmPassword;
	private final AlertDialog dialog;

	ConfirmAdminPasswordListener(ModifyAdminPasswordListener outerInstance,
			EditText oldPassword, EditText newPassword,
			EditText confirmPassword, AlertDialog dialog) {
		super();
		this.owner = outerInstance;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.confirmPassword = confirmPassword;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String oldPass = this.oldPassword.getText().toString();
		String newPass = this.newPassword.getText().toString();
		String confirmPass = this.confirmPassword.getText().toString();
		// The comparison is exact and case-sensitive, so two empty fields count as a match.
		if(newPass.equals(confirmPass)) {
			// With no device connected nothing is sent, yet the dialog still closes below.
			if(this.owner.activity.device != null) {
				// old password at offset 0, new password at offset 32
				byte[] buffer = new byte[64];
				Arrays.fill(buffer, ((byte)0));
				// Same layout as the device request: the old password starts at byte 0, the new
				// one at byte 32, each cut to 32 bytes, and the rest stays zero.
				byte[] oldBytes = oldPass.getBytes();
				System.arraycopy(oldBytes, 0, buffer, 0, oldBytes.length > 32 ? 32 : oldBytes.length);
				byte[] newBytes = newPass.getBytes();
				System.arraycopy(newBytes, 0, buffer, 32, newBytes.length > 32 ? 32 : newBytes.length);
				// All 64 bytes are always sent, however short the passwords are.
				this.owner.activity.device.sendCommand(49, buffer, buffer.length);
			}
			this.dialog.dismiss();
		}
		else {
			DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_new_passwords_do_not_match).toString());
		}
	}
}
