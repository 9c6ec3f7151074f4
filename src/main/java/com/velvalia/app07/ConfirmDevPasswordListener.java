/*
 * Handles OK in the change-device-password dialog. When the new and confirm fields match, it sends
 * the old and new passwords to the device in a 64-byte request as command 21 and then closes the
 * dialog. The activity's cached devPassword changes only when sendCommand returns a positive
 * value, so a failed send keeps the old cached value. When the fields differ, a message is shown
 * and the dialog stays open.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.velvalia.squla.R;

import java.util.Arrays;

class ConfirmDevPasswordListener implements View.OnClickListener {

	final ModifyDevPasswordListener owner;
	private final EditText oldPassword;
	private final EditText newPassword;
	private final EditText confirmPassword;
	private final AlertDialog dialog;

	ConfirmDevPasswordListener(ModifyDevPasswordListener outerInstance,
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
		// The match test is an exact String.equals, so an empty new password equal to an empty
		// confirmation passes.
		if(newPass.equals(this.confirmPassword.getText().toString())) {
			// With no device, the dialog still closes, but nothing is sent and devPassword is not
			// changed.
			if(this.owner.activity.device != null) {
				// old password at offset 0, new password at offset 32
				byte[] buffer = new byte[64];
				Arrays.fill(buffer, ((byte)0));
				// getBytes uses the platform default charset. Each field holds at most 32 bytes of
				// its password; the bytes after it stay zero.
				byte[] oldBytes = oldPass.getBytes();
				System.arraycopy(oldBytes, 0, buffer, 0, oldBytes.length > 32 ? 32 : oldBytes.length);
				byte[] newBytes = newPass.getBytes();
				System.arraycopy(newBytes, 0, buffer, 32, newBytes.length > 32 ? 32 : newBytes.length);
				if(this.owner.activity.device.sendCommand(21, buffer, buffer.length) > 0) {
					// The plain new text is cached here, not the 32-byte cut that was sent.
					this.owner.activity.devPassword = newPass;
				}
			}

			this.dialog.dismiss();
		}
		else {
			DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_new_passwords_do_not_match).toString());
		}
	}
}
