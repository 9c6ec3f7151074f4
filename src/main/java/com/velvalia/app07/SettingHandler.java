/*
 * Handles device messages for the settings screen. Code 18 loads the device's email and event
 * notification flags into their check boxes and enables them; SaveConfirmListener sends those
 * flags only while both boxes are enabled. Code 48 is the reply to a sent admin password.
 */
package com.velvalia.app07;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velvalia.squla.R;

class SettingHandler extends Handler {
  final ActivitySetting activity;

  SettingHandler(ActivitySetting activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 18:
      activity.emailCheck.setChecked(activity.device.isEmailNotifyEnabled());
      activity.eventNotifyCheck.setChecked(activity.device.isEventNotifyEnabled());
      activity.emailCheck.setEnabled(true);
      activity.eventNotifyCheck.setEnabled(true);
      break;
    case 48:
      Bundle bundle = msg.getData();
      byte[] data = bundle != null ? bundle.getByteArray("data") : null;
      System.out.println(" ActivitySetting, IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP");
      // A zero first byte means accepted; advanced settings open only after a sent password, and
      // advancedBlocked is reset to block a second launch.
      if (data[0] == 0)
      {
        // On success the password dialog is closed and its reference released, whatever the state
        // of advancedBlocked.
        if (activity.dialog != null) {
          activity.dialog.dismiss();
          activity.dialog = null;
        }
        if (!activity.advancedBlocked) {
          activity.advancedBlocked = true;
          Intent it = new Intent();
          it.putExtra("P2PDev_index", activity.deviceIndex);
          it.setClass(activity, ActivitySettingAdvanced.class);
          activity.startActivityForResult(it, 10);
        }
      } else {
        // A non-zero first byte shows the wrong-password message and leaves the password dialog
        // open for another try.
        DialogUtil.showMessage(activity, activity.getText(R.string.toast_wrong_admin_passwd).toString());
      }
      break;
    }
  }
}
