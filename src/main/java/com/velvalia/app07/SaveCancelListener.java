package com.velvalia.app07;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnClickListener {
  final SaveDeviceClickListener saveAction;

  SaveCancelListener(SaveDeviceClickListener saveAction) {
    this.saveAction = saveAction;
  }

  /**
   * No action; device fields keep the values set before the dialog.
   */
  public void onClick(DialogInterface dialog, int whichButton)
  {
  }
}
