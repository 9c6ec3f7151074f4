package com.velvalia.app07;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnClickListener {
  final SaveDeviceClickListener saveAction;

  SaveCancelListener(SaveDeviceClickListener saveAction) {
    this.saveAction = saveAction;
  }

  /**
   * No action; the device keeps its saved values.
   */
  public void onClick(DialogInterface dialog, int whichButton)
  {
  }
}
