package com.velvalia.app07;

import android.view.View;
import android.widget.EditText;

import com.velvalia.squla.R;

import java.util.Arrays;

class AdminPasswordOkListener implements View.OnClickListener {
  final AdminPasswordClickListener adminAction;
  private final EditText passwordField;

  AdminPasswordOkListener(AdminPasswordClickListener adminAction, EditText passwordField) {
    this.adminAction = adminAction;
    this.passwordField = passwordField;
  }

  public void onClick(View v) {
    String adminPwd = passwordField.getText().toString();
    if (adminAction.activity.device != null) {
      byte[] password = adminPwd.getBytes();
      // zero-padded 40-byte buffer holding at most 32 password bytes
      byte[] data = new byte[40];
      Arrays.fill(data, (byte)0);
      // Passwords longer than 32 bytes are cut; 5 bytes fill data[0..4] and the rest stay zero.
      System.arraycopy(password, 0, data, 0, password.length > 32 ? 32 : password.length);
      // A negative return means the send failed; only a successful send clears advancedBlocked,
      // letting the response open advanced settings.
      if (adminAction.activity.device.sendCommand(47, data, data.length) < 0)
        DialogUtil.showMessage(adminAction.activity, adminAction.activity.getText(R.string.toast_fail_send_admin_passwd).toString());
      else
        adminAction.activity.advancedBlocked = false;
    }
  }
}
