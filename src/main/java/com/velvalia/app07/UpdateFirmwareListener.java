/*
 * Asks the user to confirm a firmware update, using an alert with OK and Cancel buttons.
 * UpdateFirmwareConfirmListener starts the update, and Cancel is a no-op.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

import com.velvalia.squla.R;

/**
 * 固件升级。
 */
class UpdateFirmwareListener implements View.OnClickListener {

	final ActivitySettingAdvanced activity;

	UpdateFirmwareListener(ActivitySettingAdvanced activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder = builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder = builder.setTitle(this.activity.getText(R.string.tips));
		builder = builder.setMessage(this.activity.getText(R.string.tips_updatefw_confirm));
		CharSequence okText = this.activity.getText(R.string.btn_ok);
		builder = builder.setPositiveButton(okText, new UpdateFirmwareConfirmListener(this));

		CharSequence cancelText = this.activity.getText(R.string.btn_cancel);
		builder.setNegativeButton(cancelText, new UpdateFirmwareCancelListener(this));
		// show() builds and displays the dialog in one step.
		builder.show();
	}
}
