/*
 * Removes a confirmed device. It detaches the main activity's listeners, stops the connection,
 * deletes the database row, drops the device from the shared camera list and refreshes the list
 * view.
 */
package com.velvalia.app07;

import android.content.DialogInterface;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final DeleteClickListener deleteAction;
  private final int index;

  DeleteConfirmListener(DeleteClickListener deleteAction, int index) {
    this.deleteAction = deleteAction;
    this.index = index;
  }

  public void onClick(DialogInterface dialog, int whichButton) {
    P2PDevice tmpCam = (P2PDevice)ActivityMain.cameraList.get(index);
    tmpCam.removeAVListener(ActivityMain.instance);
    tmpCam.removeDataListener(ActivityMain.instance);
    tmpCam.stopConnection(false);

    try
    {
      CameraDao.deleteCamera(deleteAction.adapter.activity, (int)tmpCam.rowId);
      ActivityMain.cameraList.remove(index);
      // When the last device is gone, the record count resets, the navigation buttons are hidden,
      // any stored PIN is saved again with false as its flag, and the activity reinitialises after
      // 400 ms.
      if (ActivityMain.cameraList.size() <= 0) {
        deleteAction.adapter.activity.recordCount = 0;

        deleteAction.adapter.activity.setNavButtonsVisibility(View.INVISIBLE);
        if (ActivityMain.pinCode.length() != 0) {
          // The first character of the stored pinCode is not part of the PIN, so substring(1)
          // gives the PIN itself.
          String pinLockCode = ActivityMain.pinCode.substring(1);
          ActivityPasscodeLock.savePinCode(deleteAction.adapter.activity, false, pinLockCode);
        }
        deleteAction.adapter.activity.postInit(400L);
      }
      deleteAction.adapter.activity.cameraAdapter.notifyDataSetChanged();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }
}
