/*
 * Handles OK in the email settings dialog. It reads every field, fills an empty port with the
 * default that matches the SSL box, and rejects a port that is not a number while keeping the
 * dialog open. With a device present, it packs the values into an SmtpSetting, sends the bytes as
 * command 43, and only after a positive reply parses the same bytes into the activity's
 * smtpSetting. The dialog then closes whether or not the send succeeded.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.p2p.protocol.SmtpSetting;
import com.velvalia.squla.R;

class SaveEmailSettingsListener implements View.OnClickListener {

	final EmailSettingsListener owner;
	private final EditText edtServer;
	private final EditText edtPort;
	private final EditText edtUser;
	private final EditText edtPasswd;
	private final EditText edtReceiver;
	private final CheckBox chkSsl;
	private final AlertDialog dialog;

	SaveEmailSettingsListener(EmailSettingsListener outerInstance,
			EditText server, EditText port, EditText user, EditText passwd,
			EditText receiver, CheckBox sslEnable, AlertDialog dialog) {
		super();
		this.owner = outerInstance;
		this.edtServer = server;
		this.edtPort = port;
		this.edtUser = user;
		this.edtPasswd = passwd;
		this.edtReceiver = receiver;
		this.chkSsl = sslEnable;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String server = this.edtServer.getText().toString();
		String port = this.edtPort.getText().toString();
		String user = this.edtUser.getText().toString();
		String passwd = this.edtPasswd.getText().toString();
		String receiver = this.edtReceiver.getText().toString();

		// default SMTP port depends on SSL
		if(port.length() == 0) {
			if(this.chkSsl.isChecked()) {
				// For example, an empty port with SSL checked becomes "465", and parseInt below
				// yields 465.
				port = "465";
			}
			else {
				port = "25";
			}
		}

		// A port that does not read as a number keeps the dialog open and says so.
		int portNumber;
		try {
			portNumber = Integer.parseInt(port);
		}
		catch(NumberFormatException e) {
			DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_invalid_port).toString());
			return;
		}

		// Without a device the dialog still closes, and nothing is saved locally.
		if(this.owner.activity.device != null) {
			SmtpSetting setting = new SmtpSetting();
			setting.setServer(server, portNumber);
			setting.setSslEnabled(this.chkSsl.isChecked());
			setting.setAccount(user, passwd);
			setting.setReceiver(receiver);
			byte[] data = setting.toBytes();
			if(this.owner.activity.device.sendCommand(43, data, data.length) > 0) {
				// The local copy is rebuilt from the exact bytes sent, so it holds what the device
				// accepted and not the raw field text.
				this.owner.activity.smtpSetting.parse(data, 0);
			}
		}

		this.dialog.dismiss();
	}
}
