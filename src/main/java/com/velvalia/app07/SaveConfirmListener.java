package com.velvalia.app07;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

class SaveConfirmListener implements DialogInterface.OnClickListener {
  final SaveDeviceClickListener saveAction;

  SaveConfirmListener(SaveDeviceClickListener saveAction) {
    this.saveAction = saveAction;
  }

  public void onClick(DialogInterface dialog, int whichButton) {
    try {
      saveAction.activity.device.cameraName = saveAction.camName;
      saveAction.activity.device.deviceUid = saveAction.devUid;
      saveAction.activity.device.viewPassword = saveAction.activity.viewPwdInput.getText().toString();
      int nIndex = -1;
      boolean bEqualsDefaultPWD = false;
      // Notification settings are sent only when both boxes are enabled, which SettingHandler does
      // on message 18.
      if ((saveAction.activity.emailCheck.isEnabled()) && (saveAction.activity.eventNotifyCheck.isEnabled()))
      {
        int nEmailNotify = saveAction.activity.emailCheck.isChecked() ? 1 : 0;
        int nEventNotify = saveAction.activity.eventNotifyCheck.isChecked() ? 1 : 0;
        saveAction.activity.device.sendOnOffValues(false, (byte)nEmailNotify, (byte)nEventNotify);
      }

      ContentValues values = new ContentValues();
      values.put("cam_name", saveAction.activity.camNameInput.getText().toString().trim());
      // ID and view password are stored encoded; the name is stored as typed.
      values.put("dev_id1", CameraDao.encode(saveAction.activity.device.deviceUid));
      values.put("view_pwd", CameraDao.encode(saveAction.activity.device.viewPassword));

      if (saveAction.activity.isEditing)
      {
        // Editing updates the row keyed by rowId and keeps the existing index.
        nIndex = saveAction.activity.deviceIndex;
        saveAction.activity.device.resetDid();
        CameraDao.updateRow(saveAction.activity, "TabCameras", values, (int)saveAction.activity.device.rowId);
      }
      else {
        // insertRow's result becomes the rowId; a negative value leaves the device out of the
        // list and the index at -1.
        saveAction.activity.device.rowId = CameraDao.insertRow(saveAction.activity, "TabCameras", values);
        if (saveAction.activity.device.rowId >= 0L) {
          saveAction.activity.device.resetDid();

          ActivityMain.cameraList.add(saveAction.activity.device);
          // The new device is last, so 3 devices give index 2.
          nIndex = ActivityMain.cameraList.size() - 1;

          // EqualsDefaultPWD is true only for a newly added device whose viewPassword equals this
          // literal.
          if (saveAction.activity.device.viewPassword.equals("123456"))
            bEqualsDefaultPWD = true;
        }
      }
      Intent intent = new Intent();
      intent.putExtra("P2PDev_index", nIndex);
      intent.putExtra("EqualsDefaultPWD", bEqualsDefaultPWD);

      // RESULT_OK reaches the caller even when insertion failed, with index -1.
      saveAction.activity.setResult(Activity.RESULT_OK, intent);
      saveAction.activity.finish();
    } catch (Exception e) {
      String result = "Exception: " + e.getMessage();
      // Any exception shows its message and leaves the screen open.
      DialogUtil.showMessage(saveAction.activity, result);
    }
  }
}
