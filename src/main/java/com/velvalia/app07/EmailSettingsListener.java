/*
 * Builds and shows the SMTP settings dialog. It fills the fields from the activity's smtpSetting,
 * then wires three listeners that share the same widgets: one for the SSL checkbox, which rewrites
 * the port, one for OK, which validates, sends and saves, and one for Cancel. Each listener that
 * must close the dialog gets the dialog itself.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvalia.squla.R;

// 电子邮件参数设置
class EmailSettingsListener implements View.OnClickListener {

	final ActivitySettingAdvanced activity;

	EmailSettingsListener(ActivitySettingAdvanced activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.txtEmailSetting);
		dialog.setIcon(android.R.drawable.ic_menu_more);
		// The layout is inflated without a parent because setView attaches it to the dialog.
		View content = dialog.getLayoutInflater().inflate(R.layout.setting_adv_email, null);
		dialog.setView(content);
		EditText serverEdit = ((EditText)content.findViewById(R.id.smtp_server));
		EditText portEdit = ((EditText)content.findViewById(R.id.smtp_port));
		EditText userEdit = ((EditText)content.findViewById(R.id.smtp_user));
		EditText passwdEdit = ((EditText)content.findViewById(R.id.smtp_passwd));
		EditText receiverEdit = ((EditText)content.findViewById(R.id.smtp_receiver));
		Button okButton = ((Button)content.findViewById(R.id.btnOK));
		Button cancelButton = ((Button)content.findViewById(R.id.btnCancel));
		final CheckBox sslCheckBox = ((CheckBox)content.findViewById(R.id.smtp_ssl_enable));
		// The listener is attached before setChecked, but setChecked does not count as a click, so
		// the stored port shown below is not replaced by a default.
		sslCheckBox.setOnClickListener(new SslCheckBoxListener(this, sslCheckBox, portEdit));
		sslCheckBox.setChecked(this.activity.smtpSetting.isSslEnabled());
		String server = this.activity.smtpSetting.getServer();
		serverEdit.setText(server);
		int port = this.activity.smtpSetting.getPort();
		// The empty-string concatenation turns the int port into text for the field.
		portEdit.setText("" + port);
		userEdit.setText(this.activity.smtpSetting.getUser());
		passwdEdit.setText(this.activity.smtpSetting.getPassword());
		receiverEdit.setText(this.activity.smtpSetting.getReceiver());

		okButton.setOnClickListener(new SaveEmailSettingsListener(this, serverEdit, portEdit, userEdit, passwdEdit, receiverEdit, sslCheckBox, dialog));
		cancelButton.setOnClickListener(new CancelEmailSettingsListener(this, dialog));
		dialog.show();
	}
}
