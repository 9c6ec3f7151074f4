package com.velvalia.app07;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final DeleteClickListener deleteAction;
  private final int index;

  DeleteConfirmListener(DeleteClickListener deleteAction, int index) {
    this.deleteAction = deleteAction;
    this.index = index;
  }

  /**
   * Listeners are removed and the connection stopped before the entry is dropped from storage and
   * from the shared list.
   */
  public void onClick(DialogInterface dialog, int whichButton) {
    P2PDevice tmpCam = (P2PDevice)ActivityMain.devices.get(index);
    tmpCam.removeAVListener((AVListener)ActivityMain.deviceListener);
    tmpCam.removeDataListener((RDTListener)ActivityMain.deviceListener);
    tmpCam.stopConnection(false);

    try
    {
      // The database row goes first; if deleting it throws, the list entry stays and the adapter
      // is not refreshed.
      CameraDao.deleteCamera(deleteAction.adapter.activity, (int)tmpCam.timestamp);
      ActivityMain.devices.remove(index);
      // When the last device is removed, the pin lock is saved as disabled, keeping the stored
      // code minus its first character.
      if (ActivityMain.devices.size() <= 0) {
        deleteAction.adapter.activity.hasDevices = false;

        deleteAction.adapter.activity.updateView(4);
        if (ActivityMain.pinLockSetting.length() != 0) {
          String pinLockCode = ActivityMain.pinLockSetting.substring(1);
          ActivityPasscodeLock.savePinLock(deleteAction.adapter.activity, false, pinLockCode);
        }
        deleteAction.adapter.activity.refreshDelayed(400L);
      }
      deleteAction.adapter.activity.deviceAdapter.notifyDataSetChanged();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }
}
