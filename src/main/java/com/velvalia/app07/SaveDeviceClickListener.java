/*
 * Checks the name and device ID typed on the settings screen and, if both pass, asks the user to
 * confirm the save. The trimmed name and the normalized, upper-cased ID are stored in fields for
 * SaveConfirmListener. That listener writes them to the device and the database only when the user
 * answers yes.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.view.View;

import com.velvalia.squla.R;

class SaveDeviceClickListener implements View.OnClickListener {
  final ActivitySetting activity;
  /**
   * These fields hold the checked values between this click and the confirmation, and are set only
   * after every check passes.
   */
  String camName;
  String devUid;

  SaveDeviceClickListener(ActivitySetting activity) {
    this.activity = activity;
  }

  /**
   * Validates name and ID, rejects the ID of another device, then asks for confirmation.
   */
  public void onClick(View v) {
    // These locals shadow the fields; the fields are assigned only at the end.
    String camName = activity.camNameInput.getText().toString().trim();
    String devUid = activity.devIdInput.getText().toString().trim();
    devUid = devUid.toUpperCase();

    if (camName.length() <= 0) {
      DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.tips_input_camname), activity.getText(R.string.btn_ok));
      return;
    }

    if (devUid.length() <= 0) {
      DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.tips_input_devid), activity.getText(R.string.btn_ok));
      return;
    }

    // An ID shorter than 15 characters is rejected before it is normalized.
    if (devUid.length() < 15) {
      DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.tips_did_15_char), activity.getText(R.string.btn_ok));
      return;
    }

    devUid = ActivitySetting.normalizeId(devUid.getBytes());
    // After normalizing, the ID must have three dash-separated parts of 4, 6 and 5 characters,
    // which makes 17 characters with the dashes.
    String[] temp = devUid.split("-");
    if ((temp.length != 3) || (temp[0].length() != 4) || (temp[1].length() != 6) || (temp[2].length() != 5)) {
      DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.tips_invalid_did), activity.getText(R.string.btn_ok));
    }
    else
    {
      // The duplicate check skips the device being edited, so it may keep its own ID.
      for (Object dev : ActivityMain.cameraList) {
        // The comparison ignores case, so stored IDs in lower case still count as duplicates.
        if (dev != activity.device && ((P2PDevice)dev).deviceUid.equalsIgnoreCase(devUid)) {
          DialogUtil.showAlert(activity, activity.getText(R.string.tips), activity.getText(R.string.tips_same_did), activity.getText(R.string.btn_ok));
          return;
        }
      }
      StringBuffer sb = new StringBuffer();
      // The message and the title differ between editing an existing device and adding a new one.
      if (activity.isEditing)
        sb.append(activity.getText(R.string.tips_save4));
      else {
        sb.append(activity.getText(R.string.tips_save5));
      }

      String title = activity.isEditing ? activity.getText(R.string.tips_save2).toString() : activity.getText(R.string.tips_save6).toString();

      // The device takes the new values only when the user answers yes (SaveConfirmListener).
      this.camName = camName;
      this.devUid = devUid;
      new AlertDialog.Builder(activity).setTitle(title).setMessage(sb.toString()).setPositiveButton(activity.getText(R.string.btn_yes), new SaveConfirmListener(this)).setNegativeButton(activity.getText(R.string.btn_no), new SaveCancelListener(this)).show();
    }
  }
}
